/*
 * Lazily obtains a CMSServer by asking CMSApi to connect, then blocking the caller until the
 * callback fires or the configured number of seconds passes. The callback writes the server into
 * this provider's field, so later calls to get return it without reconnecting. A disconnect clears
 * the field, so the next get connects again. A connect error or a timeout leaves the field as it
 * was, typically null, and any exception, including interruption, is rethrown wrapped in
 * RuntimeException.
 */
package com.amazon.avod.cms;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.DLog;
import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.kindle.cms.api.CMSServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.NotThreadSafe;
import javax.inject.Provider;

/**
 * Establishes a connection to the CMS database and holds a reference to the CMS Server.
 */
@NotThreadSafe
class CMSServerProvider implements Provider<CMSServer> {

    private final CMSApi mCMSApi;
    private final int mCMSConnectionTimeout;

    private CMSServer mServer;

    public CMSServerProvider(final CMSApi cmsApi, final CMSConfig cmsConfig) {
        mCMSApi = cmsApi;
        mCMSConnectionTimeout = cmsConfig.getCMSConnectionTimeoutSeconds();
    }

    @Override
    public CMSServer get() {
        Profiler.beginTrace("CMSServer.get", 2);
        try {
            if (mServer != null) {
                return mServer;
            }

            final CMSConnectionCallback callback = new CMSConnectionCallback();
            mCMSApi.connect(callback);
            callback.await();

            return mServer;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // Ending the trace in finally covers the cached early return and thrown exceptions
            // alike.
            Profiler.endTrace("CMSServer.get", 2);
        }

    }

    // The callback CMSApi uses for async delivery of the server connection.
    private final class CMSConnectionCallback implements CMSApi.ConnectionCallback {

        private final CountDownLatch mLock = new CountDownLatch(1);

        public void await() throws InterruptedException {
            // The result of await is not checked, so a timeout looks the same to get as a failed
            // connect.
            mLock.await(mCMSConnectionTimeout, TimeUnit.SECONDS);
        }

        @Override
        public void onConnect(final CMSServer server) {
            mServer = server;
            mLock.countDown();
        }

        @Override
        public void onConnectException(final Throwable exception) throws RuntimeException {
            DLog.exception(exception, "unable to establish connection to CMS");
            // Releasing the latch on failure stops get from blocking for the whole timeout.
            mLock.countDown();
        }

        @Override
        public void onDisconnect() {
            mServer = null;
        }

    }
}
