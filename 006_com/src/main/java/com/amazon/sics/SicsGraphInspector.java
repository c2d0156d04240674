/*
 * Connects the inspector tool to one graph: on inspection it opens a CSV writer named after the
 * graph's instance name, lets the graph write its content, then releases the writer.
 */
package com.amazon.sics;

import com.amazon.sau.inspector.IInspectable;
import com.amazon.sau.inspector.StreamType;
import com.amazon.sau.inspector.WriterFactory;

import java.io.IOException;
import java.io.Writer;

public class SicsGraphInspector implements IInspectable {
    private final SicsGraph graph;

    SicsGraphInspector(SicsGraph graph) {
        this.graph = graph;
    }

    @Override
    public void onInspection(WriterFactory writerFactory) throws IOException {
        Writer writer = writerFactory.createWriter(StreamType.CSV_FILE, "SicsGraph_" + graph.getConfig().getName());
        this.graph.writeInspectionContent(writer);
        writerFactory.releaseWriter(writer);
    }
}
