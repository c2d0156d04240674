package com.amazon.whisperlink.util;

import com.amazon.whisperlink.transport.EncryptionException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encoding and keyed hashing used by the platform.
 */
public class EncryptionUtil {

    /**
     * Shared source of random numbers, e.g. for socket ids and nonces.
     */
    public static final SecureRandom randomGenerator = new SecureRandom();

    private EncryptionUtil() {
    }

    /**
     * @throws IOException when the text is not base64
     */
    public static byte[] base64Decode(String text) throws IOException {
        if (text == null) {
            throw new IOException("Nothing to decode");
        }
        try {
            return Base64.getDecoder().decode(text.trim());
        } catch (IllegalArgumentException e) {
            throw new IOException("Not base64: " + e.getMessage(), e);
        }
    }

    public static String base64Encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * @return the base64 encoded MAC of the data under the key, with the named javax.crypto.Mac
     *         algorithm (e.g. HmacSHA256)
     * @throws EncryptionException when the data or the key is missing
     */
    public static String hmacEncrypt(byte[] data, byte[] key, String algorithm)
            throws NoSuchAlgorithmException, InvalidKeyException, EncryptionException {
        if (data == null || key == null || key.length == 0) {
            throw new EncryptionException("Data and a key are needed");
        }
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, algorithm));
        return base64Encode(mac.doFinal(data));
    }
}
