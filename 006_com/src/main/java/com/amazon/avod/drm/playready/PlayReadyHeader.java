package com.amazon.avod.drm.playready;

import com.amazon.avod.util.Base64;
import com.amazon.avod.util.DLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.annotation.Nonnull;

/**
 * Represents a PlayReady header.
 * <p>
 * Binary Header Format:
 * Length: 4bytes
 * Record Count: 2bytes
 * Record 1, Rights Management Header (Type: 0x1, 2-Bytes)
 * Record 1, Length: 2bytes
 * Record 1, Data: Length Bytes
 * <p>
 * The record data is the XML form of the header, returned by {@link PlayReadyHeader#asXMLString()}.
 */
public class PlayReadyHeader {
    /**
     * Length of pre-XML prefix.
     */
    private final static int BINARY_PREFIX_BYTES = 10;

    /**
     * The PlayReady header as a whole, base64-encoded.
     */
    private final String mHeaderAsBase64;

    /**
     * The header as an XML string.
     */
    private final String mXMLString;

    /**
     * The PlayReady Key ID.
     */
    private final PlayReadyKeyID mKeyID;

    /**
     * Creates a PlayReady header object from its Base64-encoded representation. Returns null (and logs an error) if
     * the given Base64 representation cannot be successfully decoded.
     * <p>
     * Only headers containing a KID element are supported.
     *
     * @param base64Form Base64-encoded binary PlayReady header.
     * @return PlayReady header object or null if parsing failed.
     */
    public static PlayReadyHeader fromBase64(final String base64Form) {
        // Decode the binary header.
        PlayReadyHeader header = null;
        try {
            final byte[] headerAsByteArray = Base64.decode(base64Form);

            // The prefix is 4 + 2 + 2 + 2 = 10 bytes (length, record count, record type, record
            // length). None of these fields is read. Everything after byte 10 is taken as the one
            // XML record, so a header shorter than 10 bytes is rejected and null is returned.
            if (headerAsByteArray.length < BINARY_PREFIX_BYTES) {
                DLog.errorf("PlayReady header too small (%s bytes)", headerAsByteArray.length);
            } else {
                // Convert the data after the binary prefix to an XML string; it is encoded as UTF-16LE.
                final String xmlString = new String(
                        headerAsByteArray, BINARY_PREFIX_BYTES,
                        headerAsByteArray.length - BINARY_PREFIX_BYTES,
                        "UTF-16LE");

                // Get a PlayReady key ID (step 1: split around the KID element).
                final String[] xmlStringParts = xmlString.split("</?KID>", 0);
                // The pattern matches both "<KID>" and "</KID>", so "...<KID>abc==</KID>..."
                // splits into [prefix, "abc==", rest] and index 1 is the key ID text. Fewer than
                // two parts means there is no KID tag. PlayReadyKeyID.fromBase64 throws
                // IllegalArgumentException for text that isn't Base64 of 16 bytes, and that
                // exception is not caught below.
                if (xmlStringParts.length < 2) {
                    DLog.error("Could not find Key ID in PlayReady header");
                } else {
                    // Get a PlayReady key ID (step 2: extract node).
                    final PlayReadyKeyID keyID = PlayReadyKeyID.fromBase64(xmlStringParts[1]);

                    // Final verification: are we good?
                    if (keyID == null) {
                        DLog.error("Could not decode Key ID in PlayReady header");
                    } else { // We got a key ID, so let's build a PlayReady Header object
                        // The caller's Base64 string is kept as given, so asBase64 and
                        // getPlayreadyUriFromHeader return exactly the input, not a re-encoding.
                        header = new PlayReadyHeader(base64Form, keyID, xmlString);
                    }
                }
            }
        } catch (final UnsupportedEncodingException e) {
            // UnsupportedEncodingException extends IOException, so this catch has to stay above
            // the IOException one. Every Java platform must support UTF-16LE, so this branch is
            // not expected to run.
            DLog.exception(e, "Impossible error (UTF-16LE is a valid encoding)");
        } catch (final IOException e) {
            // Base64 decoding failures of the input end up here, and the method then returns null.
            DLog.warn("Error parsing PlayReady header object: ", e.getMessage());
        }
        return header;
    }

    /**
     * Creates a PlayReadyHeader with the requested Key ID and XML String.
     *
     * @param base64Form Base64 form of the header (whole thing, not broken down).
     * @param keyID PlayReady Key ID; can't be {@code null}.
     * @param xmlString XML form of PlayReady header.
     */
    private PlayReadyHeader(final String base64Form, @Nonnull final PlayReadyKeyID keyID, final String xmlString) {
        mHeaderAsBase64 = base64Form;
        mKeyID = keyID;
        mXMLString = xmlString;
    }

    /**
     * Returns Base64 form of the PlayReady header.
     *
     * @return Base64 form of the PlayReady header.
     */
    public String asBase64() {
        return mHeaderAsBase64;
    }

    /**
     * Returns XML string based on the Base64 form given at instantiation.
     *
     * @return XML String for PlayReady Header.
     */
    public String asXMLString() {
        return mXMLString;
    }

    /**
     * @return Key ID. Can't be {@code null}.
     */
    @Nonnull
    public PlayReadyKeyID getKeyID() {
        return mKeyID;
    }

    /**
     * @return Base64-encoded form of the Key ID.
     */
    public String getKeyIDAsBase64() {
        return mKeyID.toBase64();
    }

    /**
     * Returns an RFC 4122-like string, kind of.
     *
     * @return Human-legible Key ID.
     */
    public String getKeyIDAsString() {
        return mKeyID.toString();
    }

    /**
     * Returns a DRM plugin URI generated from this header's key ID.
     * <p>
     * <em>Sample output:</em> {@code playready://<key-id-base64>.playready}.
     *
     * @return DRM plugin URI.
     * @see PlayReadyKeyID#toPlayReadyPluginUri()
     */
    public String getPlayreadyUriFromKeyID() {
        final String drmPluginUri = mKeyID.toPlayReadyPluginUri();
        DLog.dev("Generated DRM plugin URI from PlayReady key ID: ", drmPluginUri);
        return drmPluginUri;
    }

    /**
     * Returns a DRM plugin URI based on this whole header.
     *
     * <p>
     * <em>Sample output:</em> {@code playready://<lots-of-base64>==.playready}.
     * </p>
     *
     * @return DRM plugin URI.
     * @see PlayReadyKeyID#toPlayReadyPluginUri()
     */
    public String getPlayreadyUriFromHeader() {
        // This form carries the whole header. PlayReadyKeyID.fromPlayReadyPluginUri accepts it and
        // recovers the key ID by parsing the header when the payload doesn't decode to 16 bytes.
        final String drmPluginUri =
            "playready://" + asBase64() + ".playready";
        DLog.dev("Generated DRM plugin URI from PlayReady header: ", drmPluginUri);
        return drmPluginUri;
    }

    /**
     * Returns XML string based on the Base64 form given at instantiation.
     *
     * @return XML String for PlayReady Header.
     */
    @Override
    public String toString() {
        return mXMLString;
    }
}
