package com.amazon.whisperlink.service.wifi.credshare.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.amazon.whisperlink.service.wifi.WifiCredential;
import com.amazon.whisperlink.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between WifiCredential and Android WifiConfiguration. The bit-to-index mappings in
 * saveCredentials and convertToWifiCred mirror each other and must change together.
 */
public class WifiCredSharingUtility {
    private static final String TAG = "WifiCredSharingUtility";

    public static class ReadWifiNetworkResult {
        public String activeSSID;
        public List<WifiCredential> credentials;
    }

    public static class AddWifiNetworkResult {
        public int err;
        public String ssid;
    }

    public static class WifiDisabledException extends Exception {
    }

    /**
     * Returns one result per input credential, in input order. Only a credential whose SSID equals
     * preferredCredSSID is enabled, and a null preferred SSID enables none.
     */
    public static List<AddWifiNetworkResult> saveCredentials(Context ctx, List<WifiCredential> credentials, String preferredCredSSID) throws WifiDisabledException {
        List<AddWifiNetworkResult> results = new ArrayList(credentials.size());
        for (WifiCredential credential : credentials) {
            AddWifiNetworkResult result = new AddWifiNetworkResult();
            result.ssid = credential.ssid;
            result.err = saveCredentials(ctx, credential, preferredCredSSID != null ? preferredCredSSID.equals(credential.ssid) : false);
            results.add(result);
        }
        return results;
    }

    /**
     * Returns 0 on success. Otherwise it returns 4 for a null SSID, 9 for missing key material, 7
     * for an unaccepted keyManagement value, and 1 when addNetwork fails. Any exception thrown in
     * the body is logged and also reported as 1.
     */
    public static int saveCredentials(Context ctx, WifiCredential credential, boolean enableNetwork) throws WifiDisabledException {
        int err;
        int count;
        try {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService("wifi");
            if (!wifiManager.isWifiEnabled()) {
                throw new WifiDisabledException();
            } else if (credential.ssid == null) {
                return 4;
            } else {
                err = 0;
                WifiConfiguration wc = new WifiConfiguration();
                // Android reads a plain-text SSID only when it is wrapped in double quotes.
                // stripQuotes removes them again when reading back.
                wc.SSID = "\"" + credential.ssid + "\"";
                wc.status = WifiConfiguration.Status.ENABLED;
                wc.hiddenSSID = credential.isHidden;
                // Each authAlgorithm bit sets one index: bit 1 sets 0, bit 2 sets 1, bit 4 sets 2.
                // convertToWifiCred reverses this.
                if ((credential.authAlgorithm & 4) != 0) {
                    wc.allowedAuthAlgorithms.set(2);
                }
                if ((credential.authAlgorithm & 1) != 0) {
                    wc.allowedAuthAlgorithms.set(0);
                }
                if ((credential.authAlgorithm & 2) != 0) {
                    wc.allowedAuthAlgorithms.set(1);
                }
                // A keyManagement of 0 needs no key and 4 uses WEP keys. Every other value needs a
                // preSharedKey, and only 1 and 2 are then accepted.
                if (credential.keyManagement == 0) {
                    wc.allowedKeyManagement.set(0);
                } else if (credential.keyManagement == 4) {
                    wc.allowedKeyManagement.set(3);
                    if (credential.wepKeys == null || credential.wepKeys.size() <= 0) {
                        return 9;
                    }
                    // The array is sized min(size, 4). For example, six keys give four slots,
                    // filled in list order.
                    if (credential.wepKeys.size() <= 4) {
                        count = credential.wepKeys.size();
                    } else {
                        count = 4;
                    }
                    wc.wepKeys = new String[count];
                    count = 0;
                    for (String key : credential.wepKeys) {
                        // at most four WEP keys are kept
                        if (count >= wc.wepKeys.length) {
                            break;
                        }
                        wc.wepKeys[count] = key;
                        count++;
                    }
                    wc.wepTxKeyIndex = credential.wepKeyIndex;
                } else if (credential.preSharedKey == null) {
                    return 9;
                } else {
                    // Quoting marks the key as a passphrase for Android rather than raw hex.
                    wc.preSharedKey = "\"" + credential.preSharedKey + "\"";
                    if (credential.keyManagement == 1) {
                        wc.allowedKeyManagement.set(2);
                    } else if (credential.keyManagement == 2) {
                        wc.allowedKeyManagement.set(1);
                    } else {
                        return 7;
                    }
                }
                // Group cipher bits 1, 2, 4, 8 map to indices 3, 2, 1, 0.
                if ((credential.groupCipher & 1) != 0) {
                    wc.allowedGroupCiphers.set(3);
                }
                if ((credential.groupCipher & 2) != 0) {
                    wc.allowedGroupCiphers.set(2);
                }
                if ((credential.groupCipher & 4) != 0) {
                    wc.allowedGroupCiphers.set(1);
                }
                if ((credential.groupCipher & 8) != 0) {
                    wc.allowedGroupCiphers.set(0);
                }
                // Protocol bits 1 and 2 map to indices 1 and 0. Pairwise bits 1, 2, 4 map to
                // indices 2, 1, 0.
                if ((credential.protocols & 1) != 0) {
                    wc.allowedProtocols.set(1);
                }
                if ((credential.protocols & 2) != 0) {
                    wc.allowedProtocols.set(0);
                }
                if ((credential.pairwiseCipher & 1) != 0) {
                    wc.allowedPairwiseCiphers.set(2);
                }
                if ((credential.pairwiseCipher & 2) != 0) {
                    wc.allowedPairwiseCiphers.set(1);
                }
                if ((credential.pairwiseCipher & 4) != 0) {
                    wc.allowedPairwiseCiphers.set(0);
                }
                Log.debug(TAG, "Trying to add Wifi Configuration: ");
                Log.debug(TAG, wc.toString());
                // addNetwork returns -1 on failure, otherwise the new network id. Passing false to
                // enableNetwork leaves other saved networks enabled.
                int id = wifiManager.addNetwork(wc);
                if (id == -1) {
                    Log.error(TAG, "Failed to add Wifi network.");
                    err = 1;
                } else if (enableNetwork) {
                    wifiManager.enableNetwork(id, false);
                }
            }
        } catch (Exception e) {
            Log.error(TAG, "Failed to add network: " + credential.ssid, e);
            err = 1;
        }
        return err;
    }

    /**
     * Lists saved networks with the connected one first and its SSID in activeSSID. Networks whose
     * keys cannot be read are skipped. The last such exception is thrown only when no network
     * converts. A null network list gives an empty result.
     */
    public static ReadWifiNetworkResult readCredentials(Context ctx) throws PasswordNotAccessibleException {
        WifiManager wifi = (WifiManager) ctx.getSystemService("wifi");
        List<WifiCredential> credentials = new ArrayList();
        List<WifiConfiguration> items = wifi.getConfiguredNetworks();
        ReadWifiNetworkResult result = new ReadWifiNetworkResult();
        result.credentials = credentials;
        int currId = -1;
        // When Wi-Fi is not connected, currId stays -1 and matches no saved network id, so none is
        // moved to the front.
        if (isConnected(ctx)) {
            currId = wifi.getConnectionInfo().getNetworkId();
        }
        PasswordNotAccessibleException pnae = null;
        if (items != null) {
            for (WifiConfiguration wc : items) {
                try {
                    WifiCredential cred = convertToWifiCred(wc);
                    if (wc.networkId == currId) {
                        result.activeSSID = cred.ssid;
                        credentials.add(0, cred);
                    } else {
                        credentials.add(cred);
                    }
                } catch (PasswordNotAccessibleException pne) {
                    pnae = pne;
                }
            }
        }
        if (credentials.isEmpty() && pnae != null) {
            throw pnae;
        }
        return result;
    }

    /**
     * Index 3 is checked first, so a configuration with several key-management bits becomes 4.
     * With none set it stays 0, and no password is read.
     */
    private static WifiCredential convertToWifiCred(WifiConfiguration wc) throws PasswordNotAccessibleException {
        WifiCredential credential = new WifiCredential();
        credential.keyManagement = 0;
        if (wc.allowedKeyManagement.get(3)) {
            credential.keyManagement = 4;
        } else if (wc.allowedKeyManagement.get(0)) {
            credential.keyManagement = 0;
        } else if (wc.allowedKeyManagement.get(2)) {
            credential.keyManagement = 1;
        } else if (wc.allowedKeyManagement.get(1)) {
            credential.keyManagement = 2;
        }
        if (credential.keyManagement != 0) {
            readPassword(credential, wc);
        }
        credential.authAlgorithm = 0;
        if (wc.allowedAuthAlgorithms.get(2)) {
            credential.authAlgorithm |= 4;
        }
        if (wc.allowedAuthAlgorithms.get(0)) {
            credential.authAlgorithm |= 1;
        }
        if (wc.allowedAuthAlgorithms.get(1)) {
            credential.authAlgorithm |= 2;
        }
        credential.protocols = 0;
        if (wc.allowedProtocols.get(1)) {
            credential.protocols |= 1;
        }
        if (wc.allowedProtocols.get(0)) {
            credential.protocols |= 2;
        }
        credential.pairwiseCipher = 0;
        if (wc.allowedPairwiseCiphers.get(2)) {
            credential.pairwiseCipher |= 1;
        }
        if (wc.allowedPairwiseCiphers.get(0)) {
            credential.pairwiseCipher |= 4;
        }
        if (wc.allowedPairwiseCiphers.get(1)) {
            credential.pairwiseCipher |= 2;
        }
        credential.groupCipher = 0;
        if (wc.allowedGroupCiphers.get(3)) {
            credential.groupCipher |= 1;
        }
        if (wc.allowedGroupCiphers.get(2)) {
            credential.groupCipher |= 2;
        }
        if (wc.allowedGroupCiphers.get(1)) {
            credential.groupCipher |= 4;
        }
        if (wc.allowedGroupCiphers.get(0)) {
            credential.groupCipher |= 8;
        }
        credential.ssid = stripQuotes(wc.SSID);
        Log.debug(TAG, "Trying to Send Wifi Configuration: ");
        Log.debug(TAG, wc.toString());
        return credential;
    }

    /**
     * Copies the WEP keys and preSharedKey without their quotes. A value of "*" counts as present
     * but unreadable, while null or empty WEP slots count as absent. Throws only when some key
     * material exists and none is readable. For example, a "*" preSharedKey with no WEP keys
     * throws.
     */
    private static void readPassword(WifiCredential credential, WifiConfiguration wc) throws PasswordNotAccessibleException {
        boolean keyMaterialAvailable = false;
        boolean haveKeyMaterial = false;
        // The raw value is set first and replaced below by its unquoted form, except that "*" is
        // left as is.
        credential.preSharedKey = wc.preSharedKey;
        credential.wepKeys = new ArrayList(wc.wepKeys.length);
        for (String key : wc.wepKeys) {
            if (!(key == null || key.length() == 0)) {
                keyMaterialAvailable = true;
                if (key.equals("*")) {
                    Log.info(TAG, "Unable to get WEP key from WifiManager");
                } else {
                    try {
                        credential.wepKeys.add(stripQuotes(key));
                        haveKeyMaterial = true;
                    } catch (Exception e) {
                        Log.error(TAG, "Failed to encrypt Wifi credential", e);
                        throw new PasswordNotAccessibleException(e);
                    }
                }
            }
        }
        credential.wepKeyIndex = wc.wepTxKeyIndex;
        if (wc.preSharedKey != null) {
            keyMaterialAvailable = true;
            if (wc.preSharedKey.equals("*")) {
                Log.info(TAG, "Unable to get preSharedKey from WifiManager");
            } else {
                try {
                    credential.preSharedKey = stripQuotes(wc.preSharedKey);
                    haveKeyMaterial = true;
                } catch (Exception e2) {
                    Log.error(TAG, "Failed to encrypt Wifi credential", e2);
                    throw new PasswordNotAccessibleException(e2);
                }
            }
        }
        if (keyMaterialAvailable && !haveKeyMaterial) {
            throw new PasswordNotAccessibleException("WifiCredential returned from WifiManager contains no plain-text passwords");
        }
    }

    /**
     * Removes one pair of surrounding quotes, and only when both ends have one. For example,
     * "\"home\"" becomes "home", while "\"" and "a\"" are returned unchanged. Null is returned as
     * null.
     */
    public static String stripQuotes(String in) {
        if (in == null || in.length() <= 1 || in.charAt(0) != '\"' || in.charAt(in.length() - 1) != '\"') {
            return in;
        }
        return in.substring(1, in.length() - 1);
    }

    /**
     * 1 is ConnectivityManager.TYPE_WIFI, so only a Wi-Fi connection counts. A missing manager or
     * missing network info gives false.
     */
    private static boolean isConnected(Context context) {
        NetworkInfo networkInfo = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getNetworkInfo(1);
        }
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isConnected();
    }
}
