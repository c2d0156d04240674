package com.amazon.avod.acos;

/**
 * The permissions a shared file or directory is given.
 */
public enum FilePermissions {
    READ(true, false, false),
    READ_WRITE(true, true, false),
    READ_WRITE_EXECUTE(true, true, true);

    private final boolean mRead;
    private final boolean mWrite;
    private final boolean mExecute;

    FilePermissions(final boolean read, final boolean write, final boolean execute) {
        mRead = read;
        mWrite = write;
        mExecute = execute;
    }

    public boolean getRead() {
        return mRead;
    }

    public boolean getWrite() {
        return mWrite;
    }

    public boolean getExecute() {
        return mExecute;
    }

    /**
     * @return true if the file may be read or written
     */
    public boolean readOrWrite() {
        return mRead || mWrite;
    }
}
