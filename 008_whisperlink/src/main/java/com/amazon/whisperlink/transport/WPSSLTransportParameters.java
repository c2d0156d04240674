package com.amazon.whisperlink.transport;

/**
 * Parameters of the encrypted channels: store passwords, trust manager algorithm, store type and
 * the allowed cipher suites.
 */
public class WPSSLTransportParameters {
    private String keyStorePassword;
    private String trustStorePassword;
    private String trustManagerType;
    private String trustStoreType;
    private String[] cipherSuites;

    public void setKeyStore(String keyStorePassword) {
        this.keyStorePassword = keyStorePassword;
    }

    public void setTrustStore(String trustStorePassword, String trustManagerType, String trustStoreType) {
        this.trustStorePassword = trustStorePassword;
        this.trustManagerType = trustManagerType;
        this.trustStoreType = trustStoreType;
    }

    public void setCipherSuites(String[] cipherSuites) {
        this.cipherSuites = cipherSuites == null ? null : cipherSuites.clone();
    }

    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    public String getTrustStorePassword() {
        return trustStorePassword;
    }

    public String getTrustManagerType() {
        return trustManagerType;
    }

    public String getTrustStoreType() {
        return trustStoreType;
    }

    public String[] getCipherSuites() {
        return cipherSuites == null ? null : cipherSuites.clone();
    }
}
