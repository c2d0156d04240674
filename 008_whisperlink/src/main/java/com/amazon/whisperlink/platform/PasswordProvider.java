package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.transport.WPSSLTransportParameters;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

/**
 * Supplies the key material of the encrypted channels.
 */
public interface PasswordProvider {

    KeyManager[] getKeyManagers();

    TrustManager[] getTrustManagers();

    WPSSLTransportParameters getSSLParams();
}
