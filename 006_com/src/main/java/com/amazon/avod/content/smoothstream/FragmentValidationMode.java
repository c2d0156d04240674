package com.amazon.avod.content.smoothstream;

/**
 * How thoroughly a downloaded fragment is checked before it is stored.
 */
public enum FragmentValidationMode {
    /** Fragments are stored unchecked. */
    NONE,
    /** The fragment's boxes must parse. */
    HEADER_ONLY,
    /** The fragment's boxes must parse and every sample must lie within the data. */
    ITERATE_SAMPLES
}
