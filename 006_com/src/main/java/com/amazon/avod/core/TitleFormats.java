/*
 * Maps keys to TitleFormat instances and answers whether any stored format lists the AC_3_5_1
 * audio format type.
 */
package com.amazon.avod.core;

import java.util.HashMap;

/**
 * Represents a set of {@link TitleFormat}s.
 */
public class TitleFormats extends HashMap<String, TitleFormat> {
    private static final long serialVersionUID = 1L;

    private static final String AC_3_5_1 = "AC_3_5_1";

    /**
     * Scans every format's audio types and stops at the first match, so an empty map returns
     * false.
     */
    public boolean hasSurroundSound() {
        for (final TitleFormat format : values()) {
            for (final String audioType : format.getAudioFormatTypes()) {
                if (AC_3_5_1.equals(audioType)) {
                    return true;
                }
            }
        }

        return false;
    }
}
