/*
 * Holds fixed values for the Wi-Fi credential-sharing service: its identifier, the credentials
 * hash length, and the HMAC-SHA256 challenge settings with base64 encoding.
 */
package com.amazon.whisperlink.prv.service.wifi;

public class WifiCredSharingMagicConstants {
    public static final int CREDENTIALS_HASH_LENGTH = 40;
    public static final String WIFI_CREDSHAREMAGIC_SERVICE_IDENTIFIER = "amzn.wifi.cred";
    public static final String challengeAlgorithm = "HmacSHA256";
    public static final String challengeEncoding = "base64";
    public static final int challengeSize = 128;
}
