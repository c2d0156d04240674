package com.amazon.avod.core;

import static org.junit.Assert.assertTrue;

import amazon.android.config.ConfigRegistry;

import android.app.Application;
import android.content.Context;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.householdsharing.Household;
import com.amazon.avod.householdsharing.HouseholdSharing;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.metrics.DcmDcpCompatibleServiceMetricsCollector;
import com.amazon.avod.session.SessionManager;
import com.amazon.avod.util.ConfigManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Full initialization ends, and its blocking calls run, when a core component fails to initialize. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApplicationComponentsTest {
    @Test
    public void waitForFullInitializationReturnsWhenACoreComponentThrows() throws Exception {
        final ApplicationComponents components = new ApplicationComponents(ConfigManager.getInstance(),
                ServiceClientSharedComponents.getInstance(), NetworkConnectionManager.getInstance(),
                Identity.getInstance(), SessionManager.getInstance(),
                DcmDcpCompatibleServiceMetricsCollector.getInstance(), StorageHelper.getInstance(),
                ConfigRegistry.getInstance(), HouseholdSharing.getInstance());
        final Context context = RuntimeEnvironment.getApplication();
        components.preInitializeWithValidContext(context);
        // The household's store can't be read, so its initialize throws.
        components.setHousehold(new Household() {
            @Override
            public void initialize(final Context ignored) {
                throw new IllegalStateException("household store unreadable");
            }

            @Override
            public Role getHouseholdRole(final String directedId) {
                return Role.UNKNOWN;
            }

            @Override
            public boolean isDeviceOwner(final String directedId) {
                return false;
            }

            @Override
            public int getAndroidId(final String directedId) {
                return 0;
            }

            @Override
            public String getDeviceOwner() {
                return null;
            }
        });
        final CountDownLatch blockingCallRan = new CountDownLatch(1);
        components.addBlockingInitializationCall(blockingCallRan::countDown);
        components.startFullInitializationAsync(context);

        final ExecutorService waiter = Executors.newSingleThreadExecutor();
        try {
            waiter.submit(components::waitForFullInitialization).get(10, TimeUnit.SECONDS);
        } finally {
            waiter.shutdownNow();
        }
        assertTrue(blockingCallRan.await(0, TimeUnit.SECONDS));
    }
}
