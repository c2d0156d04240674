/*
 * Routes a watch option picked on the detail page to one of three actions for the page's item. It
 * joins a remote session already playing the item, starts a new remote session on the option's
 * device, or plays on this device. The companion-mode option type is checked first, then whether
 * the option has remote device details, and local playback is the fallback. Before local playback,
 * the item's download offer is kept or removed, depending on whether the download manager has
 * download info for it.
 */
package com.amazon.avod.client.views.buttons;

import android.app.Activity;

import com.amazon.avod.core.Item;
import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.core.TitleOffers;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.messaging.metrics.perf.SecondScreenMetrics;
import com.amazon.avod.messaging.metrics.perf.SecondScreenProfiler;
import com.amazon.avod.messaging.util.RemoteDeviceDetailsHelper;
import com.amazon.avod.playbackclient.PlaybackInitiator;
import com.amazon.avod.resume.IWatchOption;
import com.amazon.avod.resume.WatchOptionSelectedListener;
import com.amazon.avod.resume.WatchOptionType;
import com.amazon.avod.secondscreen.CompanionModeLauncher;
import com.amazon.avod.secondscreen.util.ItemRemotePlaybackHelper;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Listener that watches for selected watch options on the detail page.
 */
public class DetailPageWatchOptionSelectedListener implements WatchOptionSelectedListener<Item> {

    private final ItemRemotePlaybackHelper mItemRemotePlaybackHelper;
    private final CompanionModeLauncher mCompanionModeLauncher;
    private final ClientDownloadManager mClientDownloadManager;

    public DetailPageWatchOptionSelectedListener(@Nonnull final ItemRemotePlaybackHelper itemRemotePlaybackHelper,
            @Nonnull final ClientDownloadManager clientDownloadManager) {
        // Builds its own CompanionModeLauncher; the package-private constructor below lets tests
        // supply one.
        this(itemRemotePlaybackHelper, new CompanionModeLauncher(), clientDownloadManager);
    }

    @VisibleForTesting
    DetailPageWatchOptionSelectedListener(@Nonnull final ItemRemotePlaybackHelper helper,
            @Nonnull final CompanionModeLauncher launcher,
            @Nonnull final ClientDownloadManager clientDownloadManager) {
        // Each dependency is required, and a null one fails here with a NullPointerException
        // carrying its label.
        mItemRemotePlaybackHelper = Preconditions.checkNotNull(helper, "helper");
        mCompanionModeLauncher = Preconditions.checkNotNull(launcher, "launcher");
        mClientDownloadManager = Preconditions.checkNotNull(clientDownloadManager,
                "downloadManager");
    }

    @Override
    public void onWatchOptionSelected(final @Nonnull Activity activity,
            final @Nonnull IWatchOption watchOption,
            final @Nonnull String refMarker,
            final @Nonnull Item item) {

        // The option type is checked first, so a companion-mode option never starts a new session,
        // even when it also carries remote device details.
        if (watchOption.getType() == WatchOptionType.ENTER_COMPANION_MODE) {
            // Join any existing remote sessions, if possible
            final RemoteDeviceKey targetDeviceKey = mItemRemotePlaybackHelper.getActiveDeviceKey(item);

            if (targetDeviceKey == null) {
                // No remote device is playing the item: report the failure and don't navigate.
                DLog.warnf("User hit \"Join Now\", but no remote device was found playing the requested item (%s).", item);
                // The failure is reported to the second-screen profiler under this device's own
                // key, and the method then returns without navigating.
                SecondScreenProfiler.onEvent(
                        SecondScreenMetrics.SecondScreenPerfEvent.JOIN_FAILED_NO_PLAYING_REMOTE_DEVICE,
                        SecondScreenMetrics.SecondScreenPerfEventType.FAILURE,
                        RemoteDeviceDetailsHelper.getDeviceKeyForSelf());

            } else {
                // Join existing session
                mCompanionModeLauncher.joinExistingSession(activity, targetDeviceKey, item, refMarker);
            }

        } else if (watchOption.getRemoteDeviceDetails() != null) {
            // Start new remote session
            mCompanionModeLauncher.startNewSession(activity,
                    watchOption.getRemoteDeviceDetails().getDeviceKey(),
                    item,
                    watchOption.getTimecode(),
                    refMarker);

        } else {
            // Play locally
            updateItemDownloadOfferForPlayback(item);
            // The download offer adjustment runs first so playback starts with the item's offers
            // as filtered there; playback begins at the option's timecode.
            PlaybackInitiator.forActivity(activity, refMarker).startPlayback(item, watchOption.getTimecode());
        }
    }

    /**
     * Keeps the download offer of the Item (item related to detail page) only if its content has download info
     * on this device, otherwise removes it.
     */
    private void updateItemDownloadOfferForPlayback(final Item item) {
        // Offers are changed in place on the item. With no download offer, or one without
        // ownership, they are left as they are. Otherwise the offer is set again when
        // getDownloadInfo knows its asin, and removed when it returns null.
        final TitleOffers titleOffers = item.getTitleOffers();
        final TitleOffer downloadOffer = titleOffers.getContentDownloadOffer();
        if (downloadOffer != null && downloadOffer.getItemOwnership() != null) {
            String downloadedAsin = downloadOffer.getItemOwnership().getAsin();
            if (mClientDownloadManager.getDownloadInfo(downloadedAsin) != null) {
                titleOffers.setContentDownloadOffer(downloadOffer);
            } else {
                titleOffers.removeContentDownloadOffer();
            }
        }
    }
}
