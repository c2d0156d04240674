package com.amazon.avod.secondscreen.client.controller;

import amazon.widget.NavigationPaneMenu;

import android.content.Context;

import com.amazon.avod.R;
import com.amazon.avod.client.controller.NavPaneConfigurator;
import com.amazon.avod.client.navigation.NavigationPaneItem;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.secondscreen.RemoteDevicePlaybackMonitor;
import com.amazon.avod.secondscreen.SecondScreenManager;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GetASINDetailsParamBuilder;
import com.amazon.avod.util.config.categories.LinkToCompanionModeAction;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

import org.apache.http.HttpException;

/**
 * Updates the nav pane drawer when remote devices start or stop playing content. The title of the nav pane item will be the name
 * of the content that is being played. The link action will be to send the customer to the companion mode screen for the device.
 */
public class SecondScreenNavPaneConfigurator implements NavPaneConfigurator {

    /**
     * Map of devices currently playing content.
     */
    private final Map<RemoteDeviceKey, Item> mDeviceToItemMap = Collections.synchronizedMap(
            new HashMap<RemoteDeviceKey, Item>());

    /**
     * Service client to retrieve item details.
     */
    private final GetAsinDetailsServiceClient mGetAsinDetailsServiceClient;

    /**
     * ExecutorService for blocking operations.
     */
    private final ExecutorService mExecutorService;

    /**
     * A context to use for resources.
     */
    private final Context mContext;

    /**
     * A weak reference to the DrawTrigger, in order to inform it to redraw. May be null until the DrawTrigger
     * is assigned through setDrawTrigger. Will be null if the weak reference gets GC'ed.
     */
    private WeakReference<DrawTrigger> mDrawTrigger;

    /**
     * The monitor object for RemoteDevicePlaybacks.
     */
    private final RemoteDevicePlaybackMonitor mRemoteDevicePlaybackMonitor;

    /**
     * Each callback only queues a task; the map changes later on the executor thread. Tasks run in
     * whatever order the executor gives them, and the public constructor supplies
     * SecondScreenManager's serial task executor.
     */
    private final RemoteDevicePlaybackMonitor.PlaybackListener mPlaybackListener = new RemoteDevicePlaybackMonitor.PlaybackListener() {
        @Override
        public void onRemotePlaybackActive(final RemoteDeviceDetails remoteDeviceDetails, final String asin) {
            mExecutorService.execute(new PlaybackStartedTask(asin, remoteDeviceDetails.getDeviceKey()));
        }

        @Override
        public void onRemotePlaybackInactive(final RemoteDeviceDetails remoteDeviceDetails, final String asin) {
            mExecutorService.execute(new PlaybackEndedTask(remoteDeviceDetails.getDeviceKey()));
        }

        // An unknown playback state is handled like inactive: the device's entry is removed.
        @Override
        public void onRemotePlaybackUnknown(final RemoteDeviceDetails remoteDeviceDetails, final String asin) {
            mExecutorService.execute(new PlaybackEndedTask(remoteDeviceDetails.getDeviceKey()));
        }
    };

    /**
     * Constructor.
     *
     * @param getAsinDetailsServiceClient Service client to retrieve item details.
     * @param remoteDevicePlaybackMonitor The remote device playback monitor to monitor for events.
     * @param executorService The {@link ExecutorService} to use for any background operations.
     * @param context The context used to get string resources.
     */
    @VisibleForTesting
    SecondScreenNavPaneConfigurator(@Nonnull final GetAsinDetailsServiceClient getAsinDetailsServiceClient,
                                        @Nonnull final RemoteDevicePlaybackMonitor remoteDevicePlaybackMonitor,
                                        @Nonnull final ExecutorService executorService,
                                        @Nonnull final Context context) {
        mGetAsinDetailsServiceClient = Preconditions.checkNotNull(getAsinDetailsServiceClient);
        mExecutorService = Preconditions.checkNotNull(executorService);
        mRemoteDevicePlaybackMonitor = Preconditions.checkNotNull(remoteDevicePlaybackMonitor);
        mContext = Preconditions.checkNotNull(context);

        // Sessions already playing are queued from a snapshot before the listener is registered.
        // This lets devices that started earlier appear without waiting for a new event.
        generateInitialState();

        mRemoteDevicePlaybackMonitor.registerPlaybackListener(mPlaybackListener);
    }

    /**
     * Constructor.
     *
     * @param getAsinDetailsServiceClient Service client to retrieve item details.
     * @param context The context used to get string resources.
     */
    public SecondScreenNavPaneConfigurator(@Nonnull final GetAsinDetailsServiceClient getAsinDetailsServiceClient,
                                           @Nonnull final Context context) {
        this(getAsinDetailsServiceClient, new RemoteDevicePlaybackMonitor(RemoteDeviceRegistry.getRegistry()),
             SecondScreenManager.getInstance().getSerialTaskExecutor(), context);
    }

    @Override
    public void configureMenu(@Nonnull final NavigationPaneMenu navMenu, @Nonnull final NavigationPaneItem navItem) {
        Preconditions.checkNotNull(navMenu);
        Preconditions.checkNotNull(navItem);

        // The lock spans both the isEmpty check and the iteration in addEntriesToNavMenu. A
        // synchronized map guards single calls only, and iterating its entry set requires holding
        // the map's own lock.
        synchronized (mDeviceToItemMap) {
            if (!mDeviceToItemMap.isEmpty()) {
                // The group header is added only when at least one device is playing; an empty map
                // adds nothing to the menu.
                navMenu.addItem(navItem.getTitle(), NavigationPaneMenu.MenuItemType.GROUP_HEADER);
                addEntriesToNavMenu(navMenu, navItem);
            }
        }
    }

    @Override
    public void destroy() {
        // Clearing the reference makes get return null, so tasks still queued after destroy find
        // no trigger and request no redraw.
        if (mDrawTrigger != null) {
            mDrawTrigger.clear();
        }
        mRemoteDevicePlaybackMonitor.unregisterPlaybackListener(mPlaybackListener);
        mRemoteDevicePlaybackMonitor.destroy();
    }

    @Override
    public void setDrawTrigger(@Nonnull final WeakReference<DrawTrigger> drawTrigger) {
        mDrawTrigger = Preconditions.checkNotNull(drawTrigger);
    }

    private void signalTrigger() {
        // The reference is null until setDrawTrigger is called; map changes before then only log a
        // warning.
        if (mDrawTrigger == null) {
            DLog.warn("WeakReference to draw trigger not set");
        } else {
            final DrawTrigger trigger = mDrawTrigger.get();
            // The referent may have been collected, or cleared by destroy.
            if (trigger != null) {
                trigger.signalDraw();
            }
        }
    }

    private void generateInitialState() {
        final Map<RemoteDeviceKey, String> playbackSessions = mRemoteDevicePlaybackMonitor.getAllRemotePlaybackSessions();
        for (final Map.Entry<RemoteDeviceKey, String> remoteDevicePlaybackSession : playbackSessions.entrySet()) {
            final RemoteDeviceKey deviceKey = remoteDevicePlaybackSession.getKey();
            final String asin = remoteDevicePlaybackSession.getValue();
            mExecutorService.execute(new PlaybackStartedTask(asin, deviceKey));
        }
    }

    private void addEntriesToNavMenu(@Nonnull final NavigationPaneMenu navMenu, @Nonnull final NavigationPaneItem navItem) {
        // configureMenu already holds this lock; Java monitors are reentrant, so taking it again
        // does not block.
        synchronized (mDeviceToItemMap) {
            final String id = navItem.getId();
            final String refTag = navItem.getRefTag();

            for (final Map.Entry<RemoteDeviceKey, Item> deviceToItem : mDeviceToItemMap.entrySet()) {
                final RemoteDeviceKey deviceKey = deviceToItem.getKey();
                final Item item = deviceToItem.getValue();
                // Every entry reuses the group item's ID and ref tag; only the title and link
                // action differ per device.
                final LinkToCompanionModeAction linkAction = new LinkToCompanionModeAction(deviceKey, item);

                final NavigationPaneItem.NavigationPaneItemBuilder navItemBuilder = new NavigationPaneItem.NavigationPaneItemBuilder();
                navItemBuilder.setId(id)
                    .setType(NavigationPaneItem.NavigationItemType.NORMAL)
                    .setTitle(item.getTitle())
                    .setRefTag(refTag)
                    .setLinkAction(linkAction);

                // The menu label comes from formatTitle, while the item data keeps the plain item
                // title.
                navMenu.addItem(formatTitle(item), NavigationPaneMenu.MenuItemType.NORMAL).setData(navItemBuilder.build());
            }
        }
    }

    private String formatTitle(@Nonnull final Item item) {
        final String title;

        if (ContentType.isEpisode(item.getContentType())) {
            // The string resource must take four arguments in this order: series title, season
            // number, episode number, episode title.
            title = mContext.getString(R.string.second_screen_episode_video_title, item.getSeriesTitle(), item.getSeasonNumber(),
                                       item.getEpisodeNumber(), item.getTitle());
        } else {
            title = item.getTitle();
        }

        return title;
    }

    /**
     * Task to be executed on the background thread to handle the event when playback on a remote device stops.
     */
    private class PlaybackEndedTask implements Runnable {
        final RemoteDeviceKey mRemoteDeviceKey;

        public PlaybackEndedTask(@Nonnull final RemoteDeviceKey remoteDeviceDetails) {
            mRemoteDeviceKey = remoteDeviceDetails;
        }

        @Override
        public void run() {
            // Removing a device that has no entry leaves the map unchanged but still requests a
            // redraw.
            mDeviceToItemMap.remove(mRemoteDeviceKey);

            UIThreadUtils.postToUIThread(new Runnable() {
                @Override
                public void run() {
                    signalTrigger();
                }
            });
        }
    }

    /**
     * Task to be executed on the background thread to handle the event when playback on a remote device starts.
     */
    private class PlaybackStartedTask implements Runnable {
        final String mAsin;
        final RemoteDeviceKey mRemoteDeviceKey;

        public PlaybackStartedTask(@Nonnull final String asin, @Nonnull final RemoteDeviceKey remoteDeviceKey) {
            mAsin = Preconditions.checkNotNull(asin);
            mRemoteDeviceKey = Preconditions.checkNotNull(remoteDeviceKey);
        }

        @Override
        public void run() {
            // Customer reviews and the IMDb URL are left out of the details request.
            final GetASINDetailsParamBuilder builderParams = GetASINDetailsParamBuilder.buildForAsin(mAsin)
                                                                           .setIncludeCustomerReviews(false).setIncludeImdbURL(false);
            try {
                final Item fullItem = mGetAsinDetailsServiceClient.getASINDetails(builderParams);
                // put replaces any earlier item for this device, so the map holds at most one
                // entry per device.
                mDeviceToItemMap.put(mRemoteDeviceKey, fullItem);
                // The redraw is posted to the UI thread because this task runs on the executor
                // thread.
                UIThreadUtils.postToUIThread(new Runnable() {
                    @Override
                    public void run() {
                        signalTrigger();
                    }
                });
            } catch (final AVODRemoteException avodEx) {
                // On either failure the map is not touched, so the device keeps its previous entry
                // or stays absent. Other exception types propagate to the executor.
                DLog.exception(avodEx);
            } catch (final HttpException httpEx) {
                DLog.exception(httpEx);
            }
        }
    }
}
