package com.amazon.avod.client.activity.offline;

import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnCreate;
import amazon.android.di.events.OnStop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.amazon.avod.client.dialog.UnifiedDialogsFactory;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.detailpage.DetailPageActivityLauncherBuilder;
import com.amazon.avod.detailpage.DetailPageContentFetcher;
import com.amazon.avod.playbackclient.PlaybackInitiator;
import com.amazon.avod.util.ActivityUtils;
import com.google.common.annotations.VisibleForTesting;

import javax.inject.Inject;

/**
 * A activity Feature that processes transitioning from the offline activity context to the
 * video library, detail page or playback.
 */
public class OfflineTransitionFeature {
    private Activity mActivity;
    private AlertDialog mNoWifiDialog;
    private final UnifiedDialogsFactory mUnifiedDialogsFactory;
    private final PlaybackInitiatorProvider mPlaybackInitiatorProvider;
    private final DetailPageContentFetcher mContentFetcher;

    /**
     * Wraps the static PlaybackInitiator.forActivity call so tests can pass a substitute through
     * the package-private constructor.
     */
    @VisibleForTesting
    public static class PlaybackInitiatorProvider {
        public PlaybackInitiator getPlaybackInitiator(final Activity activity, final String refTag) {
            return PlaybackInitiator.forActivity(activity, refTag);
        }
    }

    @Inject
    public OfflineTransitionFeature(final UnifiedDialogsFactory unifiedDialogsFactory) {
        // The injected path always builds a new provider and uses the shared
        // DetailPageContentFetcher instance.
        this(unifiedDialogsFactory, new PlaybackInitiatorProvider(), DetailPageContentFetcher.getInstance());
    }

    @VisibleForTesting
    OfflineTransitionFeature(final UnifiedDialogsFactory unifiedDialogsFactory,
                             final PlaybackInitiatorProvider provider,
                             final DetailPageContentFetcher contentFetcher) {
        mUnifiedDialogsFactory = unifiedDialogsFactory;
        mPlaybackInitiatorProvider  = provider;
        mContentFetcher = contentFetcher;
    }

    /**
     * Initializes this feature
     */
    @ListensTo(OnCreate.class)
    public void initialize(final OnCreate createEvent) {
        // Every transition method reads mActivity, so none of them may run before this OnCreate
        // handler. The one dialog created here is reused for the whole activity lifetime.
        mActivity = createEvent.getTargetActivity();
        mNoWifiDialog = mUnifiedDialogsFactory.createNoConnectionDialog(mActivity);
    }

    /**
     * Shows the no connection dialog; cancelling it redirects to the video library.
     */
    public void showNoWifiDialogAndProcessYVLTransition(final String refMarker) {
        // The null check comes first, so before OnCreate (or if no dialog was created) this
        // returns without touching mActivity. A dialog that is already showing is left alone.
        if ((mNoWifiDialog != null) && !mNoWifiDialog.isShowing() && !mActivity.isFinishing()) {
            mNoWifiDialog.setOnCancelListener(null);
            // The listener captures this call's refMarker; because the dialog is reused, each show
            // replaces the listener from the previous call.
            mNoWifiDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    processYVLTransitionAndFinish(refMarker);
                }
            });
            mNoWifiDialog.show();
        }
    }

    /**
     * Launches YVL
     * @param refMarker The refMarker to hit
     */
    public void processYVLTransitionAndFinish(final String refMarker) {
        ActivityUtils.redirectToYvlActivity(mActivity, refMarker, true);
    }

    /**
     * Launches Offline detail page
     * @param asin The asin of the item to redirect to
     * @param refMarker The refMarker to hit
     * @param contentType ContentType of the Detail Page
     */
    public void processOfflineDetailPageTransition(final String asin, final String refMarker, final ContentType contentType) {
        // Opens the detail page with the VIEW action. Unlike the other transitions, this one does
        // not finish the current activity.
        DetailPageActivityLauncherBuilder.newBuilder(mActivity, mContentFetcher)
                .withAsin(asin)
                .withRefMarker(refMarker)
                .withContentType(contentType)
                .withAction("android.intent.action.VIEW")
                .build()
                .launchActivity();
    }

    /**
     * Starts playback with the given refTag and finishes the activity
     * @param refTag The refTag to associate with playback
     * @param asin The asin of the item to be played
     */
    public void processPlaybackTransitionAndFinish(final String refTag, final String asin) {
        // The initiator is built from mActivity, so playback starts before the activity is
        // finished.
        mPlaybackInitiatorProvider.getPlaybackInitiator(mActivity, refTag).startPlayback(asin);
        mActivity.finish();
    }

    /**
     * Cleanup state at the end of the lifecycle of the Activity
     */
    @ListensTo(OnStop.class)
    public void cleanup(final OnStop stopEvent) {
        // Only dismisses; the dialog object is kept so a later call can show it again. Dismissing
        // does not fire the cancel listener, so stopping does not redirect to the video library.
        if (mNoWifiDialog != null && mNoWifiDialog.isShowing()) {
            mNoWifiDialog.dismiss();
        }
    }
}
