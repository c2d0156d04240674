package com.amazon.avod.secondscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchIntent;
import com.amazon.avod.secondscreen.activity.CompanionModeActivity;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helper for working with {@link Intent} in the context of Second Screen.
 */
public class SecondScreenIntentHelper {
    
    /**
     * Get an {@link Intent} to launch companion mode for an asin.
     * 
     * @param context Mandatory {@link Context}.
     * @param asin Mandatory asin for playback.
     * @param resumeTime Milliseconds to begin the playback at.
     * @param deviceKey Mandatory {@link RemoteDeviceKey} that represents the device on which playback should occur.
     * @param refMarker Mandatory String for ref marker of playback.
     * @param launchContext Mandatory {@link SecondScreenLaunchContext} that contains the user watch 
     *            session ID and the launch mode.
     * 
     * @return An Intent for companion mode.
     */
    @Nonnull
    public static Intent getIntentToLaunchCompanionMode(@Nonnull final Context context, 
            @Nonnull final String asin, final long resumeTime,
            @Nonnull final RemoteDeviceKey deviceKey, @Nonnull final String refMarker, 
            @Nonnull final SecondScreenLaunchContext launchContext) {
        // Zero is accepted as a resume time; a negative value throws IllegalArgumentException
        // before any Intent is built.
        Preconditions.checkNotNull(context, "context");
        Preconditions.checkNotNull(asin, "asin must not be null");
        Preconditions.checkArgument(resumeTime >= 0, "resumeTime must be >= 0");
        Preconditions.checkNotNull(deviceKey, "deviceKey");
        Preconditions.checkNotNull(launchContext, "launchContext");
        
        // This is an explicit Intent aimed at CompanionModeActivity, so no action is needed to
        // resolve it.
        final Intent companionModeIntent = new Intent(context, CompanionModeActivity.class);
        
        // The companion extras go in first. The dispatch bundle is merged at the putExtras call
        // below, so on a shared key the dispatch value wins.
        configureIntentToLaunchCompanionMode(companionModeIntent, deviceKey, launchContext);
        
        // Add dispatch data
        
        // When no Watch Session ID is available, no Watch Session key is attached to the Intent.
        VideoDispatchIntent.Builder builder = 
                VideoDispatchIntent.Builder.newBuilderForIntent(companionModeIntent);
        // The session id field is final, so both reads return the same value.
        if (launchContext.getUserWatchSessionId() != null) {
            builder = builder.setUserWatchSessionId(launchContext.getUserWatchSessionId());
        }
        final VideoDispatchIntent videoDispatchIntent = builder.setAsin(asin)
            .setTimecodeMillis(resumeTime)
            .setRefMarker(refMarker)
            .create();
        
        // Merges the dispatch values (asin, timecode, ref marker, optional session id) into the
        // Intent that starts the activity.
        companionModeIntent.putExtras(videoDispatchIntent.getIntentBundle());
        
        return companionModeIntent;
    }
    
    /**
     * Get an {@link Intent} to launch companion mode for an item.
     * 
     * @param context Mandatory {@link Context}.
     * @param item Mandatory {@link Item} for playback.
     * @param resumeTime Milliseconds to begin the playback at.
     * @param deviceKey Mandatory {@link RemoteDeviceKey} that represents the device on which playback should occur.
     * @param refMarker Mandatory String for ref marker of playback.
     * @param launchContext Mandatory {@link SecondScreenLaunchContext} that contains the user watch 
     *            session ID and the launch mode.
     * 
     * @return An Intent for companion mode.
     */
    @Nonnull
    public static Intent getIntentToLaunchCompanionMode(@Nonnull final Context context, 
            @Nonnull final Item item, final long resumeTime,
            @Nonnull final RemoteDeviceKey deviceKey, @Nonnull final String refMarker,
            @Nonnull final SecondScreenLaunchContext launchContext) {
        Preconditions.checkNotNull(context, "context");
        Preconditions.checkNotNull(item, "item");
        Preconditions.checkArgument(resumeTime >= 0, "resumeTime must be >= 0");
        Preconditions.checkNotNull(deviceKey, "deviceKey");
        // A null ref marker fails here with NullPointerException.
        Preconditions.checkNotNull(refMarker, "refMarker cannot be null");
        Preconditions.checkNotNull(launchContext, "launchContext");
        
        final Intent companionModeIntent = new Intent(context, CompanionModeActivity.class);
        
        configureIntentToLaunchCompanionMode(companionModeIntent, deviceKey, launchContext);
        
        // Add dispatch data 
        
        // When no Watch Session ID is available, no Watch Session key is attached to the Intent.
        VideoDispatchIntent.Builder builder = 
                VideoDispatchIntent.Builder.newBuilderForIntent(companionModeIntent);
        if (launchContext.getUserWatchSessionId() != null) {
            builder = builder.setUserWatchSessionId(launchContext.getUserWatchSessionId());
        }
        // This overload identifies the title by Item instead of asin; the rest matches the asin
        // overload.
        final VideoDispatchIntent videoDispatchIntent = builder.setItem(item)
            .setTimecodeMillis(resumeTime)
            .setRefMarker(refMarker)
            .create();
        
        companionModeIntent.putExtras(videoDispatchIntent.getIntentBundle());
        
        return companionModeIntent;
    }

    /**
     * Shared by both companion overloads. It writes the launch mode and launch time that
     * getLaunchContextFromIntent reads back.
     */
    private static void configureIntentToLaunchCompanionMode(@Nonnull final Intent companionModeIntent, 
            @Nonnull final RemoteDeviceKey deviceKey,
            @Nonnull final SecondScreenLaunchContext launchContext) {
        
        // Add device key and second screen data 
        companionModeIntent.putExtra(IntentKey.REMOTE_DEVICE_KEY.getName(), (Parcelable) deviceKey);
        // The launch mode travels as its name string, not the enum. The reader maps it back with
        // LaunchMode.fromName, so both sides must agree on the names.
        companionModeIntent.putExtra(IntentKey.LAUNCH_MODE.getName(), launchContext.getLaunchMode().getName());
        companionModeIntent.putExtra(IntentKey.LAUNCH_TIME_MILLIS.getName(), 
                launchContext.getLaunchTimeEpochMillis());
        
        // Mark this Intent as not being local playback
        companionModeIntent.putExtra("isLocalPlayback", false);
    }

    /**
     * Get an {@link Intent} to launch local playback for a second screen session.
     * 
     * <p>
     * This will be used to perform local playback once the device processes a fling request.
     * </p>
     * 
     * @param asin Mandatory asin for playback.
     * @param resumeTime Milliseconds to begin the playback at.
     * @param urlType Mandatory URL type {@link UrlType} for the local playback intent.
     * @param userWatchSessionId Nullable user watch session ID for the local playback session.
     * 
     * @return An Intent for local playback.
     */
    @Nonnull
    public static VideoDispatchIntent getIntentToLaunchLocalPlaybackForSecondScreenSession(
            @Nonnull final String asin, 
            final long resumeTime, 
            @Nonnull final UrlType urlType,
            @Nullable final String userWatchSessionId) {
        
        Preconditions.checkNotNull(asin, "Asin is required.");
        Preconditions.checkArgument(resumeTime >= 0, "resumeTime must be >= 0");
        Preconditions.checkNotNull(urlType, "Url type is required.");
        
        // Mark that this is a fling intent
        final Intent localPlaybackIntent = new Intent();
        localPlaybackIntent.putExtra("isFling", true);
        
        // No Context or component is set, and the caller gets a VideoDispatchIntent rather than a
        // launchable Intent.
        final VideoDispatchIntent.Builder videoDispatchIntentBuilder = 
                VideoDispatchIntent.Builder.newBuilderForIntent(localPlaybackIntent)
                    .setUrlType(UrlType.toLegacyValue(urlType))
                    .setTimecodeMillis(resumeTime)
                    .setAsin(asin);
        
        // When no Watch Session ID is available, no Watch Session key is attached to the Intent.
        if (userWatchSessionId != null) {
            videoDispatchIntentBuilder.setUserWatchSessionId(userWatchSessionId);
        }
        
        return videoDispatchIntentBuilder.create();
    }
    
    /**
     * For whisperplay, Intent will contain action = com.amazon.whisperlink.intent.action.CONTROL
     * 
     * @return true if intent is of Whisperplay type, false otherwise.
     */
    public static boolean isWhisperPlayIntent(@Nonnull final Intent intent) {
        // A null Intent throws NullPointerException instead of returning false.
        Preconditions.checkNotNull(intent);
        final String action = intent.getAction();
        // Calling equals on the constant makes a null action return false.
        return "com.amazon.whisperlink.intent.action.CONTROL".equals(action);
    }

    /**
     * @return the {@link SecondScreenLaunchContext} from an {@link Intent} sent to launch companion mode.
     */
    public static SecondScreenLaunchContext getLaunchContextFromIntent(
        @Nullable String userWatchId, @Nonnull final Intent launchIntent) {
        // A missing extra gives null, which fromName maps to UNKNOWN, which is rejected below.
        final String launchString = launchIntent.getStringExtra(IntentKey.LAUNCH_MODE.getName());
        final SecondScreenLaunchContext.LaunchMode launchMode = SecondScreenLaunchContext.LaunchMode.fromName(launchString);
        if (launchMode == SecondScreenLaunchContext.LaunchMode.UNKNOWN) {
            throw new IllegalStateException("Invalid launch mode");
        }
        // A missing launch time defaults to -1, which the SecondScreenLaunchContext constructor
        // rejects with IllegalArgumentException.
        final long launchTimeMillis = launchIntent.getLongExtra(IntentKey.LAUNCH_TIME_MILLIS.getName(), -1);
        // The watch session id comes from the caller, not from this Intent.
        return new SecondScreenLaunchContext(launchMode, userWatchId, launchTimeMillis);
    }

    /**
     * @return true if the {@link Intent} is created externally.
     */
    public static boolean isExternalIntent(@Nonnull final Intent launchIntent) {
        // Both extras must be present. Neither key is written by the builders in this class.
        return launchIntent.hasExtra(IntentKey.REMOTE_DEVICE_ID.getName())
                && launchIntent.hasExtra(IntentKey.REMOTE_DEVICE_TYPE_ID.getName());
    }

}
