package com.amazon.avod.drm.service;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventManager;
import com.amazon.avod.events.EventType;
import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.session.SessionManager;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reports license lifecycle events (release, bulk release and consumption) to the licensing
 * service. The events are handed to the {@link EventManager}, which processes them asynchronously.
 */
@Singleton
public class LicenseManager implements MediaComponent, LicenseLifecycleReporter {

    private final EventManager mEventManager;
    private final SessionManager mSessionManager;
    private final StorageHelper mStorageHelper;

    /**
     * Each request body carries its own API version. Release and bulk release send "2"; consume
     * sends "1".
     */
    private static final String RELEASE_LICENSE_API_VERSION = "2";
    private static final String BULK_RELEASE_LICENSE_API_VERSION = "2";
    private static final String CONSUME_LICENSE_API_VERSION = "1";
    private static final String VERSION = "version";
    private static final String ASIN_KEY = "asin";
    private static final String CONTENT_CONSUMPTION_TIME_KEY = "contentConsumptionTime";
    private static final String CONTENT_CONSUMPTION_TYPE_KEY = "consumptionType";
    private static final String CONTENT_CONSUMPTION_TYPE_VALUE = "DOWNLOAD";

    /**
     * The dependency injection framework instantiates this using this constructor at runtime.
     *
     * @param licenseEventModelFactory Model factory for event data related to licensing
     */
    @Inject
    public LicenseManager(final LicenseEventModelFactory licenseEventModelFactory) {
        // The runtime constructor uses the process-wide event manager, session manager and storage
        // helper.
        this(EventManager.getInstance(), licenseEventModelFactory, SessionManager.getInstance(),
                StorageHelper.getInstance());
    }

    /**
     * Test constructor.
     * @param eventManager Mock for unit testing
     */
    @VisibleForTesting
    LicenseManager(final EventManager eventManager,
                   final LicenseEventModelFactory licenseEventModelFactory,
                   final SessionManager sessionManager, final StorageHelper storageHelper) {

        mEventManager = eventManager;
        // The licensing model factory is registered here, before any licensing event can be queued
        // through this instance.
        mEventManager.registerEventType(EventType.Licensing, licenseEventModelFactory);
        mSessionManager = sessionManager;
        mStorageHelper = storageHelper;
    }

    /**
     * Posts a message to the licensing service to release the license for the corresponding ASIN.
     * @param asin The ASIN to release the license obtained for the content identified by the ASIN.
     */
    @Override
    public void releaseLicense(final String asin) {
        DLog.logf("Releasing license for ASIN %s", asin);
        final Map<String, String> body = new HashMap<String, String>();
        body.put(ASIN_KEY, asin);
        body.put(VERSION, RELEASE_LICENSE_API_VERSION);
        final EventData releaseData =
                LicenseEventModelFactory.createReleaseEventData(mSessionManager.getSessionId(), asin, body);
        queueLicenseEventAndTryToSend(releaseData);
    }

    /**
     * Request that LicenseManager do a bulk release of the licenses on this device.
     */
    @Override
    public void bulkReleaseLicense() {
        final Map<String, String> body = new HashMap<String, String>();
        body.put(VERSION, BULK_RELEASE_LICENSE_API_VERSION);

        //During bulk release, the session id does not exist.
        EventData bulkReleaseData =
            LicenseEventModelFactory.createBulkReleaseEventData(null, body);
        queueLicenseEventAndTryToSend(bulkReleaseData);
    }

    /**
     * Request that LicenseManager posts a consume event for playing back the asin.
     * @param asin The ASIN that is being played back
     */
    @Override
    public void consumeDownloadLicense(final String asin) {
        DLog.logf("Reporting license consumption for ASIN %s", asin);
        final Map<String, String> body = new HashMap<String, String>();
        body.put(ASIN_KEY, asin);
        body.put(VERSION, CONSUME_LICENSE_API_VERSION);
        // Milliseconds since the epoch, written as a decimal string.
        body.put(CONTENT_CONSUMPTION_TIME_KEY,
                String.valueOf(new Date().getTime()));
        // Consumption is always reported as a download
        body.put(CONTENT_CONSUMPTION_TYPE_KEY, CONTENT_CONSUMPTION_TYPE_VALUE);
        final EventData consumeData =
                LicenseEventModelFactory
                        .createConsumeEventData(mSessionManager.getSessionId(), asin, body);

        queueLicenseEventAndTryToSend(consumeData);
    }

    /**
     * Hands the license event to the event manager, which processes it asynchronously.
     *
     * @param licenseEventData the message to send
     */
    private void queueLicenseEventAndTryToSend(final EventData licenseEventData) {
        // Returns as soon as the event is handed over. Sending and any failure happen
        // asynchronously.
        mEventManager.processEventAsync(licenseEventData);
    }

    /* (non-Javadoc)
     * @see com.amazon.avod.media.framework.MediaComponent#initialize()
     */
    @Override
    public void initialize() {
        // A bulk release is issued only when the storage helper reports that app data was cleared
        // on this startup.
        mStorageHelper.runIfClearedDataOnAppStartup(new Runnable() {

            @Override
            public void run() {
                bulkReleaseLicense();
            }
        });
    }
}
