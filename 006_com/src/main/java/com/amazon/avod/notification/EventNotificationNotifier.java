/*
 * Turns download status and progress callbacks into posted, updated or removed tray notifications,
 * one per asin. Each callback, icon-load event and tray delete intent becomes a ProfiledRunnable
 * on mExecutor; the injected constructor makes it a one-thread pool, so these tasks run one at a
 * time in submission order. A task records the asin's latest state in mAsinToLastStateMap and runs
 * the matching NotificationState handler from mNotificationMap. Handlers use
 * ActiveNotificationManager to track which asins have an in-progress notification, and
 * updateDownloadNotification to build and post the data. When an icon finishes loading, the last
 * recorded state's handler is run again so the notification is redrawn with it.
 */
package com.amazon.avod.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.download.ImageDownloadManager;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.media.download.IDownloadServiceCallback;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.provider.thumbnails.ThumbnailLoader;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.threading.ProfiledRunnable;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.DLog;
import com.amazon.sics.IFileIdentifier;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;
import javax.inject.Singleton;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Internal class to post and update event notifications for downloads.
 * Inform this class of changes in notification state and posting of notifications will be handled.
 *
 * {@link #onDownloadStatusChanged(String, DownloadStatus)}, {@link #onDownloadProgressChanged(String, float, long)}
 *
 * It determines if NotificationData exists for a given Asin, and will either update or create a new one as appropriate.
 */
@Singleton
@ThreadSafe
public class EventNotificationNotifier implements IDownloadServiceCallback {

    private final EventNotificationManager mEventNotificationManager;
    private final EventNotificationIconManager mEventNotificationIconManager;
    private final DownloadNotificationData.NotificationDataBuilder mNotificationDataBuilder;
    private final ActiveNotificationManager mActiveNotificationManager;
    private final ExecutorService mExecutor;
    private final ClientDownloadManager mClientDownloadManager;
    /**
     * Built by a field initializer, before the constructor body assigns the other fields. This
     * works because the handlers read those fields only when handle runs, not when they are
     * created.
     */
    private final ImmutableMap<DownloadNotificationState, NotificationState> mNotificationMap = buildNotificationStateMap();
    /**
     * A plain HashMap that is read and written only inside tasks on mExecutor. It never holds
     * STATUS_DOWNLOAD_DELETED, because updateNotification removes the entry for that state instead
     * of storing it.
     */
    private final Map<String, DownloadNotificationState> mAsinToLastStateMap = Maps.newHashMap();
    /**
     * Passed into every NotificationData build so that a late icon load triggers a redraw of that
     * asin's notification. A null asin cannot be matched to a notification, so it is only logged.
     */
    private final EventNotificationIconLoadedCallback mImageDownloadResponseListener = new EventNotificationIconLoadedCallback() {
        @Override
        public void onImageLoaded(final String asin, final IFileIdentifier fileIdentifier) {
            if(asin == null) {
                DLog.warn("Failed to update icon, asin was null");
            } else {
                postIconUpdateNotification(asin);
            }
        }
    };

    /**
     * Test entry point that takes the data builder and executor directly rather than creating
     * them.
     */
    @VisibleForTesting
    EventNotificationNotifier(final EventNotificationManager eventNotificationManager,
                              final EventNotificationIconManager eventNotificationIconManager,
                              final DownloadNotificationData.NotificationDataBuilder notificationDataBuilder,
                              final ActiveNotificationManager activeNotificationManager,
                              final ClientDownloadManager clientDownloadManager,
                              final ExecutorService executor) {
        mEventNotificationManager = checkNotNull(eventNotificationManager, "EventNotificationManager must not be null");
        mEventNotificationIconManager = checkNotNull(eventNotificationIconManager, "EventNotificationIconManager must not be null");
        mNotificationDataBuilder = checkNotNull(notificationDataBuilder, "NotificationDataBuilder must not be null");
        mActiveNotificationManager = checkNotNull(activeNotificationManager, "ActiveNotificationManager must not be null");
        mClientDownloadManager = checkNotNull(clientDownloadManager, "ClientDownloadManager must not be null");
        mExecutor = checkNotNull(executor, "Executor must not be null");
    }
    
    /**
     * Creates the managers and a one-thread expiring pool, then delegates through the private
     * constructor, which needs the icon manager instance to build the data builder.
     */
    @Inject
    public EventNotificationNotifier(final Context appContext, final ClientDownloadManager downloadManager, final ThumbnailLoader thumbnailLoader,
							         final ImageDownloadManager imageDownloadManager, final PlaceholderImageCache placeholderImageCache) {
    	this(appContext,
    		 new EventNotificationManager(appContext), 
             new EventNotificationIconManager(appContext, thumbnailLoader, imageDownloadManager, placeholderImageCache),
             new ActiveNotificationManager(),
             downloadManager,
             NamedExecutors.newExpiringFixedThreadPool(1, "EventNotificationNotifier", false));
    }
    
    private EventNotificationNotifier(final Context context,
                                      final EventNotificationManager eventNotificationManager,
                                      final EventNotificationIconManager eventNotificationIconManager,
                                      final ActiveNotificationManager activeNotificationManager,
                                      final ClientDownloadManager clientDownloadManager,
                                      final ExecutorService executor) {
        // The builder receives the same icon manager this class uses for recycleIcon, so icons are
        // created and recycled through one instance.
        this(eventNotificationManager, eventNotificationIconManager, new DownloadNotificationData.NotificationDataBuilder(eventNotificationIconManager, context), activeNotificationManager, clientDownloadManager, executor);
    }

    @Override
    public void onDownloadStatusChanged(final String asin, final DownloadStatus downloadStatus) {
        DLog.devf("downloadStatusChanged for asin: %s, status: %s", asin, downloadStatus);
        // The lookup runs on the caller's thread. A null result is caught only later, by
        // checkNotNull in updateNotification on the executor thread.
        final DownloadNotificationState downloadNotification = DownloadNotificationState.lookup(downloadStatus);
        postUpdateNotification(downloadNotification, asin);
    }

    @Override
    public void onDownloadProgressChanged(final String asin, final float progress, final long timeRemaining) {
        // Every progress tick queues a full STATUS_DOWNLOAD_UPDATE rebuild. The shown progress
        // comes from the ClientDownloadInfo read when the task runs, not from these arguments.
        postUpdateNotification(DownloadNotificationState.STATUS_DOWNLOAD_UPDATE, asin);
    }

    /**
     * Check intents sent from the notification tray to determine if it was sent by an event notification. If it was,
     * handle any actions it contains.
     *
     * @param intent Intent to check
     */
    public void handleIntentIfEventNotification(final Intent intent) {
        // Only intents carrying the boolean extra set to true count; a null intent or a missing
        // extra yields false.
        if(isEventNotificationIntent(intent)) {
            final String asin = ActivityUtils.extractAsinFromIntent(intent);
            final String action = intent.getAction();
            // Only DELETE_NOTIFICATION, compared by enum name, is acted on; any other action, or
            // an empty asin, is ignored.
            if(!TextUtils.isEmpty(asin) && !TextUtils.isEmpty(action) &&
                    action.equals(IntentAction.DELETE_NOTIFICATION.name())) {
                // Runs on mExecutor so that the delete is ordered after any status update already
                // queued for the same asin.
                Runnable runnable = new Runnable () {
                    @Override
                    public void run() {
                        deleteNotification(asin);
                        mEventNotificationIconManager.recycleIcon(asin);
                    }
                };
                mExecutor.execute(new ProfiledRunnable(runnable, Profiler.TraceLevel.INFO, TRACE_EVENT_NOTIFICATION_HANDLE_INTENT_ACTION_FORMAT, action));
            }
        }
    }

    private boolean isEventNotificationIntent(final Intent intent) {
        return (intent != null) ? intent.getBooleanExtra("com.amazon.avod.util.EventNotification", false) : false;
    }

    private void postIconUpdateNotification(final String asin) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // An asin with no recorded state, for example one that was deleted or completed,
                // is skipped, so a late icon cannot bring its notification back. Otherwise, with a
                // last state of UPDATE, the UPDATE handler reposts the notification, now with the
                // loaded icon.
                if(mAsinToLastStateMap.containsKey(asin)) {
                    final DownloadNotificationState downloadNotification = mAsinToLastStateMap.get(asin);
                    final NotificationState state = mNotificationMap.get(downloadNotification);
                    state.handle(asin);
                }
            }
        };
        mExecutor.execute(new ProfiledRunnable(runnable, Profiler.TraceLevel.INFO, TRACE_EVENT_NOTIFICATION_ICON_UPDATE));
    }

    private void postUpdateNotification(@Nonnull final DownloadNotificationState downloadNotificationStatus, final String asin){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                updateNotification(downloadNotificationStatus, asin);
            }
        };
        // The trace name is the format filled with the state, e.g.
        // "EventNotificationUpdate:STATUS_DOWNLOAD_START".
        mExecutor.execute(new ProfiledRunnable(runnable, Profiler.TraceLevel.INFO, TRACE_EVENT_NOTIFICATION_UPDATE_FORMAT, downloadNotificationStatus));
    }

    private void updateNotification(@Nonnull final DownloadNotificationState downloadNotificationStatus, final String asin) {
        checkNotNull(downloadNotificationStatus, "cannot update download notification to null status");
        DLog.devf("Updating notification for %s, status %s", asin, downloadNotificationStatus);
        final NotificationState state = mNotificationMap.get(downloadNotificationStatus);
        // The state is recorded before handle runs, so any deleteNotification call inside handle,
        // from COMPLETE or from moveToActive, also drops the entry just written.
        if(downloadNotificationStatus == DownloadNotificationState.STATUS_DOWNLOAD_DELETED) {
            mAsinToLastStateMap.remove(asin);
        } else {
            mAsinToLastStateMap.put(asin, downloadNotificationStatus);
        }
        // mNotificationMap holds a handler for each of the six states put in
        // buildNotificationStateMap.
        state.handle(asin);
    }

    /**
     * Clears all three records for the asin: last state, active membership and the posted
     * notification.
     */
    private void deleteNotification(final String asin) {
        mAsinToLastStateMap.remove(asin);
        mActiveNotificationManager.removeFromActiveNotifications(asin);
        mEventNotificationManager.deleteNotification(asin);
    }

    @VisibleForTesting
    EventNotificationIconLoadedCallback getImageDownloadResponseListener() {
        return mImageDownloadResponseListener;
    }

    /**
     * A posted notification for an asin that is not in the active set, such as a finished one
     * still in the tray, is deleted so the in-progress one is posted fresh. An asin that is
     * already active is updated in place.
     */
    private void moveToActive(final String asin) {
        if(mEventNotificationManager.notificationExistsForAsin(asin) && !mActiveNotificationManager.isActiveDownload(asin)) {
            deleteNotification(asin);
        }
        mActiveNotificationManager.addToActiveNotifications(asin);
    }

    private void updateDownloadNotification(final String asin, final DownloadNotificationState downloadNotification, final IntentAction intentAction, final boolean includeProgressBar) {
        // Download info is read when the task runs. If there is none, only an error is logged and
        // nothing is posted.
        final ClientDownloadInfo clientDownloadInfo = mClientDownloadManager.getDownloadInfo(asin);
        if (clientDownloadInfo == null) {
            DLog.errorf("Failed to update notification: No ClientDownloadInfo found for Asin[%s].", asin);
        } else {
            // Every caller in this class passes a non-null action, so the intent action is
            // NO_ACTION or DELETE_NOTIFICATION by name.
            final DownloadNotificationData notificationData = mNotificationDataBuilder.buildNotificationData(clientDownloadInfo, downloadNotification, (intentAction != null) ? intentAction.name() : null, includeProgressBar, mImageDownloadResponseListener);
            DLog.devf("Updating Notification Bar - DownloadNotification[%s], Asin[%s]", downloadNotification, asin);
            mEventNotificationManager.updateAndPostDownloadNotification(notificationData);
        }
    }

    private ImmutableMap<DownloadNotificationState, NotificationState> buildNotificationStateMap(){
        final ImmutableMap.Builder<DownloadNotificationState, NotificationState> map = new ImmutableMap.Builder<DownloadNotificationState, NotificationState>();
        // START and UPDATE behave the same: they mark the asin active and post a notification with
        // a progress bar.
        map.put(DownloadNotificationState.STATUS_DOWNLOAD_START, new NotificationState() {
            @Override
            public void handle(final String asin) {
                moveToActive(asin);
                updateDownloadNotification(asin, DownloadNotificationState.STATUS_DOWNLOAD_START, IntentAction.NO_ACTION, IN_PROGRESS);
            }
        });
        map.put(DownloadNotificationState.STATUS_DOWNLOAD_UPDATE, new NotificationState() {
            @Override
            public void handle(final String asin) {
                moveToActive(asin);
                updateDownloadNotification(asin, DownloadNotificationState.STATUS_DOWNLOAD_UPDATE, IntentAction.NO_ACTION, IN_PROGRESS);
            }
        });
        // FAIL keeps the notification active but drops the progress bar.
        map.put(DownloadNotificationState.STATUS_DOWNLOAD_FAIL, new NotificationState() {
            @Override
            public void handle(final String asin) {
                moveToActive(asin);
                updateDownloadNotification(asin, DownloadNotificationState.STATUS_DOWNLOAD_FAIL, IntentAction.NO_ACTION, !IN_PROGRESS);
            }
        });
        map.put(DownloadNotificationState.STATUS_DOWNLOAD_PAUSE, new NotificationState() {
            @Override
            public void handle(final String asin) {
                // A pause posts something only if the asin already has an active notification;
                // otherwise the call does nothing beyond recording the state.
                if(mActiveNotificationManager.isActiveDownload(asin)) {
                    updateDownloadNotification(asin, DownloadNotificationState.STATUS_DOWNLOAD_PAUSE, IntentAction.NO_ACTION, IN_PROGRESS);
                }
            }
        });
        map.put(DownloadNotificationState.STATUS_DOWNLOAD_DELETED, new NotificationState() {
            @Override
            public void handle(final String asin) {
                // The icon is recycled after the notification is gone, so no posted notification
                // still refers to it.
                deleteNotification(asin);
                mEventNotificationIconManager.recycleIcon(asin);
            }
        });
        map.put(DownloadNotificationState.STATUS_DOWNLOAD_COMPLETE, new NotificationState() {
            @Override
            public void handle(final String asin) {
                // The active notification is removed first, then a notification without a progress
                // bar is posted carrying the DELETE_NOTIFICATION action that
                // handleIntentIfEventNotification acts on. This deleteNotification also drops the
                // recorded COMPLETE state, so later icon loads for the asin are ignored.
                deleteNotification(asin);
                updateDownloadNotification(asin, DownloadNotificationState.STATUS_DOWNLOAD_COMPLETE, IntentAction.DELETE_NOTIFICATION, !IN_PROGRESS);
            }
        });
        return map.build();
    }

    /**
     * One handler per DownloadNotificationState; each handler runs on the executor thread.
     */
    private interface NotificationState {
        void handle(final String asin);
    }

    /**
     * Asins whose notification is currently in progress. moveToActive adds to the set, and
     * deleteNotification is the only code here that removes from it.
     */
    @VisibleForTesting
    static class ActiveNotificationManager {
        /**
         * Wrapped with synchronizedSet so that each single call is atomic, even though this class
         * calls it only from executor tasks.
         */
        private final Set<String> mActiveNotifications = Collections.synchronizedSet(new HashSet<String>());

        public void addToActiveNotifications(final String asin) {
            mActiveNotifications.add(asin);
        }

        public void removeFromActiveNotifications(final String asin) {
            mActiveNotifications.remove(asin);
        }

        public boolean isActiveDownload(final String asin) {
            return mActiveNotifications.contains(asin);
        }
    }

    /**
     * name() is the action string placed on the notification intent and matched in
     * handleIntentIfEventNotification.
     */
    public enum IntentAction {
        DELETE_NOTIFICATION,
        NO_ACTION;
    }

    /**
     * Passed as includeProgressBar; !IN_PROGRESS means the notification has no progress bar.
     */
    private static final boolean IN_PROGRESS = true;
    /**
     * Trace names for ProfiledRunnable; each %s is filled with the state or the intent action.
     */
    private static final String TRACE_EVENT_NOTIFICATION_UPDATE_FORMAT = "EventNotificationUpdate:%s";
    private static final String TRACE_EVENT_NOTIFICATION_ICON_UPDATE = "EventNotificationIconUpdate";
    private static final String TRACE_EVENT_NOTIFICATION_HANDLE_INTENT_ACTION_FORMAT = "EventNotificationIntentAction:%s";
}
