/*
 * Makes writes to a wrapped random-access file retry on failure. Each write runs the decorated
 * write inside a RetriableOperation, which reruns it after IO or security exceptions.
 */
package com.amazon.avod.fileio;

import java.io.IOException;

public class RetriableRandomAccessFile extends RandomAccessFileDecorator {

    public RetriableRandomAccessFile(final IRandomAccessFile randomAccessFile) {
        super(randomAccessFile);
    }

    void actualWrite(final byte[] buffer, final int offset, final int length) throws DiskIOException {
        super.write(buffer, offset, length);
    }

    @Override
    public void write(final byte[] buffer, final int offset, final int length) throws DiskIOException {
        // There are at most three attempts, with sleeps of 0, 500 and 1000 ms after the first,
        // second and third failures. The last failure is thrown as DiskIOException.
        new RetriableOperation<Void>() {
            @Override
            public Void retry() throws IOException {
                actualWrite(buffer, offset, length);
                return null;
            }
        }.call();
    }
}
