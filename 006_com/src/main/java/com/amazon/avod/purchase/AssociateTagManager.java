package com.amazon.avod.purchase;

import com.amazon.avod.util.Config;
import com.amazon.avod.util.DLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Properties;

import javax.annotation.concurrent.GuardedBy;
import javax.crypto.Cipher;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the encrypted Associate Tag for the app and decrypts it with a public key.
 */
@Singleton
public class AssociateTagManager {
    /** The algorithm to use for decrypting the associate tag. */
    private static final String ALGORITHM = "RSA";

    /** The property key under which the encrypted associate tag is stored in the properties file. */
    private static final String STARTED_TAG = "started";

    /** A lock for the associate tag state of this class. */
    final private Object mAssociateTagLock = new Object();

    /**
     * Flag that determines whether the associate tag was retrieved already.
     * <p>Guarded by {@link #mAssociateTagLock}</p>
     */
    @GuardedBy("mAssociateTagLock")
    private boolean mAssociateTagInitialized = false;

    /**
     * The decrypted tag value read from the properties file.
     * <p>Guarded by {@link #mAssociateTagLock}</p>
     */
    @GuardedBy("mAssociateTagLock")
    private String mAssociateTag = null;

    /**
     * Flag indicating whether we want to consider associate tags at all.
     */
    private boolean mEnabled;

    /**
     * Public key used to decrypt associate tag.
     */
    private String mPublicKey = null;

    private final Config mConfig;

    @Inject
    public AssociateTagManager(final Config config) {
        mConfig = config;
    }

    /**
     * Sets whether we should use associate tags at all.
     *
     * @param enabled whether to enable associate tag management
     */
    public void setEnabled(final boolean enabled) {
        // Read without the lock in getAssociateTag. Disabling only stops later calls from
        // returning the cached tag.
        mEnabled = enabled;
    }

    /**
     * Set the public key used to decrypt the associate tag.
     *
     * @param publicKey the public key to use
     */
    public void setPublicKey(final String publicKey) {
        // A key set after the tag has been initialized has no effect, because the decrypted value
        // is cached.
        mPublicKey = publicKey;
    }

    /**
     * Return decoded bytes of hex encoded string.
     *
     * @param hexEncoded Hex string
     * @return byte array of decoded data
     */
    private static byte[] hexToBytes(final String hexEncoded) {
        // Odd-length input is rejected before any parsing, so every byte always comes from exactly
        // two hex digits.
        if ((hexEncoded.length() & 1) == 1) {
            throw new IllegalArgumentException("Hex input should have an even number of characters, not odd: " + hexEncoded);
        }

        final int len = hexEncoded.length();
        // Two hex characters per byte. For example, "0aff" gives 2 bytes.
        final byte[] bytes = new byte[len >> 1];

        for (int i = 0; i < hexEncoded.length(); i += 2) {
            // A non-hex digit makes parseInt throw NumberFormatException.
            final int converted = Integer.parseInt(hexEncoded.substring(i, i + 2), 16);
            // Each pair parses to 0..255 before the cast to byte. For example, "0a" becomes 10,
            // and "ff" becomes 255, stored as (byte) -1.
            bytes[i >> 1] = (byte) (converted & 0xFF);
        }
        return bytes;
    }

    /**
     * Return encrypted Associate Tag read from the configured properties file.
     *
     * @return Encrypted associate tag
     */
    private String getEncryptedAssociateTag() {
        // Returns null when the file is missing or unreadable, when the "started" property is
        // absent, or when reading fails.
        final String propertiesFilePath = mConfig.getAssociateTagPropertiesFilePath();
        FileInputStream fileInputStream;
        final Properties properties = new Properties();

        try {
            final File file = new File(propertiesFilePath);

            if (file.exists() && file.canRead()) {
                fileInputStream = new FileInputStream(propertiesFilePath);
                try {
                    // The finally block closes the stream even if load throws.
                    properties.load(fileInputStream);
                    return properties.getProperty(STARTED_TAG);
                } finally {
                    fileInputStream.close();
                }
            }
        } catch (final FileNotFoundException e) {
            DLog.warnf("Could not find properties file %s for associate tag information.", propertiesFilePath);
        } catch (final IOException e) {
            DLog.warnf("Error reading properties file %s for associate tag information.", propertiesFilePath);
        }

        return null;
    }

    /**
     * Decrypts given associate tag using the provided public key.
     *
     * @param encryptedTag The encrypted tag to decrypt
     * @param publicKey The public key to use to decrypt the tag
     * @return The decrypted value of the tag.
     */
    private static String decryptAssociateTag(final String encryptedTag, final String publicKey) {
        String decodedTag = null;

        // A null encrypted tag skips decryption and yields null.
        if (encryptedTag != null) {
            try {
                // The public key is hex-encoded X.509 bytes. Malformed hex throws
                // NumberFormatException, which is not caught here because only
                // GeneralSecurityException is handled.
                final X509EncodedKeySpec keySpec = new X509EncodedKeySpec(hexToBytes(publicKey));
                final KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
                final PublicKey rsaPublicKey = keyFactory.generatePublic(keySpec);

                final Cipher decrypter = Cipher.getInstance(ALGORITHM);
                decrypter.init(Cipher.DECRYPT_MODE, rsaPublicKey);
                final byte[] tagBytes = hexToBytes(encryptedTag);
                final byte[] resultInBytes = decrypter.doFinal(tagBytes);
                // The bytes are decoded with the platform default charset.
                decodedTag = new String(resultInBytes);
            } catch (final GeneralSecurityException e) {
                // On a key, cipher or padding failure, the tag stays null and is cached as null by
                // the caller.
                DLog.warnf("Unable to decrypt associate tag with %s: %s", ALGORITHM, e.getMessage());
            }
        }

        return decodedTag;
    }

    /**
     * Returns the Associate Tag.
     *
     * @return Associate Tag String, or null if the associate tag was not enabled (see {@link #setEnabled}), or could not be retrieved.
     */
    @GuardedBy("mAssociateTagLock")
    public String getAssociateTag() {
        String result = null;

        // When disabled or without a key, the method returns null without taking the lock or
        // marking the tag initialized. A later call with both set still performs the read.
        if (mEnabled && mPublicKey != null) {
            synchronized (mAssociateTagLock) {
                // Lazy one-time initialization under the lock. Concurrent callers block until the
                // first read finishes.
                if (!mAssociateTagInitialized) {
                    // Read the encrypted associate tag from the properties file and decrypt it once.
                    final String encryptedAssociateTag = getEncryptedAssociateTag();
                    mAssociateTag = decryptAssociateTag(encryptedAssociateTag, mPublicKey);
                    // Set even when the result is null, so a failed read or decrypt is not retried
                    // for this instance's lifetime.
                    mAssociateTagInitialized = true;
                }
                result = mAssociateTag;
            }
        }
        return result;
    }
}
