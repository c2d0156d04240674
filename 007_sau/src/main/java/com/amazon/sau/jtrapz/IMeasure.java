package com.amazon.sau.jtrapz;

/**
 * A named measurement with two attributes.
 */
public interface IMeasure {
    /** @return The name of the measurement. */
    String getName();

    /** @return The first attribute. */
    String getAttribute1();

    /** @return The second attribute. */
    String getAttribute2();

    /**
     * @param attribute1 The first attribute.
     * @param attribute2 The second attribute.
     */
    void setExtra(String attribute1, String attribute2);

    /** @param attribute1 The first attribute; the second one is reset. */
    void setExtra(String attribute1);
}
