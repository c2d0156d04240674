package com.amazon.avod.media.framework.storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The {@link FileOutputStream} that the storage layer writes files through. A whole array is
 * handed to the file in a single call.
 */
public class OptimizedFileOutputStream extends FileOutputStream {

    public OptimizedFileOutputStream(final File file) throws FileNotFoundException {
        super(file);
    }

    @Override
    public void write(final byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }
}
