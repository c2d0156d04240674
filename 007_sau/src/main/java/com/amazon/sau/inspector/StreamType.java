package com.amazon.sau.inspector;

/**
 * The kinds of file an inspectable can write.
 */
public enum StreamType {
    TEXT_FILE,
    CSV_FILE,
    DB_FILE
}
