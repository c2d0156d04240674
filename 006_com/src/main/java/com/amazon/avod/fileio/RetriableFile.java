package com.amazon.avod.fileio;

import java.io.File;
import java.io.IOException;

/**
 * A thin wrapper around {@link File} whose file creation goes through a {@link RetriableOperation}.  This class should
 * only be used in case-by-case bases.  In general, {@link RetriableOperation} should be used directly.
 */
public class RetriableFile extends File {
    private static final long serialVersionUID = 1L;

    public RetriableFile(final String path) {
        super(path);
    }

    /**
     * Lets the anonymous operation reach File.createNewFile; inside it, super would mean
     * RetriableOperation.
     */
    private boolean actualCreateNewFile() throws IOException {
        return super.createNewFile();
    }

    @Override
    public boolean createNewFile() throws DiskIOException {
        final RetriableOperation<Boolean> retriableOperation = new RetriableOperation<Boolean>() {
            @Override
            public Boolean retry() throws IOException {
                // False means the file already existed at this attempt. Only a file still missing
                // afterwards raises an exception for the retry. The returned flag comes from the
                // last attempt.
                final boolean createdNewFile = actualCreateNewFile();
                if (!exists()) {
                    throw new DiskIOException("unable to create file");
                }
                return createdNewFile;
            }
        };
        return retriableOperation.call().booleanValue();
    }
}
