/*
 * Stand-in for the native software PlayReady engine (a device/native DRM facility that can't be had
 * here). It keeps the calls the app makes working but holds no keys and can verify no license: its
 * license store stays empty, every rights query answers "license not found", and every license
 * response is refused, so nothing can be decrypted without a real licence.
 */
package playready.engine;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class PlayReadyEngine {
    /** DRM_E_LICENSENOTFOUND. */
    public static final int DRM_E_LICENSENOTFOUND = 0x8004C013;
    /** DRM_E_INVALIDLICENSE. */
    public static final int DRM_E_INVALIDLICENSE = 0x8004C006;
    /** DRM_E_INVALIDARG. */
    public static final int DRM_E_INVALIDARG = 0x80070057;

    private final String mSystemDirectoryPath;
    private final String mLicenseStorePath;
    private boolean mClosed = false;

    /**
     * Opens an engine session.
     *
     * @param systemDirectoryPath The provisioned DRM system directory.
     * @param licenseStorePath The license store file.
     */
    public PlayReadyEngine(final String systemDirectoryPath, final String licenseStorePath) throws PlayReadyEngineException {
        if (systemDirectoryPath == null || licenseStorePath == null) {
            throw new PlayReadyEngineException(DRM_E_INVALIDARG, "no DRM system directory or license store");
        }
        mSystemDirectoryPath = systemDirectoryPath;
        mLicenseStorePath = licenseStorePath;
    }

    /**
     * Fills the rights the license store holds for a content URI.
     *
     * @throws PlayReadyEngineException DRM_E_LICENSENOTFOUND: the store holds no license.
     */
    public synchronized void getRights(final String contentUri, final Map<String, Object> rights) throws PlayReadyEngineException {
        checkOpen();
        if (contentUri == null || rights == null) {
            throw new PlayReadyEngineException(DRM_E_INVALIDARG, "no content URI");
        }
        throw new PlayReadyEngineException(DRM_E_LICENSENOTFOUND, "no license in " + mLicenseStorePath);
    }

    /**
     * Removes the rights of a content URI; with an empty store there is nothing to remove.
     */
    public synchronized void removeRights(final String contentUri) throws PlayReadyEngineException {
        checkOpen();
        if (contentUri == null) {
            throw new PlayReadyEngineException(DRM_E_INVALIDARG, "no content URI");
        }
    }

    /**
     * Makes a license challenge for the content a PlayReady header (in XML) describes.
     */
    public synchronized byte[] generateLicenseChallenge(final String headerXml) throws PlayReadyEngineException {
        checkOpen();
        if (headerXml == null || headerXml.isEmpty()) {
            throw new PlayReadyEngineException(DRM_E_INVALIDARG, "no PlayReady header");
        }
        final String challenge = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<AcquireLicense><challenge><LA><ContentHeader>" + headerXml + "</ContentHeader>"
                + "<ClientInfo>software-engine-stand-in</ClientInfo></LA></challenge></AcquireLicense>";
        return challenge.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Stores the licenses of a license response. The stand-in can verify no license, so it refuses
     * every response.
     *
     * @throws PlayReadyEngineException DRM_E_INVALIDLICENSE, always.
     */
    public synchronized void processLicenseResponse(final String response) throws PlayReadyEngineException {
        checkOpen();
        if (response == null) {
            throw new PlayReadyEngineException(DRM_E_INVALIDARG, "no license response");
        }
        throw new PlayReadyEngineException(DRM_E_INVALIDLICENSE, "license response refused");
    }

    /**
     * Closes the session.
     */
    public synchronized void close() {
        mClosed = true;
    }

    public String getSystemDirectoryPath() {
        return mSystemDirectoryPath;
    }

    private void checkOpen() throws PlayReadyEngineException {
        if (mClosed) {
            throw new PlayReadyEngineException(DRM_E_INVALIDARG, "engine session closed");
        }
    }
}
