/*
 * Turns VAST or VMAP XML, read from a File or a String, into a VastDocument or VmapDocument tree
 * of annotated objects using the Simple XML framework. Each of the four load methods first builds
 * a fresh Serializer with createSerializer and then reads the root class in non-strict mode, so
 * nothing is cached or shared between calls. Parse and conversion failures reach the caller as
 * exceptions.
 */
package com.amazon.avod.ads.parser;

import com.amazon.avod.ads.parser.vast.VastDocument;
import com.amazon.avod.ads.parser.vast.VastOffset;
import com.amazon.avod.ads.parser.vast.VastTimeSpan;
import com.amazon.avod.ads.parser.vast.transform.URITransform;
import com.amazon.avod.ads.parser.vast.transform.VastOffsetTransform;
import com.amazon.avod.ads.parser.vast.transform.VastTimeSpanTransform;
import com.amazon.avod.ads.parser.vmap.VmapBreakType;
import com.amazon.avod.ads.parser.vmap.VmapDocument;
import com.amazon.avod.ads.parser.vmap.transform.VmapBreakTypeTransform;

import java.io.File;
import java.net.URI;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

public class VastVmapParser {
    /**
     * Each bind makes the Persister convert attribute and text values of that type with the given
     * transform class, so fields typed VastOffset, VastTimeSpan, VmapBreakType or URI are parsed
     * by those transforms.
     */
    private static Serializer createSerializer() {
        final RegistryMatcher matcher = new RegistryMatcher();
        
        // VAST
        matcher.bind(VastOffset.class, VastOffsetTransform.class);
        matcher.bind(VastTimeSpan.class, VastTimeSpanTransform.class);
        
        // VMAP
        matcher.bind(VmapBreakType.class, VmapBreakTypeTransform.class);
        
        // General-purpose
        matcher.bind(URI.class, URITransform.class);
        
        return new Persister(matcher);
    }
    
    public static VastDocument loadVastDocument(final File file) throws Exception {
        final Serializer serializer = createSerializer();
        // Passing false selects non-strict reading, so elements and attributes without a mapped
        // field are skipped instead of failing the parse.
        return serializer.read(VastDocument.class, file, false);
    }
    
    public static VastDocument loadVastDocument(final String documentText) throws Exception {
        final Serializer serializer = createSerializer();
        return serializer.read(VastDocument.class, documentText, false);
    }
    
    public static VmapDocument loadVmapDocument(final File file) throws Exception {
        final Serializer serializer = createSerializer();
        return serializer.read(VmapDocument.class, file, false);
    }
    
    public static VmapDocument loadVmapDocument(final String documentText) throws Exception {
        final Serializer serializer = createSerializer();
        return serializer.read(VmapDocument.class, documentText, false);
    }
}
