package com.amazon.avod.util;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Standard Base64 (RFC 4648, with padding, no line breaks).
 */
public final class Base64 {
    private Base64() {
    }

    /**
     * @param bytes the bytes to encode
     * @return their Base64 text
     */
    @Nonnull
    public static String encodeBytes(@Nonnull final byte[] bytes) {
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }

    /**
     * @param text Base64 text (line breaks and surrounding white space are ignored)
     * @return the decoded bytes
     * @throws IOException if the text is not valid Base64
     */
    @Nonnull
    public static byte[] decode(@Nonnull final String text) throws IOException {
        if (text == null) {
            throw new IOException("Cannot decode null");
        }
        try {
            return android.util.Base64.decode(text.trim(), android.util.Base64.DEFAULT);
        } catch (final IllegalArgumentException e) {
            throw new IOException("Invalid Base64 data", e);
        }
    }
}
