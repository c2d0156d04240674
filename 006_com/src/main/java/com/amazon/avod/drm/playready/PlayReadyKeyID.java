package com.amazon.avod.drm.playready;

import com.amazon.avod.util.Base64;
import com.amazon.avod.util.DLog;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.IOException;

/**
 * Represents a PlayReady content key identifier (usually referred to simply as "a key ID").
 * <p>
 * The key ID resembles an RFC 4122-style UUID, but the first three groups are stored in little-endian order instead
 * of big-endian order. The final two groups are stored in big-endian order.
 * <p>
 * Sample Key ID (human-legible form): {@code A5D2BEAA-7ACF-4385-B8AC-1D329251E8E7}.
 * <p>
 * Key IDs are created using {@link #fromByteArray(byte[])} (a raw array), {@link #fromBase64(String)} (Base64 string
 * representation) or {@link #fromPlayReadyPluginUri(String)} (PlayReady DRM plugin URI).
 */
public class PlayReadyKeyID {

    /**
     * URI scheme of PlayReady DRM plugin URIs.
     */
    private static final String SCHEME = "playready";

    /**
     * Suffix of the scheme-specific part of PlayReady DRM plugin URIs.
     */
    private static final String SCHEME_SPECIFIC_PART_SUFFIX = ".playready";

    /**
     * Base64-encoded form of the PlayReady key ID.
     */
    private final String mBase64KeyID;

    /**
     * Number of bytes in a key ID (the size of a standard GUID).
     */
    private static final int STANDARD_GUID_LENGTH = 16;

    /**
     * Prevents construction without using the factory.
     *
     * @param base64KeyID Base64-encoded form of the Key ID.
     */
    private PlayReadyKeyID(final String base64KeyID) {
        // Only the Base64 text is stored. toByteArray and toString decode it again on every call,
        // and equals and hashCode compare the text itself.
        mBase64KeyID = base64KeyID;
    }

    /**
     * Constructs a PlayReady key ID from the raw binary key ID.
     *
     * @param binaryForm Raw binary key ID. Cannot be {@code null} nor an array other than 16 bytes.
     * @return PlayReady key ID object.
     */
    public static PlayReadyKeyID fromByteArray(final byte[] binaryForm) {
        Preconditions.checkNotNull(binaryForm);
        // A null array throws NullPointerException, and any length other than 16 throws
        // IllegalArgumentException.
        Preconditions.checkArgument(binaryForm.length == STANDARD_GUID_LENGTH);

        // IDs built here hold this encoder's output. A key ID from fromBase64 equals this one only
        // if the caller's string is exactly the same text.
        final String base64Form = Base64.encodeBytes(binaryForm);

        return new PlayReadyKeyID(base64Form);
    }

    /**
     * Constructs a PlayReady key ID from the raw Base64-encoded key ID.
     *
     * @param base64Form Base64-encoded form of the key ID. <br>
     *            <em>Must</em> be a valid Base64 string of a 16-byte key ID (checked and enforced through
     *            {@link #base64ToByteArray(String)}).
     * @return PlayReady key ID object.
     */
    public static PlayReadyKeyID fromBase64(final String base64Form) {
        Preconditions.checkNotNull(base64Form);
        // base64ToByteArray logs a warning and returns null for bad Base64 or a length other than
        // 16, which becomes an IllegalArgumentException here. The decoded bytes are discarded.
        Preconditions.checkArgument(base64ToByteArray(base64Form) != null);

        return new PlayReadyKeyID(base64Form);
    }

    /**
     * Constructs a PlayReady key ID from a PlayReady DRM plugin URI.
     * <p>
     * If the URI holds a full PlayReady header instead of a key ID, the header is parsed and only its Key ID is
     * returned.
     *
     * @param uri URI. Cannot be {@code null}.
     * @return PlayReady key ID object, or null if the URI lacks the expected affixes or can't be parsed.
     * @see #toPlayReadyPluginUri()
     */
    public static PlayReadyKeyID fromPlayReadyPluginUri(final String uri) {
        Preconditions.checkNotNull(uri);

        // Strip the "playready://" scheme and ".playready" suffix while we are at it.
        PlayReadyKeyID id = null;
        final String base64Part = uri.replaceAll(
                "^" + SCHEME + "://(.+)" + SCHEME_SPECIFIC_PART_SUFFIX + "$",
                "$1");

        // Check if it worked the way we expected. Did the URI have the expected scheme or not?
        if (base64Part.length() == uri.length()) {
            DLog.errorf("URI \"%s\" is missing the \"%s\" and \"%s\" affixes",
                    uri, SCHEME + "://", SCHEME_SPECIFIC_PART_SUFFIX);
        } else { // looks like the URI was formatted as expected
            try {
                final byte[] decodedBytes = Base64.decode(base64Part);
                // Payloads that decode to any other length, or fail to decode, fall through to
                // header parsing below.
                if (decodedBytes.length == STANDARD_GUID_LENGTH) {
                    // Looks like a valid-length key ID -- give a Key ID object a shot.
                    return fromBase64(base64Part);
                }
            } catch (IOException e) {
                // The header parser decodes the same text again, so a payload that isn't Base64
                // fails there too and yields null.
                DLog.devf("\"%s\" doesn't seem to represent a Key ID; interpreting it as a full PlayReady header",
                        base64Part);
            }

            // We should have a full PlayReady header, so let's parse it the slow way.
            final PlayReadyHeader header = PlayReadyHeader.fromBase64(base64Part);
            // Null when the payload is not a parsable header with a KID element.
            id = header == null ? null : header.getKeyID();
        }

        return id;
    }

    /**
     * Safely decodes a Base64-encoded Key ID.
     *
     * @param base64form Base64-encoded string.
     * @return Raw binary form of Key ID, or null if the Key ID is invalid (i.e., {@code base64Form} is not a valid
     * Base64 value, or it doesn't represent a byte array of length {@link #STANDARD_GUID_LENGTH}).
     */
    private static byte[] base64ToByteArray(final String base64form) {
        byte binaryForm[];
        try {
            binaryForm = Base64.decode(base64form);

            // Wrong length is reported as null rather than thrown, so callers decide whether it is
            // an error.
            if (binaryForm.length != STANDARD_GUID_LENGTH) {
                DLog.warnf("Base64 PlayReady Key ID \"%s\" decodes to %s bytes (should be %s)",
                        base64form, binaryForm.length, STANDARD_GUID_LENGTH);
                binaryForm = null;
            }
        } catch (final IOException e) {
            DLog.warnf("Decoding base64-encoded PlayReady Key ID \"%s\": %s", base64form, e.getMessage());
            binaryForm = null;
        }

        return binaryForm;
    }

    /**
     * @return Binary raw representation of this key ID, or null if the stored Base64 form is invalid.
     */
    public byte[] toByteArray() {
        return base64ToByteArray(mBase64KeyID);
    }

    /**
     * @return Base-64 encoded form of the key ID.
     */
    public String toBase64() {
        return mBase64KeyID;
    }

    /**
     * Generates a DRM plugin URI from this Key ID.
     * <p>
     * <em>Sample output:</em> {@code playready://<key-id-base64>.playready}.
     *
     * @return DRM plugin URI.
     */
    public String toPlayReadyPluginUri() {
        final String drmPluginUri = SCHEME + "://" + mBase64KeyID + SCHEME_SPECIFIC_PART_SUFFIX;
        return drmPluginUri;
    }

    /**
     * Combines the key ID bytes into a GUID-like string.
     *
     * <pre>
     * Bytes #0 to #3, in little-endian order, followed by a hyphen.
     * Bytes #4 and #5, in little-endian order, followed by a hyphen.
     * Bytes #6 and #7, in little-endian order, followed by a hyphen.
     * Bytes #8 and #9, as they are, followed by a hyphen.
     * Bytes #10 to #15, as they are.
     * </pre>
     *
     * @return Human-legible version of the Key ID.
     */
    @Override
    public String toString() {
        // Read a byte array from the Base64-encoded Key ID, failing if it can't be read at all.
        final byte binaryForm[] = toByteArray();

        // fromBase64 only accepts text that decodes to 16 bytes. Stored text that doesn't decode
        // that way makes toString throw IllegalStateException.
        Preconditions.checkState(binaryForm != null);

        // Unsigned byte values, held as longs so the shifts below stay positive.
        final long kid[] = new long[STANDARD_GUID_LENGTH];
        // The first group nests the shifts so that byte 3 lands highest: bytes AA BE D2 A5 format
        // as A5D2BEAA. Groups two and three swap their two bytes the same way (CF 7A gives 7ACF),
        // and bytes 8 to 15 print in stored order, which yields the sample ID in the class
        // comment.
        for (int i = 0; i < binaryForm.length; i++) {
            kid[i] = (binaryForm[i] & 0xFF);
        }

        // Formats the kid array as a hard-coded UUID string, bit shifts and all.
        final String humanLegibleKeyID =
                String.format("%08X-", (kid[0] | (kid[1] | (kid[2] | (kid[3] << 8)) << 8) << 8))
                + String.format("%04X-", (kid[4] | (kid[5] << 8)))
                + String.format("%04X-", (kid[6] | (kid[7] << 8)))
                + String.format("%02X",  (kid[8]))
                + String.format("%02X-", (kid[9]))
                + String.format("%02X",  (kid[10]))
                + String.format("%02X",  (kid[11]))
                + String.format("%02X",  (kid[12]))
                + String.format("%02X",  (kid[13]))
                + String.format("%02X",  (kid[14]))
                + String.format("%02X",  (kid[15]));

        return humanLegibleKeyID;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        return Objects.hashCode(mBase64KeyID);
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(final Object that) {
        boolean equal;

        if (this == that) {
            equal = true;
        } else if ((that == null) || !(that instanceof PlayReadyKeyID)) {
            equal = false;
        } else {
            final PlayReadyKeyID thatKid = (PlayReadyKeyID)that;
            // Comparison is on the Base64 text, not the decoded bytes, so differently written
            // strings for the same 16 bytes would not be equal. hashCode uses the same field to
            // stay consistent.
            equal = Objects.equal(mBase64KeyID, thatKid.mBase64KeyID);
        }

        return equal;
    }
}
