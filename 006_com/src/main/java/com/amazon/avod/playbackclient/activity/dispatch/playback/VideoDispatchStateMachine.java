/*
 * Drives a requested video from dispatch to playback, or to a dialog explaining why it cannot
 * play. Public calls other than getDispatchData post their work to mExecutor, a single thread when
 * built by the injecting constructor, so the current state and both flags are read and written
 * only inside those tasks. configure must come first: it loads data into the shared
 * VideoDispatchContext and chooses an initial state from the content restriction checks. execute
 * then gates on sign-in, WAN access and restriction rules before running the current state. Pin
 * and Prime sign-up results move the machine to a new state, which the next execute runs.
 */
package com.amazon.avod.playbackclient.activity.dispatch.playback;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.contentrestriction.ContentRestrictionConfig;
import com.amazon.avod.contentrestriction.FSKControls;
import com.amazon.avod.contentrestriction.InitialRestrictionStateFactory;
import com.amazon.avod.contentrestriction.ParentalControls;
import com.amazon.avod.contentrestriction.RestrictedActionType;
import com.amazon.avod.core.Item;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.perf.Marker;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.contentrestriction.impl.ContentGuardCoordinator;
import com.amazon.avod.playbackclient.activity.MobileVideoInfoActivityProvider;
import com.amazon.avod.playbackclient.activity.PlaybackDataConsumer;
import com.amazon.avod.playbackclient.creators.impl.PlaybackRefMarkers;
import com.amazon.avod.playbackclient.dialog.PlaybackDialogsFactory;
import com.amazon.avod.playbackclient.utils.PlaybackActivityUtils;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.Constants;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Validates that playback of a certain video is allowed and will either initiate
 * a video or show a reason as to why it cannot be played back.
 *
 * This class will do the following:
 *  <ol>
 *  <li>Launch a parental controls dialog if necessary</li>
 *  <li>Check wan permissions</li>
 *  <li>Launch the player</li>
 *  </ol>
 */
public class VideoDispatchStateMachine {
    public static final String LOGTAG = "VDSM";
    private final VideoDispatchStateFactory mDispatchStateFactory;
    private final VideoDispatchCancelExecutor mDispatchCancelActionExecutor;
    private final MobileVideoInfoActivityProvider mMobileVideoInfoActivityProvider;
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;
    private final DataConnection mDataConnection;
    private final UserConfig mUserConfig;
    private final VideoDispatchData.InternalFactory mVideoDispatchDataFactory;
    private final PlaybackDialogsFactory mDialogsFactory;
    private final ContentGuardCoordinator mContentGuardCoordinator;
    private final ExecutorService mExecutor;
    /**
     * Null until the first configure task runs, and execute treats null as unconfigured.
     */
    private VideoDispatchState mCurrentState = null;

    /** Stores the context of the playback request, includes the current data. Encapsulates state and shared resources */
    @Nonnull private final VideoDispatchContext mDispatchContext;
    /**
     * Set by every transition and cleared when execute takes the state. A repeated execute with no
     * new state therefore does nothing while the machine waits for a callback.
     */
    private boolean mStateSetToExecute = false;
    /**
     * Set when no single initial state exists, so that a successful parental pin leads to a
     * second, FSK pin entry. Cleared once that step is chosen.
     */
    private boolean mNeedFSKCheck = false;

    /** For testing purposes only. Machine should be constructed via dagger. */
    @VisibleForTesting
    VideoDispatchStateMachine(@Nonnull final VideoDispatchContext dispatchContext,
                              @Nonnull final VideoDispatchStateFactory dispatchStateFactory,
                              @Nonnull final VideoDispatchCancelExecutor dispatchCancelActionExecutor,
                              @Nonnull final DeviceCapabilityConfig deviceCapabilityConfig,
                              @Nonnull final MobileVideoInfoActivityProvider mobileVideoInfoActivityProvider,
                              @Nonnull final DataConnection dataConnection,
                              @Nonnull final UserConfig userConfig,
                              @Nonnull final ContentGuardCoordinator contentGuardCoordinator,
                              @Nonnull final VideoDispatchData.InternalFactory videoDispatchDataFactory,
                              @Nonnull final PlaybackDialogsFactory dialogsFactory,
                              @Nonnull final ExecutorService executor) {

        mDispatchContext = dispatchContext;
        mDispatchStateFactory = dispatchStateFactory;
        mDispatchCancelActionExecutor = dispatchCancelActionExecutor;
        mMobileVideoInfoActivityProvider = mobileVideoInfoActivityProvider;
        mDeviceCapabilityConfig = deviceCapabilityConfig;
        mDataConnection = dataConnection;
        mUserConfig = userConfig;
        mContentGuardCoordinator = contentGuardCoordinator;
        mVideoDispatchDataFactory = videoDispatchDataFactory;
        mDialogsFactory = dialogsFactory;
        mExecutor = executor;
    }

    /** Dagger constructor for dispatch state machine. */
    @Inject
    public VideoDispatchStateMachine(@Nonnull final VideoDispatchContext dispatchContext,
                                     @Nonnull final VideoDispatchStateFactory dispatchStateFactory,
                                     @Nonnull final MobileVideoInfoActivityProvider mobileVideoInfoActivityProvider,
                                     @Nonnull final Provider<ParentalControls> parentalControlsProvider,
                                     @Nonnull final Provider<FSKControls> fskControlsProvider,
                                     @Nonnull final Provider<GetAsinDetailsServiceClient> getAsinDetailsServiceClientProvider,
                                     @Nonnull final Context context) {

        // The three providers are each resolved once here to build the ContentGuardCoordinator.
        // Device capability, network and user config come from process-wide instances, and the
        // executor is a new named single-thread executor.
        this(dispatchContext,
             dispatchStateFactory,
             new VideoDispatchCancelExecutor(),
             DeviceCapabilityConfig.getInstance(),
             mobileVideoInfoActivityProvider,
             NetworkConnectionManager.getInstance(),
             UserConfig.getInstance(),
             new ContentGuardCoordinator(parentalControlsProvider.get(),
                                         fskControlsProvider.get(),
                                         getAsinDetailsServiceClientProvider.get()),
                                         new VideoDispatchData.InternalFactory(context),
                                         new PlaybackDialogsFactory(),
                                         NamedExecutors.newSingleThreadExecutor("VideoDispatchStateMachine"));
    }

    @Nonnull
    public VideoDispatchData getDispatchData() {
        // Reads the context directly on the caller's thread, not via the executor, so it can
        // return data that a still-queued configure task has not yet replaced.
        return mDispatchContext.getDispatchData();
    }

    private void reset() {
        DLog.logf("%s: reset from %s with context %s.", LOGTAG, mCurrentState, mDispatchContext);
        // Recomputes the initial state from the context's current data, which also refreshes item
        // permissions through getInitialState.
        setStateTo(getInitialState());
    }

    private void setStateTo(final VideoDispatchState newState) {
        // The null check comes before any cleanup, so a null state throws and leaves the old state
        // untouched.
        Preconditions.checkNotNull(newState, "Cannot set the machine state to null");

        // Cleanup the old state
        if (mCurrentState != null) {
            // The outgoing state is cleaned up before it is replaced. On the first transition
            // there is none, so this is skipped.
            mCurrentState.cleanup();
        }

        DLog.logf("%s: transition from %s to %s with context %s.", LOGTAG, mCurrentState, newState, mDispatchContext);
        mCurrentState = newState;
        // Marks the new state as pending, so the next execute task runs it.
        mStateSetToExecute = true;
    }

    /**
     * Set the data on the state machine. This is required before use.
     */
    public void configure(final VideoDispatchData data, final PlaybackRefMarkers playbackRefMarkers) {
        // Checked on the caller's thread, so null data fails at once rather than inside the
        // executor task. playbackRefMarkers is not checked.
        Preconditions.checkNotNull(data, "Unable to configure machine from data: null video dispatch data");

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Data is stored before a state is chosen, because getInitialState reads the item
                // and asin from this context.
                mDispatchContext.updateFromData(data);
                mDispatchContext.setPlaybackRefMarkers(playbackRefMarkers);

                // The default initial state
                final boolean isInitialPass = mCurrentState == null;
                // On the first pass the state factory receives the executor and an initial state
                // is set. On later calls, the data is still updated but the current state is kept
                // unless it asks to reset on a new intent.
                if (isInitialPass) {
                    mDispatchStateFactory.setExecutor(mExecutor);
                    setStateTo(getInitialState());
                } else if (mCurrentState.shouldResetOnNewIntent()) {
                    reset();
                }
            }
        });
    }

    private VideoDispatchState getInitialState() {
        // Before we evaluate restrictions for this initial state, we need to refresh the item with the updated
        // permission from ContentGuardCoordinator.
        final Optional<Item> optionalUpdatedItem = mContentGuardCoordinator.refreshPermissionsForItem(
                Optional.fromNullable(getDispatchData().getItem()), getDispatchData().getAsin());
        // Only when the coordinator returns an updated item is the context's data replaced with a
        // copy holding that item; otherwise the old data stays.
        if (optionalUpdatedItem.isPresent()) {
            final VideoDispatchData data = mVideoDispatchDataFactory.copyWithItem(getDispatchData(), optionalUpdatedItem.get());
            mDispatchContext.updateFromData(data);
        }

        InitialRestrictionStateFactory factory =
                new InitialRestrictionStateFactory(mContentGuardCoordinator, mDispatchStateFactory);

        VideoDispatchState initialState = factory.getSingularInitialState();
        // A null result means the restriction factory has no single starting state. Pin entry is
        // used instead, and the FSK flag makes handlePinResponse chain a second, FSK pin entry
        // after it.
        if(initialState == null) {
            mNeedFSKCheck = true;
            initialState = mDispatchStateFactory.newPinEntryState();
        }
        return initialState;
    }

    public void onActivityResult(final int requestCode, final int resultCode) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // Results are queued behind earlier configure and execute tasks. Any request code
                // other than the two handled here is ignored.
                if (requestCode == Constants.ActivityRequestCode.AUTHENTICATE_PARENTAL_CONTROL.getRequestCode()) {
                    handlePinResponse(resultCode);
                } else if (requestCode == Constants.ActivityRequestCode.PRIME_SIGN_UP.getRequestCode()) {
                    handlePrimeSignUpResponse();

                    // Trigger the "PRIME_SIGNUP_LAUNCH_TITLE" marker, to indicate the end of timer
                    Profiler.trigger(Marker.PRIME_SIGNUP_LAUNCH_TITLE);
                }
            }
        });
    }

    /**
     * Handles the callback from the Pin dialog.
     * In case the pin is not entered correctly, the machine moves to the pin entry failed state.
     *
     * @param resultCode RESULT_OK if the pin was entered correctly.
     */
    private void handlePinResponse(final int resultCode) {
        // Results are ignored unless the current state expects a pin, so a result arriving in any
        // other state changes nothing.
        if (mCurrentState.expectingPinEntry()) {
            if (resultCode == Activity.RESULT_OK) {
                // Example: with no single initial state the machine starts at pin entry with the
                // flag set. The first RESULT_OK clears the flag and sets FSK pin entry using the
                // playback pin length, and the second RESULT_OK sets try-play.
                if (mNeedFSKCheck) {
                    mNeedFSKCheck = false;
                    setStateTo(mDispatchStateFactory
                            .newFSKPinEntryState(mContentGuardCoordinator.getPinLength(RestrictedActionType.PLAYBACK)));
                } else {
                    setStateTo(mDispatchStateFactory.newTryPlayState());
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancellation and any unrecognised code both lead to the failed state; only the
                // unrecognised code is also logged as a warning.
                setStateTo(mDispatchStateFactory.newPinEntryFailedState());
            } else {
                // Just in case we receive an unknown returned code
                setStateTo(mDispatchStateFactory.newPinEntryFailedState());
                DLog.warn(LOGTAG, ": Received an unexpected Parental Controls response (will cancel video dispatch)");
            }
        }
    }

    private void handlePrimeSignUpResponse() {
        // Regardless of sign up success / failure / cancellation, we should proceed with the existing dispatch data.
        final VideoDispatchData data = mVideoDispatchDataFactory.copyIgnoringItem(getDispatchData());
        mDispatchContext.updateFromData(data);
        setStateTo(mDispatchStateFactory.newTryPlayState());
    }

    /**
     * Executes the current state of the machine. This may trigger dialogs, service calls, etc.
     */
    public void execute(final Activity activity, final PlaybackDataConsumer playbackDataConsumer) {
        // Checked on the caller's thread before queuing; an activity that starts finishing after
        // this point is not caught here.
        if (activity.isFinishing()) {
            DLog.log("Aborting VideoDispatchStateMachine. Activity was finished prior to calling execute.");
            return;
        }

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Null means the task queued by configure has not run.
                if (null == mCurrentState) {
                    // This means configure was not called.
                    DLog.error(LOGTAG, ": Not executing the machine; it is still in the uninitialized state " +
                            "[did you call initialize()]?");
                    return;
                }

                if (!mStateSetToExecute) {
                    DLog.log(LOGTAG, ": Not executing the machine; no new state was configured so we must be awaiting a callback.");
                    return;
                }
                // Cleared before the gates below. If a gate aborts, the state is used up, and a
                // later execute does nothing until another transition sets the flag again.
                mStateSetToExecute = false;

                // A null cached account ID is taken to mean no user is signed in.
                boolean isUserSignedIn = Identity.getInstance().getAccountManager().getLoggedInAccountIDFromCache() != null;
                if (!isUserSignedIn) {
                    // Dialogs are built on the UI thread, while this task returns at once and
                    // leaves cancellation to the dialog's action.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Show an error dialog, then cancel the dispatch
                            mDialogsFactory.createUnauthenticatedPlaybackDeniedDialog(activity,
                                    new DialogClickAction() {
                                @Override
                                public void executeAction(final DialogInterface dialog) {
                                    cancelVideoDispatch(activity);
                                }
                            }).show();
                        }
                    });
                    // Abort dispatch because the user is not logged in
                    return;
                }

                // When this returns true, the check has already posted its own dialog.
                boolean wanPlaybackBlocked = checkIfWanPlaybackIsBlocked(activity);
                if (wanPlaybackBlocked) {
                    // Abort dispatch.
                    return;
                }

                // The whole restriction block is skipped when config allows skipping the pin
                // challenge. Otherwise the first matching gate, in the order KFT FSK18, FSK
                // external setup, server block, viewing restriction, shows a dialog and aborts.
                if (!ContentRestrictionConfig.getInstance().canSkipPinChallenge()) {
                    // A downloaded copy exempts the title from the first three gates but not from
                    // the viewing restriction gate.
                    final boolean isDownloadedAndWatchable = mDispatchContext.getDownloadInfo().isPresent();
                    final boolean isKft = getDispatchData().getPlaybackProfile() == VideoDispatchData.PlaybackFeatureProfile.LIMITED;
                    final boolean isFSK18 = mContentGuardCoordinator.isFSK18Content(RestrictedActionType.PLAYBACK);
                    final boolean isFSK18EnabledInKft = ContentRestrictionConfig.getInstance().isFSK18StreamEnabledInKFT();

                    // Example: a streamed title (no download) on the LIMITED profile, rated FSK18
                    // for playback, with FSK18 streaming disabled in KFT by config, shows the
                    // unavailable dialog and stops.
                    if (!isDownloadedAndWatchable && isKft && isFSK18 && !isFSK18EnabledInKft) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mContentGuardCoordinator.showKFTStreamingFSKUnavailableDialog(activity, new DialogClickAction() {
                                    @Override
                                    public void executeAction(final DialogInterface dialog) {
                                        cancelVideoDispatch(activity);
                                    }
                                });
                            }
                        });
                        return;
                    }

                    final boolean isPlaybackBlockedFromFSK =
                            mContentGuardCoordinator.needsExternalSetup(RestrictedActionType.PLAYBACK) && !isDownloadedAndWatchable;
                    // Verification is asked for only when FSK needs external setup and also
                    // differs from the parental settings.
                    if (isPlaybackBlockedFromFSK && mContentGuardCoordinator.isParentalDifferentFromFSK()) {
                        // FSK needs external setup and differs from the parental controls, so ask for verification.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mContentGuardCoordinator.showVerificationDialog(activity, RestrictedActionType.PLAYBACK, new DialogClickAction() {
                                    @Override
                                    public void executeAction(final DialogInterface dialog) {
                                        cancelVideoDispatch(activity);
                                    }
                                });
                            }
                        });
                        return;
                    }

                    final boolean isPlaybackBlockedFromOtherRestriction =
                            mContentGuardCoordinator.isServerBlocked(RestrictedActionType.PLAYBACK) && !isDownloadedAndWatchable;
                    if (isPlaybackBlockedFromOtherRestriction) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mContentGuardCoordinator.showUnavailableDialog(activity, new DialogClickAction() {
                                    @Override
                                    public void executeAction(final DialogInterface dialog) {
                                        cancelVideoDispatch(activity);
                                    }
                                });
                            }
                        });
                        return;
                    }

                    final boolean isPlaybackBlockedFromViewingRestriction =
                            mContentGuardCoordinator.isItemViewingRestrictionBlocked(RestrictedActionType.PLAYBACK);
                    // A viewing-restricted item blocks only if the device does not allow viewing
                    // restricted content.
                    if (isPlaybackBlockedFromViewingRestriction && !mContentGuardCoordinator.deviceAllowsViewingRestrictedContent()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mContentGuardCoordinator.showViewingRestrictedDialog(activity,
                                        new DialogClickAction() {
                                    @Override
                                    public void executeAction(final DialogInterface dialog) {
                                        cancelVideoDispatch(activity);
                                    }
                                });
                            }
                        });
                        return;
                    }
                }

                // The state gets the cancel executor, shared context and data consumer on every
                // run, before execute, since the consumer passed in may change between calls.
                mCurrentState.setCancelActionExecutor(mDispatchCancelActionExecutor);
                mCurrentState.setContext(mDispatchContext);
                mCurrentState.setPlaybackDataConsumer(playbackDataConsumer);
                mCurrentState.execute(activity);
            }
        });
    }

    /**
     * Call on onStop() of an activity.
     * This cleans up the current state, but the machine still remembers its state.
     */
    public void onActivityStop() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mCurrentState != null) {
                    // The state is cleaned up but stays current. The pending flag is not touched,
                    // so a later execute reruns it only if it had not yet been run.
                    mCurrentState.cleanup();
                }
            }
        });
    }

    /**
     * Cleans up the current state and shuts down the executor when the activity is destroyed.
     */
    public void onActivityDestroy() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mCurrentState != null) {
                    // Cleanup any specific state logic (need this to have time to complete before we shutdown so it's
                    // in the action queue ahead of the shutdown
                    mCurrentState.cleanup();
                }
                // Shutdown runs in the same task, after cleanup, so tasks queued earlier still
                // finish. Tasks submitted afterwards are rejected by the executor.
                mExecutor.shutdown();
            }
        });
    }

    /**
     * Checks to see if WAN playback is blocked for any reason.
     *
     * @return true if WAN playback is blocked, otherwise false
     */
    private boolean checkIfWanPlaybackIsBlocked(final Activity activity) {
        // No WAN connection, or a downloaded copy, means WAN rules do not apply. Otherwise device
        // capability is checked before the user's mobile video setting.
        if (!mDataConnection.hasWANConnection() || mDispatchContext.getDownloadInfo().isPresent()) {
            return false;
        }

        // Check whether the device supports streaming over WAN
        if (!mDeviceCapabilityConfig.supportsWANStreaming()) {
            showNoWifiConnectionStreamingDialog(activity);
            return true;
        }

        // Check if mobile data is enabled for the user and display
        // dialog explaining how to enable it
        if (!mUserConfig.isMobileVideoEnabled()) {
            showMobileVideoNotEnabledDialog(activity);
            return true;
        }

        return false;
    }


    /**
     * Shows a dialog which tells the user that a wifi connection is required to stream content
     * and gives them the option to open the wifi settings.
     */
    private void showNoWifiConnectionStreamingDialog(final Activity activity) {
        // Both buttons cancel the dispatch; accept first opens the Wi-Fi settings.
        final DialogClickAction acceptAction = new DialogClickAction() {
            @Override
            public void executeAction(final DialogInterface dialog) {
                PlaybackActivityUtils.startWifiSettingsActivity(activity);
                cancelVideoDispatch(activity);
            }
        };
        final DialogClickAction cancelAction = new DialogClickAction() {
            @Override
            public void executeAction(final DialogInterface dialog) {
                cancelVideoDispatch(activity);
            }
        };

        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                // If the activity is no longer in the foreground, no dialog is shown, so neither
                // cancel action runs.
                if (PlaybackActivityUtils.isActivityInForeground(activity)) {
                    mDialogsFactory.createNoWifiConnectionStreamingDialog(activity, acceptAction, cancelAction).show();
                }
            }
        });

    }

    /**
     * Shows a dialog which informs the user that mobile video is not enabled
     * and gives them instructions on how to turn on mobile video.
     */
    private void showMobileVideoNotEnabledDialog(final Activity activity) {
        final DialogClickAction dismissAction = new DialogClickAction() {
            @Override
            public void executeAction(final DialogInterface dialog) {
                // Cancel the video dispatch
                cancelVideoDispatch(activity);
            }
        };

        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                if (PlaybackActivityUtils.isActivityInForeground(activity)) {
                    // The dialog is given the mobile settings and WAN learn-more activities from
                    // the provider, so the user can open them from it.
                    mDialogsFactory.createMobileVideoNotEnabledDialog(activity, dismissAction,
                            mMobileVideoInfoActivityProvider.getMobileSettingsActivity(),
                            mMobileVideoInfoActivityProvider.getWANLearnMoreActivity()).show();
                }
            }
        });
    }

    /**
     * Executes the cancel action for the video dispatch from the given activity.
     */
    private void cancelVideoDispatch(final Activity fromActivity) {
        // Every dialog's dismiss path ends here, passing the shared context and the activity to
        // the cancel executor.
        mDispatchCancelActionExecutor.executeAction(mDispatchContext, fromActivity);
    }
}
