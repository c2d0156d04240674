/*
 * Gathers the core protocol's shared constants: service identifiers and versions, authorization
 * levels, device-capability keys and values, short transport and protocol tags, and a prebuilt
 * description of the registrar service. Everything is a compile-time constant except that
 * description, which the static block fills in when the class is first initialized.
 */
package com.amazon.whisperlink.service;

public class WhisperLinkCoreConstants {
    public static final String AUTH_DAEMON_EXTERNAL_IDENTIFIER = "amzn.auth.ex";
    public static final short AUTH_DAEMON_EXTERNAL_MIN_SUPPORTED_VERSION = 5;
    public static final short AUTH_DAEMON_EXTERNAL_VERSION = 5;
    public static final String AUTH_DAEMON_INTERNAL_IDENTIFIER = "amzn.auth.in";
    /**
     * The authorization levels are ordered numerically: base 0, guest 100, household 1000 and
     * account 1337.
     */
    public static final int AUTH_LEVEL_ACCOUNT = 1337;
    public static final int AUTH_LEVEL_BASE = 0;
    public static final int AUTH_LEVEL_GUEST = 100;
    public static final int AUTH_LEVEL_HOUSEHOLD = 1000;
    public static final String AUTH_SERVICE_IDENTIFIER = "amzn.auth";
    public static final String BLUETOOTH = "bt";
    public static final String CLOUD = "cloud";
    public static final String DEVICE_CAPABILITY_KEY_AUDIO_SUPPORT = "dev.audio.support";
    public static final String DEVICE_CAPABILITY_KEY_CDS_AUDIO_PROTOCOLS = "dev.cds.audio.protocols";
    public static final String DEVICE_CAPABILITY_KEY_CDS_IMAGE_PROTOCOLS = "dev.cds.image.protocols";
    public static final String DEVICE_CAPABILITY_KEY_CDS_SUPPORT = "dev.cds.support";
    public static final String DEVICE_CAPABILITY_KEY_CDS_TYPES = "dev.cds.types";
    public static final String DEVICE_CAPABILITY_KEY_CDS_VIDEO_PROTOCOLS = "dev.cds.video.protocols";
    public static final String DEVICE_CAPABILITY_KEY_DISPLAY_PIXELS_PER_INCH = "dev.display.ppi";
    public static final String DEVICE_CAPABILITY_KEY_DISPLAY_RESOLUTION_HEIGHT = "dev.display.res.H";
    public static final String DEVICE_CAPABILITY_KEY_DISPLAY_RESOLUTION_WIDTH = "dev.display.res.w";
    public static final String DEVICE_CAPABILITY_KEY_KEYBOARD_SUPPORT = "dev.keyboard.support";
    public static final String DEVICE_CAPABILITY_KEY_SCREEN_TYPE = "dev.display.type";
    public static final String DEVICE_CAPABILITY_KEY_VIDEO_SUPPORT = "dev.video.support";
    public static final String DEVICE_CAPABILITY_SCREEN_TYPE_EINK = "eink";
    public static final String DEVICE_CAPABILITY_SCREEN_TYPE_LCD = "lcd";
    public static final short DEVICE_MANAGER_MIN_SUPPORTED_VERSION = 2;
    public static final short DEVICE_MANAGER_VERSION = 2;
    public static final String HTTP = "http";
    public static final String INET = "inet";
    /**
     * Compact tags that name each protocol variant, for example bp for the binary protocol and cp
     * for the compact one.
     */
    public static final String PROTOCOLS_TBINARYPROTOCOL = "bp";
    public static final String PROTOCOLS_TCOMPACTPROTOCOL = "cp";
    public static final String PROTOCOLS_TJSONPROTOCOL = "jp";
    public static final String PROTOCOLS_TSIMPLEJSONPROTOCOL = "sjp";
    public static final String PROTOCOLS_TWL_HTTPREQUESTPROTOCOL = "hqp";
    public static final String PROTOCOLS_TWL_HTTPRESPONSEPROTOCOL = "hrp";
    public static final String PROXY = "prox";
    public static final int REGISTRAR_ACCESS_LEVEL = 3;
    public static final String REGISTRAR_SERVICE_IDENTIFIER = "amzn.reg";
    /**
     * Created here but filled in only by the static block below, which runs after all field
     * initializers; every user shares this single instance.
     */
    public static final Description REGISTRAR_SERVICE_DESCRIPTION = new Description();
    public static final String UDP = "udp";
    public static final String UNIX_SOCKET = "unx";
    public static final String WHISPERLINK_DEVICE_MANAGER_SERVICE_IDENTIFIER = "amzn.dmgr";
    public static final String WHISPERLINK_SERVICE_UNKNOWN = "SERVICE_UNKNOWN";
    public static final String WIFI_DIRECT = "wfd";

    static {
        // These literals repeat REGISTRAR_SERVICE_IDENTIFIER and REGISTRAR_ACCESS_LEVEL rather
        // than referring to them, so a change to either constant must be copied here by hand.
        REGISTRAR_SERVICE_DESCRIPTION.setSid("amzn.reg");
        REGISTRAR_SERVICE_DESCRIPTION.setAccessLevel(3);
        // The registrar version 1 is set only here; no named constant holds it.
        REGISTRAR_SERVICE_DESCRIPTION.setVersion((short) 1);
    }
}
