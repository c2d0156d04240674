package com.amazon.whisperlink.port.android;

import android.content.Context;

import com.amazon.whisperlink.util.Log;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * The key and trust managers of the encrypted channels. This port keeps no device certificate of its
 * own: the key managers come from an empty key store and the trust managers from the system's trusted
 * certificates.
 */
public class SecurityManagerFactory {
    private static final String TAG = "SecurityManagerFactory";
    private static final SecurityManagerFactory INSTANCE = new SecurityManagerFactory();

    private KeyManager[] keyManagers;
    private TrustManager[] trustManagers;

    private SecurityManagerFactory() {
    }

    public static SecurityManagerFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Makes the managers once; later calls keep them.
     */
    public synchronized void init(Context context) {
        if (keyManagers != null && trustManagers != null) {
            return;
        }
        try {
            KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
            keys.load(null, null);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, new char[0]);
            keyManagers = kmf.getKeyManagers();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            trustManagers = tmf.getTrustManagers();
        } catch (GeneralSecurityException | IOException e) {
            Log.error(TAG, "Key and trust managers not available", e);
        }
    }

    /**
     * @return the key managers, or null before init
     */
    public synchronized KeyManager[] getKeyManagers() {
        return keyManagers == null ? null : keyManagers.clone();
    }

    /**
     * @return the trust managers, or null before init
     */
    public synchronized TrustManager[] getTrustManagers() {
        return trustManagers == null ? null : trustManagers.clone();
    }
}
