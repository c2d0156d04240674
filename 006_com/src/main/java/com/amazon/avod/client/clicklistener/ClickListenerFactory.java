/*
 * Builds the View.OnClickListener and View.OnLongClickListener objects the app attaches to views,
 * each closing over its inputs and doing its work, such as starting playback, opening a screen or
 * showing a dialog, only when clicked. Several builders wrap their listener in a connection-aware
 * listener from a single shared ConnectionAwareClickListenerFactory, and adult items are wrapped
 * in a black-curtain age check; the others return the bare listener. Most listeners read the ref
 * marker from the clicked view at click time and forward it to the next screen. Dependencies are
 * fixed at construction and shared by every listener the factory creates, including one
 * AsyncTaskExecutor handed to all watch-options listeners.
 */
package com.amazon.avod.client.clicklistener;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogOption;
import com.amazon.avod.client.dialog.DialogsFactory;
import com.amazon.avod.client.dialog.ItemLongClickMenuRefMarkerHolder;
import com.amazon.avod.client.dialog.UnifiedDialogsFactory;
import com.amazon.avod.client.dialog.WatchOptionsLongClickListener;
import com.amazon.avod.client.dialog.YVLDownloadDialogBuilderFactory;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.detailpage.DetailPageActivityLauncherBuilder;
import com.amazon.avod.detailpage.DetailPageContentFetcher;
import com.amazon.avod.device.IDeviceCapability;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.metrics.DcmCleanServiceMetricsCollector;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.perf.ActivityExtras;
import com.amazon.avod.perf.ActivityMarkers;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.PlaybackInitiator;
import com.amazon.avod.resume.LibraryItemBasedWatchOptionGenerator;
import com.amazon.avod.resume.WatchOptionGenerator;
import com.amazon.avod.secondscreen.client.clicklistener.CompanionModeOnClickListener;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.smartlist.SmartlistOptionsModel;
import com.amazon.avod.threading.AsyncTaskExecutor;
import com.amazon.avod.util.ActivityIntentBuilder;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.BlackCurtainTimer;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.compare.OrderBy;
import com.amazon.avod.watchlist.WatchlistActivityIntentBuilder;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory creating common click listeners for use in the app. These click listeners generally
 * encapsulate some side effects, like launching an activity.
 */
@Singleton
public class ClickListenerFactory {

    /**
     * Counter name recorded when a generic intent finds no activity to handle it;
     * METRICS_COLLECTOR_SOURCE is the source it is filed under.
     */
    private static final String GENERIC_INTENT_ERROR = "GenericIntentError";
    private static final String METRICS_COLLECTOR_SOURCE = "ClickListenerFactory";
    /**
     * One second expressed in milliseconds, which is the unit newCoolDownOnClickListener compares
     * against SystemClock.elapsedRealtime().
     */
    private static final long TRAILER_CLICK_LISTENER_COOL_DOWN = TimeUnit.SECONDS.toMillis(1);
    /**
     * Created once per factory and passed to every WatchOptionsLongClickListener, so those
     * listeners share a single executor.
     */
    private final AsyncTaskExecutor mAsyncTaskExecutor = new AsyncTaskExecutor();
    private final ConnectionAwareClickListenerFactory mConnectionAwareClickListenerFactory;
    private final DataConnection mDataConnection;
    private final UnifiedDialogsFactory mUnifiedDialogsFactory;
    private final DialogsFactory mDialogsFactory;
    private final AccountManager mAccountManager;
    private final ClientDownloadManager mDownloadManager;
    private final YVLDownloadDialogBuilderFactory mDownloadDialogBuilderFactory;
    private final DialogBuilderFactory mDialogBuilderFactory;
    private final GetAsinDetailsServiceClient mGetAsinDetailsServiceClient;
    private final BlackCurtainTimer mBlackCurtainTimer;
    private final IDeviceCapability mDeviceCapabilities;
    private final WatchOptionGenerator mWatchOptionGenerator;
    private final LibraryItemBasedWatchOptionGenerator mLibraryItemBasedWatchOptionGenerator;
    private final DcmCleanServiceMetricsCollector mMetricsCollector;
    private final PersonalVideosClickListenerFactory mPersonalVideosClickListenerFactory;
    private final DetailPageContentFetcher mContentFetcher;

    /**
     * Used for injection: it resolves the collaborators that are not injected, taking the account
     * manager from the Identity singleton, the content fetcher from its singleton and a new
     * metrics collector built on appContext, then delegates to the constructor below. appContext
     * is used only for that metrics collector.
     */
    @Inject
    public ClickListenerFactory(@Nonnull final Context appContext, @Nonnull final DataConnection dataConnection,
                                @Nonnull final UnifiedDialogsFactory unifiedDialogsFactory,
                                @Nonnull final DialogsFactory dialogsFactory,
                                @Nonnull final ClientDownloadManager downloadManager,
                                @Nonnull final YVLDownloadDialogBuilderFactory downloadDialogBuilderFactory,
                                @Nonnull final DialogBuilderFactory dialogBuilderFactory,
                                @Nonnull final GetAsinDetailsServiceClient getAsinDetailsServiceClient,
                                @Nonnull final BlackCurtainTimer blackCurtainTimer,
                                @Nonnull final IDeviceCapability deviceCapability,
                                @Nonnull final WatchOptionGenerator watchOptionGenerator,
                                @Nonnull final LibraryItemBasedWatchOptionGenerator libraryItemBasedWatchOptionGenerator,
                                @Nonnull final PersonalVideosClickListenerFactory personalVideosClickListener) {
        this(dataConnection, unifiedDialogsFactory, dialogsFactory,
                Identity.getInstance().getAccountManager(), downloadManager, downloadDialogBuilderFactory, dialogBuilderFactory,
                getAsinDetailsServiceClient, blackCurtainTimer, deviceCapability,
                watchOptionGenerator, libraryItemBasedWatchOptionGenerator,
                new DcmCleanServiceMetricsCollector(appContext), personalVideosClickListener,
                 DetailPageContentFetcher.getInstance());
    }

    /**
     * Takes every collaborator explicitly, so tests can supply substitutes for the account
     * manager, metrics collector and content fetcher that the injected constructor otherwise looks
     * up itself.
     */
    @VisibleForTesting
    ClickListenerFactory(@Nonnull final DataConnection dataConnection, @Nonnull final UnifiedDialogsFactory unifiedDialogsFactory,
            @Nonnull final DialogsFactory dialogsFactory, @Nonnull final AccountManager accountManager,
            @Nonnull final ClientDownloadManager downloadManager, @Nonnull final YVLDownloadDialogBuilderFactory downloadDialogBuilderFactory,
            @Nonnull final DialogBuilderFactory dialogBuilderFactory, @Nonnull final GetAsinDetailsServiceClient getAsinDetailsServiceClient,
            @Nonnull final BlackCurtainTimer blackCurtainTimer, @Nonnull final IDeviceCapability deviceCapability,
            @Nonnull final WatchOptionGenerator watchOptionGenerator,
            @Nonnull final LibraryItemBasedWatchOptionGenerator libraryItemBasedWatchOptionGenerator,
            @Nonnull final DcmCleanServiceMetricsCollector metricsCollector,
            @Nonnull final PersonalVideosClickListenerFactory personalVideosClickListener,
            @Nonnull final DetailPageContentFetcher contentFetcher) {

        // Built from the same data connection and dialogs factory stored below, so every
        // connection-aware wrapper this factory returns shares these two objects.
        mConnectionAwareClickListenerFactory = new ConnectionAwareClickListenerFactory(dataConnection, unifiedDialogsFactory);

        mDataConnection = dataConnection;
        mUnifiedDialogsFactory = unifiedDialogsFactory;
        mDialogsFactory = dialogsFactory;
        mAccountManager = accountManager;
        mDownloadManager = downloadManager;
        mDownloadDialogBuilderFactory = downloadDialogBuilderFactory;
        mDialogBuilderFactory = dialogBuilderFactory;
        mGetAsinDetailsServiceClient = getAsinDetailsServiceClient;
        mBlackCurtainTimer = blackCurtainTimer;
        mDeviceCapabilities = deviceCapability;
        mWatchOptionGenerator = watchOptionGenerator;
        mLibraryItemBasedWatchOptionGenerator = libraryItemBasedWatchOptionGenerator;
        mMetricsCollector = metricsCollector;
        mPersonalVideosClickListenerFactory = personalVideosClickListener;
        mContentFetcher = contentFetcher;
    }

    /**
     * Create a click listener that is aware of the device's network connection.
     *
     * @param onClickListener  ClickListener object on to call.
     * @return Returns a connection aware click listener.
     */
    public View.OnClickListener newConnectionAwareOnClickListener(
            final View.OnClickListener onClickListener) {

        return mConnectionAwareClickListenerFactory.create(onClickListener);
    }

    /**
     * @return an object that implements a {@link View.OnClickListener} interface which bounces the user to the
     * sign-in activity if needed.
     */
    @Nonnull
    public View.OnClickListener newLoginAwareOnClickListener(final View.OnClickListener onClickListener) {
        // A new wrapper is made on every call; the wrapped listener is passed through unchanged
        // along with the shared account manager.
        return new LoginAwareOnClickListener(onClickListener, mAccountManager);
    }

    /**
     * Constructs a connection aware {@link View.OnClickListener} that starts trailer playback for an item,
     * ignoring repeated clicks within a short cool down.
     */
     @Nonnull
    public View.OnClickListener newStartTrailerOnClickListener(final Item item) {
        // Innermost listener; clicks only reach it after passing the connection-aware wrapper and
        // then the cool down below.
        final View.OnClickListener playTrailerOnClickListener = new View.OnClickListener() {
            @SuppressClickstreamReason("Duplicate report.")
            @Override
            public void onClick(final View view) {
                // The profiler marker is triggered before playback is requested, so the measured
                // interval includes the whole start-up.
                Profiler.trigger(ActivityMarkers.START_ACTIVITY_INTENT, ActivityExtras.PLAYBACK);
                DLog.devf("Initiating trailer playback for %s", item);

                PlaybackInitiator.forView(view).startTrailer(item);
            }
        };

        // Wrapping order matters: the cool down sits inside the connection-aware listener, so a
        // click is first seen by the connection-aware listener and only then counted against the
        // one-second window.
        final View.OnClickListener cooldownOnClick = newCoolDownOnClickListener(playTrailerOnClickListener, TRAILER_CLICK_LISTENER_COOL_DOWN);
        return mConnectionAwareClickListenerFactory.create(cooldownOnClick);
    }

    /**
     * Constructs an instance of an {@link View.OnClickListener} that starts playback for an item.
     */
    public View.OnClickListener newStartPlaybackOnClickListener(@Nonnull final Item item) {
        // Returned without a connection-aware wrapper, unlike the trailer listener.
        return new View.OnClickListener() {
            @SuppressClickstreamReason("Duplicate report.")
            @Override
            public void onClick(final View view) {
                Profiler.trigger(ActivityMarkers.START_ACTIVITY_INTENT, ActivityExtras.PLAYBACK);
                DLog.devf("Initiating playback for %s", item);

                PlaybackInitiator.forView(view).startPlayback(item);
            }
        };
    }

    /**
     * Constructs an instance of an {@link View.OnClickListener} that starts playback for an asin.
     */
    public View.OnClickListener newStartPlaybackOnClickListener(@Nonnull final String asin) {
        return new View.OnClickListener() {
            @SuppressClickstreamReason("Duplicate report.")
            @Override
            public void onClick(final View view) {
                Profiler.trigger(ActivityMarkers.START_ACTIVITY_INTENT, ActivityExtras.PLAYBACK);
                DLog.devf("Initiating playback by asin: %s", asin);

                PlaybackInitiator.forView(view).startPlayback(asin);
            }
        };
    }

    /**
     * Drops clicks that arrive within coolDownInMilliSeconds of the last accepted click; every
     * returned listener keeps its own timestamp, so separate listeners do not throttle each other.
     */
    @Nonnull
    public View.OnClickListener newCoolDownOnClickListener(final View.OnClickListener onClickListener,
                                                             final long coolDownInMilliSeconds) {
        return new View.OnClickListener() {

            // -1 marks that no click has been accepted yet; a rejected click leaves it unchanged,
            // so the window is measured from the last accepted click, not the last attempt.
            private long mLastClicked = -1;

            @SuppressClickstreamReason("Duplicate report.")
            @Override
            public void onClick(final View view) {
                // With a 1000 ms cool down and a click accepted at 5000, a click at 5800 fails
                // because 5000 < 4800 is false, and one at 6001 passes because 5000 < 5001. The
                // mLastClicked < 0 test lets the first click through even when elapsedRealtime is
                // below the cool down: at 500 the second test would be -1 < -500, which is false.
                if (mLastClicked < 0 || mLastClicked < SystemClock.elapsedRealtime() - coolDownInMilliSeconds) {
                    mLastClicked = SystemClock.elapsedRealtime();
                    onClickListener.onClick(view);
                }
            }
        };
    }


    @Nonnull
    public View.OnClickListener newDisplayItemOptionsOnClickListener(@Nonnull final Item item,
                                                                       @Nonnull final OfflineTransitionFeature offlineTransitionFeature) {
        // Each click builds a fresh title model and long-click listener from the item captured
        // here, then fires it at once, so a tap shows the same options menu a long press would.
        return new View.OnClickListener() {

            @SuppressClickstreamReason("Duplicate report.")
            @Override
            public void onClick(final View view) {
                DLog.devf("Displaying asin options for %s.", item);
                final CoverArtTitleModel titleModel = CoverArtTitleModel.newBuilder()
                        .buildFromItem(item);

                // The view's context is cast to Activity, so this listener must only be attached
                // to views hosted directly in an activity or the cast throws ClassCastException.
                // Uses a fresh ref marker holder, the no-op age listener and, through the shorter
                // overload, no smartlist options and no extra dialog options.
                final View.OnLongClickListener licenseLongClickHandler =
                        newWatchOptionsLongClickListener(
                                (Activity) view.getContext(),
                                titleModel,
                                offlineTransitionFeature,
                                new ItemLongClickMenuRefMarkerHolder(),
                                BlackCurtainAgeVerificationListener.NULL_LISTENER);

                licenseLongClickHandler.onLongClick(view);
            }
        };
    }

    @Nonnull
    public View.OnClickListener newStartWatchlistOnClickListener(@Nullable final ContentType contentType) {
        final View.OnClickListener startWatchlistClickListener = new View.OnClickListener() {
            @SuppressClickstreamReason("Duplicate report.")
            @Override
            public void onClick(final View view) {
                // The ref marker is read from the clicked view at click time, not when the
                // listener is created.
                final String refTag = RefMarkerUtils.getRefMarker(view);

                final WatchlistActivityIntentBuilder intentBuilder = WatchlistActivityIntentBuilder.newBuilder(view.getContext())
                        .withRefMarker(refTag);

                // A null content type leaves the builder's content type unset rather than passing
                // null to it.
                if (contentType != null) {
                    intentBuilder.withContentType(contentType);
                }

                ActivityUtils.startWatchlistActivity(view.getContext(), intentBuilder.build());
            }
        };
        return mConnectionAwareClickListenerFactory.create(startWatchlistClickListener);
    }

    @Nonnull
    public View.OnClickListener newStartHomePageOnClickListener() {
        final View.OnClickListener startHomePageClickListener = new View.OnClickListener() {
            @SuppressClickstreamReason("Duplicate report.")
            @Override
            public void onClick(final View view) {
                final String refTag = RefMarkerUtils.getRefMarker(view);
                // The ref marker goes into the bundle under the "refMarker" key, the same key used
                // for the help, generic and YVL extras.
                final Bundle bundle = new Bundle();
                bundle.putString("refMarker", refTag);
                ActivityUtils.startHomeScreenActivity(view.getContext(), null, bundle, -1);
            }
        };

        return mConnectionAwareClickListenerFactory.create(startHomePageClickListener);
    }

    @Nonnull
    public View.OnClickListener newStartHelpPageOnClickListener() {
        final View.OnClickListener startHelpPageClickListener = new View.OnClickListener() {
            @SuppressClickstreamReason("Duplicate report.")
            @Override
            public void onClick(final View view) {
                final String refTag = RefMarkerUtils.getRefMarker(view);
                // The device capability decides which intent to open; it is built with the
                // application context but started from the view's context. The result is used
                // without a null check, so onHelpLinkClick must return a non-null intent.
                final Intent help = mDeviceCapabilities.onHelpLinkClick(view.getContext().getApplicationContext());
                help.putExtra("refMarker", refTag);
                view.getContext().startActivity(help);
            }
        };

        // Returned bare, with no connection-aware wrapper.
        return startHelpPageClickListener;
    }

    @Nonnull
    public View.OnClickListener newStartYvlOnClickListener(@Nullable final Boolean useCloudToggle,
                                                             @Nullable final ContentType contentType,
                                                             @Nullable final OrderBy orderBy) {

        final View.OnClickListener startYvlClickListener = new View.OnClickListener() {
            @SuppressClickstreamReason("Duplicate report.")
            @Override
            public void onClick(final View view) {
                final String refTag = RefMarkerUtils.getRefMarker(view);

                final Intent yvlIntent = ActivityIntentBuilder.newBuilder().withRefMarker(refTag).build();
                // Each argument is optional: a null leaves its extra out of the intent, and a
                // non-null content type or order is stored as a string, using name() and
                // toString() respectively.
                if (useCloudToggle != null) {
                    yvlIntent.putExtra("use_cloud", useCloudToggle);
                }
                if (contentType != null) {
                    yvlIntent.putExtra("yvl_filter_type", contentType.name());
                }
                if (orderBy != null) {
                    yvlIntent.putExtra("order_by", orderBy.toString());
                }
                ActivityUtils.startYvlActivity(view.getContext(), yvlIntent);
            }
        };

        return startYvlClickListener;
    }

    @Nonnull
    public View.OnClickListener newStartGenericIntentOnClickListener(@Nullable final String className,
                                                                       @Nullable final String action,
                                                                       @Nonnull final Bundle extras) {
        // The extras bundle is captured by reference and written to on every click, so the
        // caller's bundle gains the "refMarker" key and each click overwrites the previous value.
        return new View.OnClickListener() {
            @SuppressClickstreamReason("Duplicate report.")
            @Override
            public void onClick(final View view) {
                final String referrerMarker = RefMarkerUtils.getRefMarker(view);

                // Put the ref marker in the Intent's Bundle extras.
                extras.putString("refMarker", referrerMarker);
                try {
                    // An explicit class name wins; action is only used when className is null.
                    if (className != null) {
                        ActivityUtils.startActivityWithClassName(view.getContext(), className, extras, Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        ActivityUtils.startActivity(view.getContext(), null, action, extras, Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                } catch (final ActivityNotFoundException exception) {
                    mMetricsCollector.recordCounter(METRICS_COLLECTOR_SOURCE, GENERIC_INTENT_ERROR);
                    DLog.exceptionf(exception, "No Activity found to handle the %s action.",
                            action != null ? action : "unknown");
                }
            }
        };
    }

    @Nonnull
    public View.OnClickListener newLaunchDetailPageOnClickListener(@Nonnull final Item item) {
        Preconditions.checkNotNull(item, "Item must be non-null");

        // These values are taken from the item once, when the listener is built, so later changes
        // to the item do not affect the page it opens. An episode opens its season's page instead:
        // for an episode with asin E and season asin S, the page is for S with content type
        // SEASON, and E is passed as the episode asin.
        final boolean isEpisode = ContentType.isEpisode(item.getContentType());
        final ContentType contentType = isEpisode ? ContentType.SEASON : item.getContentType();
        final String asin = isEpisode ? item.getSeasonAsin() : item.getAsin();
        final String episodeAsin = isEpisode ? item.getAsin() : null;
        final String imageUrl = item.getImageUrl();

        View.OnClickListener listener = new View.OnClickListener() {

            @SuppressClickstreamReason("Duplicate report.")
            @Override
            public void onClick(final View view) {
                DLog.devf("Launching detail page for asin %s.", asin);

                final String refTag = RefMarkerUtils.getRefMarker(view);

                final DetailPageActivityLauncherBuilder detailPageLauncher =
                        DetailPageActivityLauncherBuilder.newBuilder(view.getContext(), mContentFetcher);

                detailPageLauncher.withAsin(asin)
                        .withCoverArtImageUrl(imageUrl)
                        .withRefMarker(refTag)
                        .withContentType(contentType);

                if (isEpisode) {
                    detailPageLauncher.withEpisodeAsin(episodeAsin);
                }

                detailPageLauncher.build().launchActivity();
            }
        };

        // Adult items are wrapped so the age check runs first; the same detail-page listener is
        // used whether verification succeeds or is bypassed.
        if (item.isAdultContent()) {
            listener = newBlackCurtainAwareOnClickListener(listener);
        }

        return listener;
    }

    @Nonnull
    public View.OnClickListener newLaunchDetailPageOnClickListener(final String asin) {
        // Sends only the asin and ref marker, with no content type or cover art, and uses the
        // shared content fetcher.
        return new View.OnClickListener() {

            @SuppressClickstreamReason("Duplicate report.")
            @Override
            public void onClick(final View view) {
                DLog.devf("Launching detail page for asin %s.", asin);

                final String refTag = RefMarkerUtils.getRefMarker(view);

                final DetailPageActivityLauncherBuilder detailPageLauncher =
                        DetailPageActivityLauncherBuilder.newBuilder(view.getContext(), mContentFetcher)
                                .withRefMarker(refTag)
                                .withAsin(asin);

                detailPageLauncher.build().launchActivity();
            }
        };
    }

    @Nonnull
    public View.OnClickListener newLaunchDetailPageOnClickListener(final String asin,
            final ContentType contentType, final String imageUrl) {
        return new View.OnClickListener() {

            @SuppressClickstreamReason("Duplicate report.")
            @Override
            public void onClick(final View view) {
                DLog.devf("Launching detail page for asin %s.", asin);

                final String refTag = RefMarkerUtils.getRefMarker(view);

                // Forward the cover art and content type information onto the detail screen.
                final DetailPageActivityLauncherBuilder detailPageLauncher =
                        DetailPageActivityLauncherBuilder.newBuilder(view.getContext())
                                .withRefMarker(refTag)
                                .withAsin(asin)
                                .withCoverArtImageUrl(imageUrl)
                                .withContentType(contentType);

                detailPageLauncher.build().launchActivity();
            }
        };
    }

     @Nonnull
     public View.OnClickListener newConnectionAndDownloadAwareOnClickListener(@Nonnull final View.OnClickListener onClickListener,
                                                                                @Nonnull final String vodAsin,
                                                                                @Nonnull final ContentType contentType) {
         // Bundles the factory's download manager, data connection and dialogs factory with the
         // caller's asin and content type; the wrapped listener is passed on unchanged.
         return new ConnectionAndDownloadAwareOnClickListener(onClickListener, mDownloadManager, mDataConnection,
                 mUnifiedDialogsFactory, vodAsin, contentType);
     }

    @Nonnull
    public View.OnClickListener newBlackCurtainAwareOnClickListener(@Nonnull final View.OnClickListener onVerified,
                                                                      @Nonnull final View.OnClickListener onVerificationBypassed) {
        // onVerified and onVerificationBypassed may be different listeners; both share the
        // factory's timer and dialogs factory.
        return new BlackCurtainAwareOnClickListener(onVerified, onVerificationBypassed, mBlackCurtainTimer, mDialogsFactory);
    }

    @Nonnull
    public View.OnClickListener newBlackCurtainAwareOnClickListener(@Nonnull final View.OnClickListener delegate) {
        // Uses one delegate for both outcomes, so the same action runs whether the age check is
        // passed or bypassed.
        return newBlackCurtainAwareOnClickListener(delegate, delegate);
    }

    /**
     * Creates a click listener that launches the activity specified by the supplied intent.
     * If you need the click listener to perform additional operations other than launching
     * the prescribed intent upon clicking, specify them with an OnClickListener in preparation
     * work prior to launching the intent.
     * </p>
     * <i>e.g.</i>
     * <code>
     * createStartActivityClickListener(new OnClickListener() {
     *   public void onClick(final View view) {
     *     Things I want to do prior to starting the activity in question.
     *     ...
     *   }) // Once onClick is done, it will launch the prescribed activity.
     * }
     * </code>
     *
     * @param preparationActions Any actions you wish to perform before launching the activity.  This can be null if you have no preparation activities
     * @param intent The intent which specifies the activity that gets launched.
     * @return The specified click listener.
     */
    @Nonnull
    public View.OnClickListener createStartActivityClickListener(@Nullable final View.OnClickListener preparationActions,
                                                                   @Nonnull final Intent intent) {
        // This is the only builder that wraps its listener with Clickstream.newOnClickListener;
        // the other listeners are marked with SuppressClickstreamReason instead.
        return Clickstream.newOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Preparation runs synchronously before the launch; if it throws, the activity is
                // not started. The same intent instance is started on every click.
                if (preparationActions != null) {
                    preparationActions.onClick(v);
                }

                v.getContext().startActivity(intent);
            }
        });
    }

    @Nonnull
    public View.OnLongClickListener newWatchOptionsLongClickListener(@Nonnull final Activity activity,
                                                                                @Nonnull final CoverArtTitleModel titleModel,
                                                                                @Nonnull final OfflineTransitionFeature offlineTransitionFeature,
                                                                                @Nonnull final ItemLongClickMenuRefMarkerHolder refMarkerHolder,
                                                                                @Nonnull  final BlackCurtainAgeVerificationListener ageVerificationListener) {
        // Shorter form that fills in no smartlist options and an empty list of extra dialog
        // options.
        return newWatchOptionsLongClickListener(activity, titleModel, offlineTransitionFeature, refMarkerHolder, ageVerificationListener, SmartlistOptionsModel.NO_SMARTLIST_OPTIONS, ImmutableList.<DialogOption>of());
    }

    @Nonnull
    public View.OnLongClickListener newWatchOptionsLongClickListener(@Nonnull final Activity activity,
                                                                                @Nonnull final CoverArtTitleModel titleModel,
                                                                                @Nonnull final OfflineTransitionFeature offlineTransitionFeature,
                                                                                @Nonnull final ItemLongClickMenuRefMarkerHolder refMarkerHolder,
                                                                                @Nonnull  final BlackCurtainAgeVerificationListener ageVerificationListener,
                                                                                @Nonnull  final SmartlistOptionsModel smartlistOptionsModel,
                                                                                @Nonnull  final ImmutableList<DialogOption> additionalOptions) throws NullPointerException {
        // Six of the arguments are checked here, so a null fails immediately with
        // NullPointerException when the listener is built rather than later when it is
        // long-clicked.
        Preconditions.checkNotNull(activity, "activity");
        Preconditions.checkNotNull(titleModel, "titleModel cannot be null");
        Preconditions.checkNotNull(offlineTransitionFeature, "offlineTransitionFeature");
        Preconditions.checkNotNull(refMarkerHolder, "refMarkerHolder");
        Preconditions.checkNotNull(ageVerificationListener, "ageVerificationListener cannot be null");
        Preconditions.checkNotNull(smartlistOptionsModel, "smartlistOptionsModel cannot be null");

        // Combines the factory's shared dialog factories, service client, data connection,
        // executor, download manager and watch-option generators with the caller's per-title
        // arguments.
        return new WatchOptionsLongClickListener(mDownloadDialogBuilderFactory, mDialogBuilderFactory,
                mUnifiedDialogsFactory, mGetAsinDetailsServiceClient, mDataConnection, mAsyncTaskExecutor,
                mDownloadManager, activity, titleModel, offlineTransitionFeature, refMarkerHolder,
                smartlistOptionsModel, ageVerificationListener, mWatchOptionGenerator, mLibraryItemBasedWatchOptionGenerator,
                additionalOptions);
    }

    @Nonnull
    public View.OnClickListener newBrowseGridOnClickListener(final CoverArtTitleModel data,
            final DataConnection dataConnection, final OfflineTransitionFeature offlineTransitionFeature) {
        // Uses the data connection passed in by the caller, not the factory's own.
        return new BrowseGridOnClickListener(data, dataConnection, offlineTransitionFeature);
    }

    public View.OnClickListener newStartPersonalVideosOnClickListener() {
        // Delegates to the injected personal-videos factory, which decides what the listener does.
        return mPersonalVideosClickListenerFactory.newStartPersonalVideosOnClickListener();
    }

    @Nonnull
    public View.OnClickListener newLaunchCompanionModeOnClickListener(@Nonnull final RemoteDeviceKey deviceKey, @Nonnull final Item item) {
        // Note that the constructor takes the item first and the device key second, the reverse of
        // this method's parameter order.
        return new CompanionModeOnClickListener(item, deviceKey);
    }
}
