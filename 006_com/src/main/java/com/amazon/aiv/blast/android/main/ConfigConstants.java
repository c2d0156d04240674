/*
 * Lists the settings keys, each paired with the string used in server JSON and query parameters,
 * and maps those strings back to constants.
 */
package com.amazon.aiv.blast.android.main;

import java.util.HashMap;
import java.util.Map;

public enum ConfigConstants {

    ADDITIONAL_CONFIG("additionalConfig"),
    PARAM_BODY ("body"),
    DEFAULT_APK_SERVER_PATH_VALUE("defaultApkServerPathValue"),
    THIN_CLIENT_VERSION("thinClientVersion"),
    SECONDARY_DEX_NAME("secondaryDexName"),
    FORMAT("format") ,
    FIRMWARE_VERSION("firmware"),
    DEVICE_TYPE_ID("deviceTypeID"),
    DEVICE_ID ("deviceID"),
    GEO_LOCATION ("geoLocation"),
    VERSION ("version"),
    BLAST_SERVICE_PATH_OVERRIDE("blastServicePathOverride"),
    BLAST_INTERPRETER_VERSION("blastInterpreterVersion"),
    BLAST_SPEC_VERSION("blastSpecVersion"),
    BLAST_SERVICE_AUTHORITY("blastServiceAuthority"),
    BLAST_SERVER_CALL_TIMEOUT("blastServerCallTimeout"),
    BLAST_SERVER_CALL_MAX_RETRIES("blastServerCallMaxRetries"),
    LAUNCH_APPLICATION_URL("launchApplicationUrl"),
    BLAST_CONFIG_JSON("blastConfigJSON"),
    GET_SERVER_CONFIG_URL("getServerConfigUrl");

    private String value;
    private static Map<String, ConfigConstants> lookup;

    static {
        // Filled once when the enum class loads, after every constant exists. The string values
        // are all distinct, so no entry overwrites another.
        lookup = new HashMap<String, ConfigConstants>();
        for (ConfigConstants configConstant : ConfigConstants.values()) {
            lookup.put(configConstant.getValue(), configConstant);
        }
    }

    private ConfigConstants(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns null for an unknown string; setConfig relies on this to drop unrecognized server
     * keys.
     */
    public static ConfigConstants get(String configKey) {
        return lookup.get(configKey);
    }
}
