package com.amazon.sau.inspector;

import java.io.IOException;

/**
 * An object that writes out its state when the inspector is invoked.
 */
public interface IInspectable {
    /**
     * @param factory Creates the files to write the state to.
     * @throws IOException When a file cannot be written.
     */
    void onInspection(WriterFactory factory) throws IOException;
}
