/*
 * Gathers device and app settings into a key-value map held by one shared instance, then merges in
 * settings fetched from a remote config service. build stores the Activity and fills defaults from
 * package, resource and device-store data. It then runs the inner ConfigService, whose GET request
 * carries those defaults as query parameters. The reply's embedded JSON entries are flattened into
 * a JSONObject and passed to setConfig, which keeps only keys ConfigConstants recognizes. The
 * object comes only from getInstance, and build must run before other lookups because most helpers
 * read the stored Activity.
 */
package com.amazon.aiv.blast.android.main;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.amazon.identity.auth.device.api.DeviceDataStore;
import com.amazon.identity.auth.device.api.DeviceDataStoreException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Config {

    /**
     * Holds both defaults and server values. It is keyed by enum, so server keys with no
     * ConfigConstants entry can never be stored. getConfigData hands out this same map.
     */
    private Map<ConfigConstants, String> configData = new HashMap<ConfigConstants, String>();
    private Activity activity = null;
    private String firmwareVersion;

    /**
     * Created lazily by getInstance. The constructor is private, so this is also the instance
     * build runs on, and the inner ConfigService reads its query values through it.
     */
    private static Config config = null;

    private static final String BLAST_CONFIG_JSON = "blastConfigJSON";
    private static final String STATUS_CODE="statusCode";
    private static final String SUCCESS = "SUCCESS";
    private static final String VALUES = "values";
    private static final String KEY = "key";
    private static final String VALUE = "value";
    public static final String CACHE_FILE_NAME = "ATVBlastAndroidGTVClient.apk";
    private static final String FIRMWARE = "fmw:";
    private static final String APP = "-app:";
    private static final String RESOURCE_PACKAGE = "com.amazon.aiv.us";
    private static final String FORMAT = "json";
    private static final String URL_PARAM_EQUAL_SIGN = "=";
    private static final String URL_PARAM_AND_SIGN = "&";
    private static final String URL_SEPARATOR = "?";
    private static final String PARAM_BODY = "body";
    private static final String MESSAGE = "message";

    /** Private singleton constructor **/
    private Config() {
    }

    /**
     * Order matters: THIN_CLIENT_VERSION is stored before FIRMWARE_VERSION because
     * getFirmwareVersion reads it back from the map; swapped, the firmware string would end in
     * "-app:" with nothing after it. GEO_LOCATION is not set here, so the request sends it empty
     * unless an earlier setConfig stored one.
     */
    private void populateDefaultConfig() {
        configData.put(ConfigConstants.THIN_CLIENT_VERSION, getThinClientVersion());
        configData.put(ConfigConstants.DEVICE_ID, getDeviceId());
        configData.put(ConfigConstants.DEVICE_TYPE_ID, getDeviceTypeId());
        configData.put(ConfigConstants.FIRMWARE_VERSION, getFirmwareVersion());
        configData.put(ConfigConstants.FORMAT, FORMAT);
        configData.put(ConfigConstants.VERSION, getAppVersion());
    }

    /**
     * Returns an empty string when RESOURCE_PACKAGE is not installed. The URL built from it then
     * has no protocol, so new URL throws MalformedURLException and build fails. The
     * ConfigEndPointDomain setting names the service's host (reached over https), or its base URL
     * with the scheme.
     */
    private String getServerConfigUrl() {
        ApplicationInfo ai = null;

        String urlStr = "";
        try {
            ai = activity.getPackageManager().getApplicationInfo(RESOURCE_PACKAGE, PackageManager.GET_META_DATA);
            String marketPlaceEndpoint = ai.metaData.getString("ConfigEndPointDomain");
            urlStr = (marketPlaceEndpoint.contains("://") ? "" : "https://") + marketPlaceEndpoint +"/cdp/usage/GetServerConfig";

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Config", "GeoLocation not found, getServerConfig will fail");
        }

        return urlStr;
    }

    /**
     * Keeps the part of versionName before the first dot, but only if it parses as an integer:
     * "3.1.4" gives "3", while "beta.2" gives "".
     */
    private String getThinClientVersion() {
        String majorVersion = "";
        try {
            // split takes a regex, so the dot is bracketed; a bare "." would match every character
            // and leave no parts.
            String[] versionNumbers = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName.split("[.]");

            if (versionNumbers != null && versionNumbers.length >0) {
                majorVersion = versionNumbers[0];
            }

            try {
                // Parsed only as a check; the string is kept, not the number.
                Integer.parseInt(majorVersion);
            } catch (NumberFormatException e) {
                majorVersion = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("VersionName", "Exception in Manifest. Version Name not found", e);
        }

        return majorVersion;
    }

    private String getDeviceTypeId() {
        // getIdentifier resolves the name "device_type_id" within RESOURCE_PACKAGE and returns 0
        // when that package has no such string.
        int resId = activity.getApplicationContext().getResources().getIdentifier("device_type_id", "string", RESOURCE_PACKAGE);

        return activity.getResources().getString(resId);
    }

    private String getDeviceId() {
        String dsn = "";
        try {
            // If the store throws, the exception is logged and DEVICE_ID is stored as an empty
            // string instead of failing build.
            dsn = DeviceDataStore.getInstance(activity).getValue(  "Device Serial Number"  );
        } catch (DeviceDataStoreException e) {
            Log.e("Config", "Error in populating device id");
        }
        return dsn;
    }

    private String getFirmwareVersion() {
        // Example: fingerprint F with thin-client version "3" gives "fmw:F-app:3". The result is
        // also kept in the firmwareVersion field.
        this.firmwareVersion = FIRMWARE + Build.FINGERPRINT + APP + getConfigValue(ConfigConstants.THIN_CLIENT_VERSION);
        return firmwareVersion;
    }

    private String getAppVersion() {
        int appVn = activity.getApplicationContext().getResources().getIdentifier("app_version", "string", RESOURCE_PACKAGE);
        return activity.getResources().getString(appVn);
    }

    /**
     * Network I/O runs inside this call, so build blocks until the service answers and passes any
     * IOException, including a MalformedURLException, to the caller. The defaults are already in
     * the map by the time the request starts.
     */
    public void build(Activity activity) throws IOException {
        this.activity = activity;
        populateDefaultConfig();
        ConfigService cs = new ConfigService();
        // Server entries replace defaults with the same key, since setConfig writes into the same
        // map.
        setConfig(cs.getServerConfig());
    }

    public static Config getInstance() {
        if (config == null) {
            config = new Config();
        }
        return config;
    }

    public String getConfigValue(ConfigConstants key) {
        // Absent keys give an empty string rather than null, so callers such as
        // getParamsForServerConfigCall can use the result directly.
        String value = "";
        if (configData.containsKey(key)) {
            value = configData.get(key);
        }
        return value;
    }

    public void setConfig(JSONObject data) {
        String key;
        String value;

        ConfigConstants configKey;

        if (data != null) {
            JSONArray names = data.names();
            if (names != null) {
                int length = names.length();
                for (int i = 0; i < length; i++) {
                    key = names.optString(i);
                    value = data.optString(key);
                    // Names with no ConfigConstants entry give null and are skipped.
                    configKey = ConfigConstants.get(key);
                    if ((configKey != null) && (value != null)) {
                        configData.put(configKey, value);
                    }
                }
            }
        }
    }

    /**
     * Returns the live map, not a copy, so changes made through it are seen by getConfigValue.
     */
    public Map<ConfigConstants, String> getConfigData() {
        return configData;
    }

    /**
     * Example: base ".../GetServerConfig?old=1" with {format=json} gives
     * ".../GetServerConfig?format=json&". Any query after the last '?' is replaced, parameters
     * follow HashMap iteration order and a trailing '&' remains. Values are not encoded, so if the
     * URI constructor rejects them the result is empty.
     */
    private String buildUrl (String baseUrlPath, Map<String, String> urlParamsMap) {
        String queryParams = "";
        String request = "";
        String urlWithoutQuery = "";

        if (urlParamsMap != null) {
            for (String key : urlParamsMap.keySet()) {
                queryParams += getQueryParam(key, urlParamsMap.get(key));
            }
        }

        int lastIndex = baseUrlPath.lastIndexOf(URL_SEPARATOR);
        if (-1 != lastIndex) {
            urlWithoutQuery = baseUrlPath.substring(0,lastIndex);
        } else {
            urlWithoutQuery = baseUrlPath;
        }


        try {
            // Parsing through URI validates the assembled string; on failure the stack trace is
            // printed and request stays empty.
            URI uri = new URI(urlWithoutQuery + URL_SEPARATOR + queryParams);
            request = uri.toString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return request;
    }

    private String getQueryParam(String key, String value) {
        String queryParam = "";
        queryParam += key;
        queryParam += URL_PARAM_EQUAL_SIGN;
        queryParam += value;
        queryParam += URL_PARAM_AND_SIGN;
        return queryParam;
    }

    /**
     * Private class to retrieve additional data from the CDP server
     */
    private class ConfigService {

        /**
         * Returns an empty JSONObject, not null, when the reply lacks the expected structure or
         * status.
         */
        public JSONObject getServerConfig () throws IOException {
            Map<String, String> params = getParamsForServerConfigCall();
            String urlStr = buildUrl (getServerConfigUrl(), params);

            URL url = new URL(urlStr);
            HttpURLConnection connection = null;
            JSONObject configData = null;
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);

            // HttpURLConnection's getInputStream already throws IOException for 4xx and 5xx
            // statuses, so the range check below mainly rejects other non-2xx codes.
            InputStream is = connection.getInputStream();
            if (connection.getResponseCode() < HttpURLConnection.HTTP_OK || connection.getResponseCode() > 299) {
                throw new IOException("GetServerConfig failed with response code: " + connection.getResponseCode());
            }

            // Start reading the response.
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks; JSON does not need them, so the joined text still
            // parses.
            while ((line = br.readLine()) != null)
                sb.append(line);
            br.close();
            configData =  onResponseFromGetServerConfig (sb.toString());
            if (connection != null) {
                connection.disconnect();
            }

            return configData;
        }

        private Map<String, String> getParamsForServerConfigCall () {
            Map<String, String> params = new HashMap<String, String>();

            // Each query name is the enum's string value, and each value comes from the map filled
            // by populateDefaultConfig, which is why build populates defaults first.
            params.put(ConfigConstants.FORMAT.getValue(), config.getConfigValue(ConfigConstants.FORMAT));
            params.put(ConfigConstants.FIRMWARE_VERSION.getValue(), config.getConfigValue(ConfigConstants.FIRMWARE_VERSION));
            params.put(ConfigConstants.DEVICE_ID.getValue(), config.getConfigValue(ConfigConstants.DEVICE_ID));
            params.put(ConfigConstants.DEVICE_TYPE_ID.getValue(), config.getConfigValue(ConfigConstants.DEVICE_TYPE_ID));
            params.put(ConfigConstants.GEO_LOCATION.getValue(), config.getConfigValue(ConfigConstants.GEO_LOCATION));
            params.put(ConfigConstants.VERSION.getValue(), config.getConfigValue(ConfigConstants.VERSION));

            return params;
        }

        /**
         * Expects
         * {"message":{"statusCode":"SUCCESS","body":{"additionalConfig":{"values":[{"key":"blastConfigJSON","value":"<JSON
         * text>"}]}}}}. The value is a string that holds JSON and is parsed a second time. Each
         * entry of that inner object is copied as a string, so nested objects become their JSON
         * text.
         */
        private JSONObject onResponseFromGetServerConfig (String responseString) {
            JSONObject configData = new JSONObject();

            try {
                JSONObject response = new JSONObject(responseString);
                JSONObject message = response.optJSONObject(MESSAGE);
                // A missing message yields "", so the SUCCESS test fails and message is never
                // dereferenced while null.
                String responseCode = (message != null) ? message.optString(STATUS_CODE) : "";
                if (responseCode.equals(SUCCESS)){
                    JSONObject body = message.optJSONObject(PARAM_BODY);
                    if (body != null) {
                        JSONObject additionalConfig = body.optJSONObject(ConfigConstants.ADDITIONAL_CONFIG.getValue());
                        if (additionalConfig != null) {
                            JSONArray values = additionalConfig.optJSONArray(VALUES);
                            for(int i=0; values != null && i < values.length(); i++) {
                                JSONObject pair = values.optJSONObject(i);
                                if (pair != null) {
                                    if (BLAST_CONFIG_JSON.equals(pair.optString(KEY))) {
                                        String configValue = pair.optString(VALUE);
                                        // A later blastConfigJSON pair overwrites same-named keys
                                        // from an earlier one. If this text is not valid JSON, the
                                        // catch below ends parsing and the entries already copied
                                        // are still returned.
                                        JSONObject configDataJSON = new JSONObject(configValue);
                                        // Copy the embedded config entries into the result
                                        JSONArray names = configDataJSON.names();
                                        if (names != null) {
                                            for (int nameIndex = 0; nameIndex < names.length(); nameIndex++) {
                                                String keyName = names.optString(nameIndex);
                                                configData.put(keyName, configDataJSON.optString(keyName));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e("MainActivity", "Error in parsing server response");
            }
            return configData;
        }
    }
}
