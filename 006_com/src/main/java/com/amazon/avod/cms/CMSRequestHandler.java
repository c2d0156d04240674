/*
 * Routes a launcher request for an ASIN either to playback or to the detail page. onCMSRequest
 * records the activity and treats the ASIN as a season if either the local history or the local
 * YVL client says so. Only non-season ASINs with a main or favorite tile type are played;
 * everything else opens the detail page, focused on the most recently active episode when history
 * has one. Playback goes ahead when online or when the title is downloaded, ready and unexpired.
 * Otherwise related ASINs are tried in order, and failing those a no-connection dialog is posted
 * that finishes the activity when it closes.
 */
package com.amazon.avod.cms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.amazon.avod.R;
import com.amazon.avod.client.activity.AppEntryPoint;
import com.amazon.avod.client.dialog.UnifiedDialogsFactory;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.detailpage.DetailPageActivityLauncherBuilder;
import com.amazon.avod.history.UserActivityHistoryReader;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.PlaybackRouter;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.yvl.LocalYVLClient;
import com.amazon.avod.util.yvl.YVLSyncServiceManager;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import javax.inject.Inject;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Business logic for handling a CMS-defined request to view, explore, or play content.
 */
class CMSRequestHandler {
    /**
     * Only these two execute types may start playback directly; any other type always opens the
     * detail page.
     */
    private static final ImmutableSet<CMSExecuteType> PLAYBACK_EXECUTE_TYPES =
            Sets.immutableEnumSet(CMSExecuteType.MAIN_TILE, CMSExecuteType.FAVORITE_TILE);

    private final Context mContext;
    private final DownloadManager mDownloadManager;
    private final UserActivityHistoryReader mUAHReader;
    private final DataConnection mDataConnection;
    private final PlaybackRouter mPlaybackRouter;
    private final LocalYVLClient mYvlClient;
    private final UnifiedDialogsFactory mDialogFactory;

    /**
     * Overwritten by every onCMSRequest call and read later by attemptPlayback for the dialog, so
     * it holds the activity of the most recent request.
     */
    private Activity mActivity;

    @Inject
    CMSRequestHandler(
            final Context context,
            final DownloadManager downloadManager,
            final DBOpenHelperFactory dbHelperFactory,
            final GetAsinDetailsServiceClient serviceClient,
            final YVLSyncServiceManager yvlSyncManager,
            final UnifiedDialogsFactory dialogFactory) {
        // Injected entry point: supplies NetworkConnectionManager.getInstance() as the data
        // connection for the chained constructors.
        this(context, downloadManager, dbHelperFactory,
                serviceClient, yvlSyncManager, dialogFactory,
                NetworkConnectionManager.getInstance());
    }

    private CMSRequestHandler(final Context context, final DownloadManager downloadManager,
            final DBOpenHelperFactory dbHelperFactory,
            final GetAsinDetailsServiceClient serviceClient,
            final YVLSyncServiceManager yvlSyncManager,
            final UnifiedDialogsFactory dialogFactory,
            final DataConnection dataConnection) {
        // The one DataConnection is shared by this handler's offline check and by the
        // PlaybackRouter, so both judge connectivity from the same source.
        this(context, downloadManager, new UserActivityHistoryReader(dbHelperFactory),
                dataConnection, new PlaybackRouter(dataConnection, serviceClient),
                new LocalYVLClient(context, yvlSyncManager),
                dialogFactory);
    }

    /**
     * Lets tests pass ready-made collaborators. Each is null-checked here, so a missing one fails
     * at construction rather than midway through a request.
     */
    @VisibleForTesting
    CMSRequestHandler(final Context context, final DownloadManager downloadManager,
            final UserActivityHistoryReader uahReader, final DataConnection dataConnection,
            final PlaybackRouter playbackRouter, final LocalYVLClient yvlClient,
            final UnifiedDialogsFactory dialogFactory) {
        mContext = checkNotNull(context);
        mDownloadManager = checkNotNull(downloadManager);
        mUAHReader = checkNotNull(uahReader);
        mDataConnection = checkNotNull(dataConnection);
        mPlaybackRouter = checkNotNull(playbackRouter);
        mYvlClient = checkNotNull(yvlClient);
        mDialogFactory = checkNotNull(dialogFactory);
    }

    /**
     * Processes the CMS-defined request via the path needed for the specific request type.
     *
     * @param activity the activity associated with the action.
     * @param cmsExecuteType the CMS-defined execute type for the request.
     * @param asin the id of the resource to view, explore, or play.
     */
    public void onCMSRequest(final Activity activity,
            final CMSExecuteType cmsExecuteType, final String asin) {
        mActivity = checkNotNull(activity);
        // History is asked first, and the YVL client only when history says no, because ||
        // short-circuits. For example, a season ASIN arriving as MAIN_TILE still goes to the
        // detail page, not to playback.
        final boolean isSeason = mUAHReader.isSeason(asin) ||
                mYvlClient.isSeason(asin);
        if (!isSeason && PLAYBACK_EXECUTE_TYPES.contains(cmsExecuteType)) {
            attemptPlayback(activity, asin);
        } else {
            // A null or empty result leaves the builder without an episode, so the detail page
            // opens on the ASIN itself.
            final String lastActiveEpisode = mUAHReader.getMostRecentActiveEpisodeAsin(asin);
            // The cast to AppEntryPoint throws ClassCastException if the activity does not
            // implement it. The flags start the page in a new or reset task and clear any
            // activities above an existing instance.
            final DetailPageActivityLauncherBuilder builder =
                    DetailPageActivityLauncherBuilder.newBuilder(mContext)
                            .withRefMarker(cmsExecuteType.getRefTag()).withAsin(asin)
                            .withLaunchType(cmsExecuteType.getActivityLaunchType())
                            .asAppEntryPointDelegateIfApplicable((AppEntryPoint) activity)
                            .withAction(Intent.ACTION_VIEW)
                            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            if (!Strings.isNullOrEmpty(lastActiveEpisode)) {
                builder.withEpisodeAsin(lastActiveEpisode);
            }

            builder.build().launchActivity();
        }
    }

    private void launchPlayback(final Activity activity,
            final String asin) {
        // Every playback started here carries the player-carousel ref marker, whatever the execute
        // type was.
        final String refMarker = mContext.getString(R.string.ref_player_carousel_launcher);
        mPlaybackRouter.startPlayback(activity, asin, refMarker);
    }

    private void launchNoConnectionDialog(final Activity activity) {
        // Posting lets this be reached from any thread, since the dialog is created and shown on
        // the UI thread.
        UIThreadUtils.postToUIThread(new LaunchNoConnectionDialog(mDialogFactory, activity));
    }

    private void attemptPlayback(final Activity activity,
            final String asin) {
        // Being online wins outright; download state is checked only when there is no data
        // connection. Example: offline, ASIN A not downloaded, related ASIN B downloaded and
        // unexpired, so B plays. If no related ASIN qualifies, the dialog appears.
        if (mDataConnection.hasDataConnection() || isPlayableOffline(asin)) {
            launchPlayback(activity, asin);
        } else {
            // Offline and asset is not playable - attempt to play a related asin.
            final Iterable<String> relatedAsins = mUAHReader.getRelatedAsins(asin);
            // Candidates are tried in the order the history reader returns them, and the first
            // playable one is used. An empty result falls straight through to the dialog.
            for (final String relatedAsin : relatedAsins) {
                if (isPlayableOffline(relatedAsin)) {
                    launchPlayback(activity, relatedAsin);
                    return;
                }
            }
            launchNoConnectionDialog(mActivity);
        }
    }

    /**
     * A null record, a download not yet ready to watch, or an expired download each yield false.
     */
    private boolean isPlayableOffline(final String asin) {
        final DownloadInfo downloadInfo = mDownloadManager.getDownloadInfo(asin);
        return downloadInfo != null
                && downloadInfo.isReadyToWatch()
                && !downloadInfo.isExpired();
    }

    /**
     * Static, so it holds only the factory and activity and no reference to the handler while
     * waiting on the UI thread.
     */
    private static final class LaunchNoConnectionDialog implements Runnable {

        private final UnifiedDialogsFactory mDialogFactory;
        private final Activity mActivity;

        LaunchNoConnectionDialog(final UnifiedDialogsFactory dialogFactory,
                final Activity activity) {
            mDialogFactory = dialogFactory;
            mActivity = activity;
        }

        @Override
        public void run() {
            final AlertDialog dialog = mDialogFactory.createNoConnectionDialog(mActivity);
            // Both listeners finish the activity, so it ends however the dialog closes. On Android
            // a cancel also dismisses the dialog, so finish can run twice.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialogInterface) {
                    mActivity.finish();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialogInterface) {
                    mActivity.finish();
                }
            });
            dialog.show();
        }
    }
}
