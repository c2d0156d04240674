package com.amazon.avod.playbackclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.core.Item;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchIntent;
import com.amazon.avod.util.Constants;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builds and launches the playback activity.
 * <p>
 * The playback activity is started explicitly by class, either from an {@link Activity}
 * or from an application {@link Context}.
 */
public class PlaybackInitiator {
    /**
     * The playback Activity used by {@code PlaybackInitiator}.
     * <p>
     * The default is {@link BasicPlaybackActivity}.
     */
    private static Class<? extends BasePlaybackActivity> mPlaybackActivity = BasicPlaybackActivity.class;

    /**
     * Interface that provides the core functionality needed by this class.
     * <p>
     * Implementations wrap an {@link Activity} or an application {@link Context} and provide
     * the playback launching capabilities for each.
     */
    private interface PlaybackLauncher {
        /**
         * Forward playback result (PlaybackResult) to the parent {@link Activity}, if there is one.
         */
        void forwardResult();

        /**
         * Launch a playback activity, which will be running base on the type of the underlying context.
         *
         * @param intentExtras A {@link Bundle} that will be set as the extras for the Intent used.
         */
        void launch(@Nonnull Bundle intentExtras);
    }

    /**
     * Fixed at construction. It decides whether forwardResult() is allowed and whether launches
     * ask for a result.
     */
    private final PlaybackLauncher mPlaybackLauncher;

    /**
     * Never null or empty after construction, because the constructor checks it through
     * checkRefMarker.
     */
    private final String mRefMarker;

    /**
     * Whether playback is started as the delegate of app entry. The default is {@code false}.
     */
    private boolean mIsAppEntryDelegate = false;

    /**
     * Overrides the PlaybackActivity that will actually be used to play a video.
     *
     * @param playbackActivityClass The class of the activity to use for playback.
     */
    public static void overridePlaybackActivity(final Class<? extends BasePlaybackActivity> playbackActivityClass) {
        // This is static, so it affects every instance. The class is read when each Intent is
        // built, so launches that have not happened yet also use the new activity.
        Preconditions.checkNotNull(playbackActivityClass, "Cannot set PlaybackActivity class to null");
        mPlaybackActivity = playbackActivityClass;
    }

    /**
     * @deprecated Do not use this method.
     * @return The class of the activity used for playback.
     */
    @Deprecated
    public static Class<? extends BasePlaybackActivity> getPlaybackActivity() {
        return mPlaybackActivity;
    }

    /**
     * Create a new instance of PlaybackInitiator by passing in the current context you're
     * playing back from.
     *
     * @param view The view you're playing from.
     */
    @Nonnull
    public static PlaybackInitiator forView(@Nonnull final View view) {
        // The cast throws ClassCastException when the view's context is not an Activity itself,
        // for example a ContextWrapper around one.
        final Activity parentActivity = (Activity) view.getContext();
        // If the view gives a null or empty ref marker, the constructor throws
        // IllegalArgumentException.
        final String refMarker = RefMarkerUtils.getRefMarker(view);
        return forActivity(parentActivity, refMarker);
    }

    /**
     * Create a new instance of PlaybackInitiator by passing in the current context you're
     * playing back from.
     *
     * @param activity The activity you're playing from.
     */
    @Nonnull
    public static PlaybackInitiator forActivity(@Nonnull final Activity activity, @Nonnull final String refMarker) {
        // An activity-based launcher starts playback for a result unless forwardResult() is called
        // before launching.
        final PlaybackLauncher launcher = new PlaybackLauncherFromActivity(activity);
        return new PlaybackInitiator(launcher, refMarker);
    }

    /**
     * Create a new instance of PlaybackInitiator by passing in an application context to
     * play back from.
     *
     * @param applicationContext The application context to launch from.
     * @param refMarker A ref-marker value that will attach itself to any metrics that are emitted.
     */
    public static PlaybackInitiator forApplicationContext(@Nonnull final Context applicationContext, @Nonnull final String refMarker) {
        // The launcher constructor throws IllegalArgumentException unless this is the application
        // context itself.
        final PlaybackLauncher launcher = new PlaybackLauncherFromApplication(applicationContext);
        return new PlaybackInitiator(launcher, refMarker);
    }

    /**
     * Private constructor.
     */
    private PlaybackInitiator(@Nonnull final PlaybackLauncher playbackLauncher,
            @Nonnull final String refMarker) {
        mPlaybackLauncher = Preconditions.checkNotNull(playbackLauncher);
        this.mRefMarker = checkRefMarker(refMarker);
    }

    /**
     * Helper to validate refMarker.
     */
    private static String checkRefMarker(@Nonnull final String refMarker) {
        // Null and "" both fail here with IllegalArgumentException, not NullPointerException.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(refMarker), "no refmarker specified");
        return refMarker;
    }

    /**
     * After this method is called, any playback which is started from this PlaybackInitiator
     * instance will start the playback activity using {@link Activity#startActivity(Intent)}
     * with result forwarding as opposed to {@link Activity#startActivityForResult(Intent, int)}.
     */
    public PlaybackInitiator forwardResult() {
        // The flag lives on the launcher, so it applies to every later launch from this instance.
        // For an application-context initiator this throws UnsupportedOperationException.
        mPlaybackLauncher.forwardResult();
        return this;
    }

    /**
     * Marks a playback as delegate of app entry.
     */
    @Nonnull
    public PlaybackInitiator setIsAppEntryDelegate(final boolean isAppEntryDelegate) {
        // Read at launch time, so it affects every later startPlayback call on this instance.
        mIsAppEntryDelegate = isAppEntryDelegate;
        return this;
    }

    /**
     * Start the movie without an explicit start position.
     * @param item The category item to checkin to.
     */
    public void startPlayback(@Nonnull final Item item) {
        // -1 means no explicit start position and is passed through as the timecode.
        startPlayback(item, -1);
    }

    /**
     * Start the movie from the specified start position.
     *
     * @param item The category item to checkin to.
     * @param startPositionInMillis The milliseconds into the movie to start.
     */
    public void startPlayback(@Nonnull final Item item, final long startPositionInMillis) {
        Preconditions.checkNotNull(item);

        final VideoDispatchIntent dispatchIntent = newDispatchIntentBuilderFor(Constants.URLType.TYPE_CONTENT, startPositionInMillis)
                .setItem(item)
                .create();
        startPlayback(dispatchIntent);
    }

    /**
     * Start the movie from the specified start position.
     * @param asin The ASIN of the movie to play back.
     * @param startPositionInMillis The milliseconds into the movie to start.
     */
    public void startPlayback(@Nonnull final String asin, final long startPositionInMillis) {
        Preconditions.checkNotNull(asin);

        final VideoDispatchIntent dispatchIntent = newDispatchIntentBuilderFor(Constants.URLType.TYPE_CONTENT, startPositionInMillis)
                .setAsin(asin)
                .create();
        startPlayback(dispatchIntent);
    }

    /**
     * Start the movie without an explicit start position.
     *
     * @param asin The ASIN of the movie to play back.
     */
    public void startPlayback(@Nonnull final String asin) {
        startPlayback(asin, -1);
    }

    /**
     * Start the trailer for an item from the beginning.
     *
     * @param item The category item.
     */
    public void startTrailer(@Nonnull final Item item) {
        Preconditions.checkNotNull(item);

        // Trailers always start at 0, whatever position the item has.
        final VideoDispatchIntent dispatchIntent = newDispatchIntentBuilderFor(Constants.URLType.TYPE_PREVIEW, 0)
                .setItem(item)
                .create();
        startPlayback(dispatchIntent);
    }

    /**
     * Start the trailer from the beginning.
     * @param trailerAsin The ASIN of the movie trailer to play back.
     */
    public void startTrailer(@Nonnull final String trailerAsin) {
        Preconditions.checkNotNull(trailerAsin);

        final VideoDispatchIntent prevDispatchIntent = newDispatchIntentBuilderFor(Constants.URLType.TYPE_PREVIEW, 0)
                .setAsin(trailerAsin)
                .create();
        startPlayback(prevDispatchIntent);
    }

    /**
     * Start playback described by the given dispatch intent.
     * @param dispatchIntent The {@link VideoDispatchIntent} your client will be using to drive playback.
     */
    public void startPlayback(@Nonnull final VideoDispatchIntent dispatchIntent) {
        // The ref marker and the app-entry flag are read on each call, so changes made between
        // launches take effect.
        final Bundle intentExtras = createIntentExtras(dispatchIntent, mRefMarker, mIsAppEntryDelegate);
        mPlaybackLauncher.launch(intentExtras);
    }

    /**
     * Creates a new instance of {@link VideoDispatchIntent.Builder} for a {@link VideoDispatchIntent}
     * of the given {@link Constants.URLType} and Intent start time.
     *
     * @param urlType The {@link Constants.URLType} that the builder will create a {@link VideoDispatchIntent} for.
     * @param startPositionInMillis The milliseconds into the movie to start.
     * @return The Builder ready for use.
     */
    private VideoDispatchIntent.Builder newDispatchIntentBuilderFor(@Nonnull final Constants.URLType urlType, final long startPositionInMillis) {
        // A new Intent for each request keeps extras from one dispatch out of the next.
        return VideoDispatchIntent.Builder.newBuilderForIntent(new Intent())
                .setUrlType(urlType)
                .setTimecodeMillis(startPositionInMillis);
    }

    /**
     * Create the {@link Bundle} of extras that will be used when launching the playback activity.
     *
     * @param dispatchIntent The {@link VideoDispatchIntent} itself
     * @param refMarker The ref marker to track this playback
     * @return The {@link Bundle} of extras to use with the playback {@link Intent}.
     */
    @Nonnull
    private static Bundle createIntentExtras(@Nonnull final VideoDispatchIntent dispatchIntent, @Nullable final String refMarker, final boolean startAsAppEntryDelegate) {
        final Bundle extras = new Bundle();
        // Copied first, so the two puts below replace any "refMarker" or app-entry key already in
        // the dispatch bundle.
        extras.putAll(dispatchIntent.getIntentBundle());

        extras.putString("refMarker", refMarker);
        extras.putBoolean("com.amazon.avod.EXTRA_BOOLEAN_ACTIVITY_IS_APP_ENTRY_DELEGATE", startAsAppEntryDelegate);

        return extras;
    }

    /**
     * Starts the playback activity with the given extras.
     * @param context The Context the Activity will be created in
     * @param intentAction The action Intent will be set with
     * @param intentExtras The extras the Intent will be set with
     * @param flags The flags to use with the {@link Intent}
     */
    private static void startActivity(final @Nonnull Context context, final @Nonnull String intentAction,
            final @Nonnull Bundle intentExtras, final int flags) {
        // Uses whichever class mPlaybackActivity holds at this moment.
        final Intent intent = new Intent(context, mPlaybackActivity);
        intent.setAction(intentAction);
        intent.putExtras(intentExtras);
        // setFlags replaces any flags on the Intent rather than adding to them.
        intent.setFlags(flags);
        context.startActivity(intent);
    }

    /**
     * Starts the playback activity with the given extras.
     * @param context The Activity the Activity will be created in
     * @param intentAction The action Intent will be set with
     * @param intentExtras The extras the Intent will be set with
     * @param flags The flags to use with the {@link Intent}
     */
    private static void startActivityForResult(final @Nonnull Activity context, final @Nonnull String intentAction,
            final @Nonnull Bundle intentExtras, final int flags, final int requestCode) {
        final Intent intent = new Intent(context, mPlaybackActivity);
        intent.setAction(intentAction);
        intent.putExtras(intentExtras);
        intent.setFlags(flags);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts {@link BasePlaybackActivity} based on the actual {@link Activity} instance that is used
     * to create this launcher.
     */
    private static class PlaybackLauncherFromActivity implements PlaybackLauncher {
        /**
         * With CLEAR_TOP and SINGLE_TOP, an existing playback activity in the task is reused
         * through onNewIntent instead of a second copy being stacked.
         */
        private static final int FLAGS = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;

        /**
         * Android rejects FORWARD_RESULT when used with startActivityForResult, so this flag is
         * only used on the plain startActivity path.
         */
        private static final int FLAGS_FORWARD_RESULT = Intent.FLAG_ACTIVITY_FORWARD_RESULT;

        private final Activity mActivity;
        /**
         * Never reset. Once set, every later launch from this launcher forwards the result.
         */
        private boolean mForwardResult = false;

        /**
         * Construct a new instance of {@link PlaybackLauncherFromActivity}.
         *
         * @param activity The {@link Activity} to use
         */
        private PlaybackLauncherFromActivity(@Nonnull final Activity activity) {
            this.mActivity = Preconditions.checkNotNull(activity);
        }

        @Override
        public void forwardResult() {
            mForwardResult = true;
        }

        @Override
        public void launch(@Nonnull final Bundle intentExtras) {
            if (mForwardResult) {
                // The forwarding path sends only FORWARD_RESULT, without CLEAR_TOP or SINGLE_TOP.
                startActivity(mActivity, Intent.ACTION_VIEW, intentExtras, FLAGS_FORWARD_RESULT);
            } else {
                // Request code 0 is what the caller's onActivityResult will receive.
                startActivityForResult(mActivity, Intent.ACTION_VIEW, intentExtras, FLAGS, 0);
            }
        }
    }

    /**
     * Starts {@link BasePlaybackActivity} based on an available application-level
     * {@link Context} that is used to create this launcher.
     * <p>
     * Note the major difference between this and {@link PlaybackLauncherFromActivity} is that
     * this class cannot use {@link Activity#startActivityForResult(Intent, int)} nor can it forward
     * results since there is no listener or "caller" {@link Activity} available.
     */
    private static class PlaybackLauncherFromApplication implements PlaybackLauncher {
        /**
         * {@link PlaybackLauncherFromActivity#FLAGS} plus {@link Intent#FLAG_ACTIVITY_NEW_TASK},
         * since the activity is started from a non-Activity context.
         */
        private static final int FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;

        private final Context mContext;

        /**
         * Construct a new instance of {@link PlaybackLauncherFromApplication}.
         *
         * @param context The application {@link Context} to use
         */
        private PlaybackLauncherFromApplication(@Nonnull final Context context) {
            mContext = Preconditions.checkNotNull(context);
            // Identity comparison, so an Activity or any other wrapper context fails this check.
            Preconditions.checkArgument(mContext == mContext.getApplicationContext(),
                    "This launcher should only be used if an Activity-based context is not available.");
        }

        @Override
        public void forwardResult() {
            // Nothing can receive a result here, so this launcher refuses instead of ignoring the
            // request.
            throw new UnsupportedOperationException("Forwarding a result is not supported - there will be no-one listening.");

        }

        @Override
        public void launch(@Nonnull final Bundle intentExtras) {
            // Uses ACTION_MAIN, while the activity-based launcher uses ACTION_VIEW.
            startActivity(mContext, Intent.ACTION_MAIN, intentExtras, FLAGS);
        }
    }
}
