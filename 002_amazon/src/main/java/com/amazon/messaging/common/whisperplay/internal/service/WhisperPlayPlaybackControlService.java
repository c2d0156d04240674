/*
 * WhisperPlay media service that turns remote play and pause commands into calls on this device's
 * own ATVRemoteDevice entry, and publishes a fixed set of properties under the name
 * AIVActivityView. onServerStart must run before play or pause, because it looks up the self
 * device and registers the property names; onServerStop deregisters them. Each command first runs
 * the base-class handling, then forwards to the self device with a fresh
 * ActivityViewMetricsContext. Any ConnectionException is rewrapped as a TException to fit the
 * Thrift method signatures.
 */
package com.amazon.messaging.common.whisperplay.internal.service;

import com.amazon.avod.messaging.ATVRemoteDevice;
import com.amazon.avod.messaging.metrics.context.ActivityViewMetricsContext;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.messaging.util.RemoteDeviceDetailsHelper;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.MessageContext;
import com.amazon.messaging.common.exception.ConnectionException;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.whisperplay.internal.control.WhisperPlayPlaybackControl;
import com.amazon.whisperlink.media.BaseMediaService;
import com.amazon.whisperlink.service.event.ResultCode;
import com.amazon.whisperlink.services.event.WPENPublisherUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

public class WhisperPlayPlaybackControlService extends BaseMediaService implements WhisperPlayPlaybackControl.Iface {
    @Nonnull private final RemoteDeviceRegistry mRemoteDeviceRegistry;
    @Nonnull private final MetricsContextManager mMetricsContextManager;
    /**
     * Names registered as plain properties in onServerStart; the extended list below is registered
     * separately.
     */
    @Nonnull private final List<String> mPropertyNames;
    @Nonnull private final List<String> mExtendedPropertyNames;
    /**
     * Set only in onServerStart, and dereferenced by play and pause.
     */
    private ATVRemoteDevice mSelfRemoteDevice;

    public WhisperPlayPlaybackControlService() {
        this(RemoteDeviceRegistry.getRegistry(), MetricsContextManager.getInstance(),
                new ArrayList<String>(), new ArrayList<String>());
    }

    @VisibleForTesting
    WhisperPlayPlaybackControlService(@Nonnull final RemoteDeviceRegistry remoteDeviceRegistry,
                                      @Nonnull final MetricsContextManager metricsContextManager,
                                      @Nonnull final List<String> propertyNames,
                                      @Nonnull final List<String> extendedPropertyNames) {
        super("amzn.aiv");

        mRemoteDeviceRegistry = Preconditions.checkNotNull(remoteDeviceRegistry);
        mMetricsContextManager = Preconditions.checkNotNull(metricsContextManager);
        // The lists are stored as passed and the names below are appended to them, so a
        // caller-supplied list is modified, and any entries it already held are registered too.
        mPropertyNames = propertyNames;
        mExtendedPropertyNames = extendedPropertyNames;

        mPropertyNames.add("player_status");
        mPropertyNames.add("title");
        mPropertyNames.add("status");

        // Extended property for the image uri
        mExtendedPropertyNames.add("image_uri");
    }

    @Override
    public TProcessor createProcessor() {
        return new WhisperPlayPlaybackControl.Processor(this);
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    @Override
    public void onServerStart() {
        super.onServerStart();

        DLog.log("OnServerStart");

        final RemoteDeviceKey selfKey = RemoteDeviceDetailsHelper.getDeviceKeyForSelf();
        // Throws ClassCastException if the registry holds a device of another type for this key. A
        // missing device yields null and fails the checkState below with IllegalStateException,
        // which stops start-up before any property is registered.
        this.mSelfRemoteDevice = (ATVRemoteDevice)mRemoteDeviceRegistry.getDeviceByDeviceKey(selfKey);

        Preconditions.checkState(mSelfRemoteDevice != null, "Self device is null when starting "
                + "PlaybackControl service");

        // Both registrations use the same publisher name, so onServerStop can remove them with one
        // deregisterAllProperties call. The result codes are only logged, so a failed registration
        // does not stop the service.
        ResultCode resultCode = WPENPublisherUtil.registerPropertiesWithName(getDescription(),
                "AIVActivityView", mPropertyNames);

        DLog.logf("ResultCode for WPENPublisherUtil.registerPropertiesWithName(): %s", resultCode);

        resultCode = WPENPublisherUtil.registerExtendedPropertiesWithName(getDescription(),
                "AIVActivityView", mExtendedPropertyNames);

        DLog.logf("ResultCode for WPENPublisherUtil.registerExtendedPropertiesWithName(): %s",
                resultCode);
    }

    @Override
    public void onServerStop() {
        DLog.log("OnServerStop");

        final ResultCode resultCode = WPENPublisherUtil.deregisterAllProperties(getDescription(),
                "AIVActivityView");

        DLog.logf("ResultCode for WPENPublisherUtil.deregisterAllProperties(): %s", resultCode);
    }

    @Override
    public void pause() throws TException {
        // Base-class handling runs first; if it throws, the self device is not asked to pause.
        super.pause();
        try {
            mSelfRemoteDevice.pause(getMessageContextForActivityView());
        } catch (ConnectionException connEx) {
            throw new TException(connEx);
        }
    }

    @Override
    public void play() throws TException {
        // Same order as pause: if the base-class play throws, the self device is not asked to
        // play.
        super.play();
        try {
            mSelfRemoteDevice.play(getMessageContextForActivityView());
        } catch (ConnectionException connEx) {
            throw new TException(connEx);
        }
    }

    private @Nonnull MessageContext getMessageContextForActivityView() {
        // A new context with a null watch session id is built for each command, so no state
        // carries over between calls.
        String userWatchSessionId = null;
        return new ActivityViewMetricsContext(userWatchSessionId);
    }
}
