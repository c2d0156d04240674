/*
 * Rebuilds the superclass's watch options for each item so that they take remote devices into
 * account. An item already playing remotely gets a single enter-companion-mode option. Otherwise,
 * when one-tap fling is enabled and a preferred active remote device resolves in the registry, an
 * option for that device is inserted second. The single and batch getters both run the same
 * conversion on the base result. setItemRemotePlaybackHelper must be called before either getter,
 * and the listener must be set before any option is added here, because the option constructors
 * reject a null listener.
 */
package com.amazon.avod.resume;

import android.app.Activity;

import com.amazon.avod.core.AsinResolver;
import com.amazon.avod.core.Item;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;
import com.amazon.avod.secondscreen.SecondScreenConfig;
import com.amazon.avod.secondscreen.util.ItemRemotePlaybackHelper;
import com.amazon.avod.secondscreen.util.PreferredRemoteDeviceResolver;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;
import javax.inject.Inject;

/**
 * Wrapper for a {@link WatchOptionGenerator} that adds resume options with knowledge of the current remote device. The wrapper inserts any
 * appropriate resume options at the front of the watch options after the primary option. It also has logic in place to handle enter companion mode
 * resume options.
 */
public class RemoteDeviceAwareWatchOptionGenerator extends WatchOptionGenerator {

    /**
     * Every trace name starts with this prefix, so the single and batch getters show up as
     * separate, recognisable entries in the profiler.
     */
    private static final String TRACE_NAME_PREFIX = "RemoteDeviceAwareWatchOptionGenerator";
    private static final String GET_WATCH_OPTIONS = TRACE_NAME_PREFIX + ":GetWatchOptions";
    private static final String GET_WATCH_OPTIONS_BATCH = TRACE_NAME_PREFIX + ":GetWatchOptionsBatch";

    private final PreferredRemoteDeviceResolver mPreferredRemoteDeviceResolver;
    private final SecondScreenConfig mSecondScreenConfig;
    private final RemoteDeviceRegistry mRemoteDeviceRegistry;

    /**
     * Null until setWatchOptionSelectedListener runs. The options created in this class capture it
     * at creation, so setting it later does not reach options already built.
     */
    private WatchOptionSelectedListener<Item> mSelectedListener;

    /**
     * Null until setItemRemotePlaybackHelper runs. Both getters check it before doing any work.
     */
    private ItemRemotePlaybackHelper mItemRemotePlaybackHelper;

    /**
     * Builds the default collaborators. The preferred-device resolver and the registry field both
     * come from RemoteDeviceRegistry.getRegistry(), so a key from one is looked up in the other.
     */
    @Inject
    public RemoteDeviceAwareWatchOptionGenerator(
            @Nonnull final TimecodeResolver timecodeResolver,
            @Nonnull final ClientDownloadManager clientDownloadManager) {
        this(timecodeResolver, clientDownloadManager, new AsinResolver(), new PreferredRemoteDeviceResolver(RemoteDeviceRegistry.getRegistry()), SecondScreenConfig.getInstance(), RemoteDeviceRegistry.getRegistry());
    }

    /**
     * Lets each collaborator be supplied directly. The superclass receives the timecode resolver,
     * download manager and ASIN resolver, and this class keeps the rest.
     */
    @VisibleForTesting
    RemoteDeviceAwareWatchOptionGenerator(@Nonnull final TimecodeResolver timecodeResolver,
                                          @Nonnull final ClientDownloadManager clientDownloadManager,
                                          @Nonnull final AsinResolver asinResolver,
                                          @Nonnull final PreferredRemoteDeviceResolver preferredRemoteDeviceResolver,
                                          @Nonnull final SecondScreenConfig secondScreenConfig,
                                          @Nonnull final RemoteDeviceRegistry remoteDeviceRegistry) {
        super(timecodeResolver, clientDownloadManager, asinResolver);

        mPreferredRemoteDeviceResolver = Preconditions.checkNotNull(preferredRemoteDeviceResolver, "preferredRemoteDeviceResolver must not be null");
        mSecondScreenConfig = Preconditions.checkNotNull(secondScreenConfig, "secondScreenConfig must not be null");
        mRemoteDeviceRegistry = Preconditions.checkNotNull(remoteDeviceRegistry, "remoteDeviceRegistry must not be null");
    }

    @Override
    public WatchOptions getWatchOptions(@Nonnull final Item item) {
        try {
            // The trace begins inside the try, so the finally block ends it even when the state
            // check below throws.
            Profiler.beginTrace(GET_WATCH_OPTIONS, 2);
            // Fails with IllegalStateException before the superclass does any work.
            Preconditions.checkState(mItemRemotePlaybackHelper != null, "setItemRemotePlaybackHelper must be called before calling this method.");

            final WatchOptions baseWatchOptions = super.getWatchOptions(item);
            return convertWatchOptionsIfNeccessary(baseWatchOptions, item);
        } finally {
            Profiler.endTrace(GET_WATCH_OPTIONS, 2);
        }
    }

    @Override
    public ImmutableList<WatchOptions> getWatchOptionsBatch(@Nonnull final ImmutableList<Item> items) {
        try {
            Profiler.beginTrace(GET_WATCH_OPTIONS_BATCH, 2);
            Preconditions.checkState(mItemRemotePlaybackHelper != null, "setItemRemotePlaybackHelper must be called before calling this method.");

            // The base batch is paired with the items by position. This assumes it has the same
            // order and length; a shorter list makes iterator.next() throw NoSuchElementException.
            final ImmutableList<WatchOptions> baseWatchOptionsBatch = super.getWatchOptionsBatch(items);
            final Iterator<WatchOptions> iterator = baseWatchOptionsBatch.iterator();

            final ImmutableList.Builder<WatchOptions> watchOptionsList = ImmutableList.builder();
            for (final Item item : items) {
                final WatchOptions baseWatchOptions = iterator.next();
                watchOptionsList.add(convertWatchOptionsIfNeccessary(baseWatchOptions, item));
            }

            return watchOptionsList.build();
        } finally {
            Profiler.endTrace(GET_WATCH_OPTIONS_BATCH, 2);
        }
    }

    @Override
    public void setWatchOptionSelectedListener(@Nonnull final WatchOptionSelectedListener<Item> selectedListener) {
        // Stored in both places: the superclass keeps its own copy, and this class needs the
        // listener for the options it creates.
        super.setWatchOptionSelectedListener(selectedListener);
        mSelectedListener = selectedListener;
    }

    public void setItemRemotePlaybackHelper(@Nonnull final ItemRemotePlaybackHelper itemRemotePlaybackHelper) {
        mItemRemotePlaybackHelper = Preconditions.checkNotNull(itemRemotePlaybackHelper);
    }

    private WatchOptions convertWatchOptionsIfNeccessary(@Nonnull final WatchOptions baseWatchOptions, @Nonnull final Item item) {
        // Returns the shared empty constant. Both helpers below reject empty input, so this check
        // must stay first.
        if (baseWatchOptions.isEmpty()) {
            return WatchOptions.NO_WATCH_OPTIONS;
        }

        // Remote playback takes precedence over fling: the whole base list is replaced, even when
        // a preferred device exists.
        if (mItemRemotePlaybackHelper.isItemPlayingRemotely(item)) {
            return createEnterCompanionModeWatchOptions(item, baseWatchOptions);
        }

        WatchOptions watchOptions = baseWatchOptions;

        if (mSecondScreenConfig.isOneTapFlingEnabled()) {
            // Add resume option for one tap fling.
            final RemoteDeviceKey remoteDeviceKey = mPreferredRemoteDeviceResolver.getPreferredActiveRemoteDevice();

            // A null key means there is no preferred active device, so the base options are
            // returned unchanged.
            if (null != remoteDeviceKey) {
                final RemoteDevice preferredDevice = mRemoteDeviceRegistry.getDeviceByDeviceKey(remoteDeviceKey);
                // A key returned by the resolver must map to a registered device; otherwise this
                // throws IllegalStateException.
                Preconditions.checkState(preferredDevice != null, "Preferred remote device key must map to a known device.");

                watchOptions = addRemoteDeviceWatchOption(baseWatchOptions, item, preferredDevice.getDeviceDetails());
            }
        }

        return watchOptions;
    }

    private WatchOptions addRemoteDeviceWatchOption(final WatchOptions baseWatchOptions,
                                                    final Item item,
                                                    final RemoteDeviceDetails remoteDeviceDetails) {
        // Callers already filter out empty options, and this check keeps the iterator.next() call
        // below from failing.
        Preconditions.checkArgument(!baseWatchOptions.isEmpty(), "Can't convert empty watch options.");

        final WatchOptions.Builder builder = WatchOptions.builder();
        final Iterator<IWatchOption> iterator = baseWatchOptions.iterator();
        // The first option is treated as the primary. For example, [Resume, StartOver] becomes
        // [Resume, RemoteDevice(Resume), StartOver].
        final IWatchOption primaryBaseWatchOption = iterator.next();
        builder.addWatchOption(primaryBaseWatchOption);

        // Remote device option goes right after the primary option.
        final IWatchOption remoteDeviceWatchOption = new RemoteDeviceWatchOption(primaryBaseWatchOption, item, mSelectedListener, remoteDeviceDetails);
        builder.addWatchOption(remoteDeviceWatchOption);

        while (iterator.hasNext()) {
            builder.addWatchOption(iterator.next());
        }

        return builder.build();
    }

    /*
     * Creates enter companion mode watch options for an item that is playing remotely.
     */
    private WatchOptions createEnterCompanionModeWatchOptions(@Nonnull final Item remotelyPlayingItem, @Nonnull final WatchOptions baseWatchOptions) {
        Preconditions.checkArgument(!baseWatchOptions.isEmpty(), "baseWatchOptions must not be empty");

        final WatchOptions.Builder builder = WatchOptions.builder();

        // Only the primary option's runtime and timecode carry over. Every other base option is
        // dropped, so the result holds exactly one option.
        final IWatchOption remoteDeviceAwareWatchOption = new JoinRemoteSessionOption(
                remotelyPlayingItem, baseWatchOptions.getPrimaryWatchOption(), mSelectedListener);

        builder.addWatchOption(remoteDeviceAwareWatchOption);
        return builder.build();
    }

    /**
     * Behaves like the wrapped primary option except for three things: it reports the remote
     * device's details, it routes selection to the stored listener, and it is enabled regardless
     * of the strict timecode flag.
     */
    private static class RemoteDeviceWatchOption extends WatchOptionWrapper {

        final Item mItem;
        final WatchOptionSelectedListener<Item> mSelectedListener;
        final RemoteDeviceDetails mRemoteDeviceDetails;

        RemoteDeviceWatchOption(@Nonnull final IWatchOption delegate,
                                @Nonnull final Item item,
                                @Nonnull final WatchOptionSelectedListener<Item> selectedListener,
                                @Nonnull final RemoteDeviceDetails remoteDeviceDetails) {
            super(delegate);

            mItem = Preconditions.checkNotNull(item, "item must not be null");
            mSelectedListener = Preconditions.checkNotNull(selectedListener, "selectedListener must not be null");
            mRemoteDeviceDetails = Preconditions.checkNotNull(remoteDeviceDetails, "remoteDeviceDetails must not be null");
        }

        @Override
        public RemoteDeviceDetails getRemoteDeviceDetails() {
            return mRemoteDeviceDetails;
        }

        @Override
        public void handleSelect(@Nonnull final Activity activity, @Nonnull final String refMarker) {
            // Passes this wrapper rather than the delegate, so the listener can read
            // getRemoteDeviceDetails() and act on the remote device.
            mSelectedListener.onWatchOptionSelected(activity, this, refMarker, mItem);
        }

        @Override
        public boolean isEnabled(final boolean strictTimecodeCheck) {
            // Always enabled.
            return true;
        }
    }

    /**
     * Typed ENTER_COMPANION_MODE, with runtime and timecode taken from the base option. All of its
     * fields are final, and it has no setters.
     */
    @Immutable
    private static class JoinRemoteSessionOption extends AbstractWatchOption {

        final Item mItem;
        final WatchOptionSelectedListener<Item> mSelectedListener;

        JoinRemoteSessionOption(@Nonnull final Item item,
                                @Nonnull final IWatchOption base,
                                @Nonnull final WatchOptionSelectedListener<Item> selectedListener) {
            super(WatchOptionType.ENTER_COMPANION_MODE, base.getRuntime(), base.getTimecode());
            mItem = Preconditions.checkNotNull(item);
            mSelectedListener = Preconditions.checkNotNull(selectedListener);
        }

        @Override
        public boolean isEnabled(final boolean strictTimecodeCheck) {
            // Always enabled.
            return true;
        }

        @Override
        public void handleSelect(@Nonnull final Activity activity, @Nonnull final String refMarker) {
            // Like the remote-device option, it hands itself and the stored item to the listener,
            // so the listener can tell this choice apart by its type.
            mSelectedListener.onWatchOptionSelected(activity, this, refMarker, mItem);
        }
    }
}
