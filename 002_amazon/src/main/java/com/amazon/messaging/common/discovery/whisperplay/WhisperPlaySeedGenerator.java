package com.amazon.messaging.common.discovery.whisperplay;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.threading.ThreadUtils;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.discovery.SeedGenerator;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.whisperplay.WhisperPlayInitializer;
import com.amazon.messaging.common.whisperplay.WhisperPlayRemoteDeviceDetails;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.apache.thrift.TException;

/**
 * {@link SeedGenerator} to generate {@link RemoteDeviceDetails} from WP's device registry. {@link #generate()}
 * must be invoked on a non-UI thread.
 */
public class WhisperPlaySeedGenerator implements SeedGenerator {

    /**
     * generate() waits on this latch for at most 5 seconds before making any registrar call.
     */
    private final CountDownLatch mWhisperPlayInitializedLatch;

    private final WPServiceIdFilter mWPServiceIdFilter;

    /**
     * {@link Enum} represents the filter value for {@link SimpleFilter.ServiceIdFilter} implementation.
     */
    public enum WPServiceIdFilter {
        //Only returns AIV primary screen devices
        PRIMARY_SCREEN_DEVICES_FILTER("amzn.aiv"),
        //Return all AIV devices including secondary devices
        ALL_DEVICES_FILTER("amzn.aiv.messaging");

        /**
         * Values are WhisperPlay service ids and are matched exactly, both by getKnownDevices and
         * by WhisperPlayRegistrarCallback.
         */
        private String mFilterValue;
        private WPServiceIdFilter(@Nonnull final String filterValue) {
            mFilterValue = filterValue;
        }

        @Nonnull
        public String getFilterValue() {
            return mFilterValue;
        }
    }

    /**
     * Constructs the {@link WhisperPlaySeedGenerator}.
     *
     * @param wpInitializedLatch
     *            {@link CountDownLatch} to sync whether the WP service is initialized successfully,
     *            cannot be null.
     */
    public WhisperPlaySeedGenerator(@Nonnull final CountDownLatch wpInitializedLatch, @Nonnull final WPServiceIdFilter filter) {
        mWhisperPlayInitializedLatch = Preconditions.checkNotNull(wpInitializedLatch);
        mWPServiceIdFilter = Preconditions.checkNotNull(filter);
    }

    /**
     * The method is synchronized, so concurrent callers run one after another, and each may block
     * up to 5 seconds on the latch. It never returns null: a timeout, an interruption or a Thrift
     * failure all yield the set as filled so far.
     */
    @Nonnull
    @Override
    public synchronized Set<RemoteDeviceDetails> generate() {

        // Throws when called on the UI thread, because this method can block for seconds on the
        // latch and the registrar connection.
        ThreadUtils.throwIfCalledFromUI();

        Set<RemoteDeviceDetails> discoveredDevices = Sets.newHashSet();
        Connection<Registrar.Iface, Registrar.Client> registrarConnection = null;
        try {
            // After 5 seconds without a count-down this returns false instead of throwing.
            boolean latchReleased = mWhisperPlayInitializedLatch.await(WhisperPlayInitializer.WHISPERPLAY_INIT_TIMEOUT_SECS, TimeUnit.SECONDS);

            //If the latch is unable to be released in 5 seconds, simply return nothing as we do not want WhisperPlay
            //to crash on our app.
            if (!latchReleased) {
                DLog.errorf("WhisperPlay initialization timed out after %d seconds. It's likely that the initialization "
                        + "failed, and invoking WhisperPlay API will crash our app.", WhisperPlayInitializer.WHISPERPLAY_INIT_TIMEOUT_SECS);

                //Return an empty set
                return discoveredDevices;
            }

            TraceKey fetchingKey = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "2s:WP:Fetching");
            registrarConnection = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface registrarClient = registrarConnection.getClient();
            // The service id filter is passed to the registrar, so only devices offering this
            // generator's sid come back.
            List<Device> existingDevices = registrarClient.getKnownDevices(
                    new SimpleFilter.ServiceIdFilter(mWPServiceIdFilter.getFilterValue()));
            Profiler.endTrace(fetchingKey);
            DLog.logf("Found %d devices via WhisperPlay with service id %s", existingDevices.size(),
                    mWPServiceIdFilter.getFilterValue());

            TraceKey parsingKey = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "2s:WP:Parsing");
            for (Device discoveredDevice : existingDevices) {
                // The local device is skipped so that this device never reports itself as a remote
                // device.
                if (!WhisperLinkUtil.isLocalDevice(discoveredDevice)) {
                    DLog.logf("AIV discovered WhisperPlay device: %s", discoveredDevice.getUuid());
                    // Results go into a HashSet, so duplicates collapse according to
                    // WhisperPlayRemoteDeviceDetails equality.
                    discoveredDevices.add(new WhisperPlayRemoteDeviceDetails(discoveredDevice));
                }
            }
            Profiler.endTrace(parsingKey);

            DLog.logf("Number of device discovered (excluding local device): %s", discoveredDevices.size());
        } catch (TException ex) {
            // Any Thrift error is logged and whatever was discovered so far is returned.
            DLog.exception(ex, "An exception occurred connecting to the WhisperPlay device registry. "
                    + "Some second screen functions may not operate correctly.");
        } catch (InterruptedException ex) {
            // An interruption during the wait returns the empty set, the same as a timeout.
            DLog.exception(ex, "An exception occurred while waiting for WhisperPlay to initialize");
        } finally {
            // The connection is closed on every path. It stays null when the wait timed out or was
            // interrupted.
            if (registrarConnection != null) {
                registrarConnection.close();
            }
        }

        return discoveredDevices;
    }
}
