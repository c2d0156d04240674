/*
 * Android service whose binder lets an external application start playback, drive the whisper
 * caching service and query device support. onCreate builds one binder with the application
 * context, and onBind hands that same object to every binding client. Each binder method checks
 * its arguments and bumps a Profiler counter. It then launches playback through PlaybackInitiator,
 * sends a command intent to WhisperCachingService, or asks the media system's support evaluator.
 * Any RuntimeException is logged with its stack trace and rethrown as RemoteException so the
 * failure reaches the caller across the binder, and the callback stored by startPlayback is what
 * PlaybackSdkFeature reads to report state changes.
 */
package com.amazon.avod.playbackclient.sdk;

import amazon.android.di.DependencyInjector;
import amazon.android.di.DependencyInjectorFactory;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.PlaybackInitiator;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchIntent;
import com.amazon.avod.playbackclient.reactivecache.ReactiveCacheEntryPoint;
import com.amazon.avod.playbackclient.whispercache.WhisperCachingService;
import com.amazon.avod.sdk.internal.aidl.AivPlaybackSdk;
import com.amazon.avod.sdk.internal.aidl.PlaybackSdkEventResponse;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Service that lets third party applications control playback of content and receive playback event responses.
 */
public class PlaybackSdkService extends Service {
    /**
     * Shared by all clients, so the stored callback is common to them and the latest startPlayback
     * wins.
     */
    private AivPlaybackSdkImpl mSdkBinder;

    /**
     * Null until getFeatureSupport runs the dependency injector on this service.
     */
    @Inject
    SdkFeatureSupportProvider mFeatureSupportProvider;

    @Override
    public void onCreate() {
        // Built here rather than in onBind so every bind returns the same stub.
        mSdkBinder = new AivPlaybackSdkImpl(getApplicationContext());
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return mSdkBinder;
    }

    /**
     * Implementation of the AivPlaybackSdk AIDL interface for binding to third party applications.
     */
    class AivPlaybackSdkImpl extends AivPlaybackSdk.Stub {
        private final Context mAppContext;
        private final MediaSystem mMediaSystem;
        /**
         * Replaced on each startPlayback call, including by null, and never cleared by this class.
         */
        private PlaybackSdkEventResponse mCallback;

        public AivPlaybackSdkImpl(@Nonnull final Context appContext) {
            this(appContext, MediaSystem.getInstance());
        }

        @VisibleForTesting
        AivPlaybackSdkImpl(@Nonnull final Context appContext, @Nonnull final MediaSystem mediaSystem) {
            mAppContext = Preconditions.checkNotNull(appContext, "appContext");
            mMediaSystem = Preconditions.checkNotNull(mediaSystem, "mediaSystem");
        }

        @Nullable
        PlaybackSdkEventResponse getCallback() {
            return mCallback;
        }

        /**
         * Starts playback of an asin with the specified parameters.
         * 
         * @param asin The video to dispatch
         * @param playbackParams Details specifying how the playback should be requested
         * @param callback Receiver of the playback events
         */
        @Override
        public void startPlayback(final String asin, final Bundle playbackParams, final PlaybackSdkEventResponse callback) throws RemoteException {
            // Delegates so that one catch converts any runtime failure, such as a failed argument
            // check, into a RemoteException.
            try {
                startPlaybackInner(asin, playbackParams, callback);
            } catch (final RuntimeException ex) {
                throw handleException(ex);
            }
        }

        private void startPlaybackInner(final String asin, final Bundle playbackParams, final PlaybackSdkEventResponse callback) {
            Preconditions.checkNotNull(asin, "asin");
            Preconditions.checkNotNull(playbackParams, "playbackParams");

            Profiler.incrementCounter(PlaybackSdkMetrics.PLAY_VIDEO_SERVICE_COUNTER);
            // Stored before the bundle is parsed, so the callback is updated even when parsing or
            // the playback start then fails.
            mCallback = callback;
            final PlaybackSpec playbackSpec = PlaybackSpec.fromBundle(playbackParams);
            final String refMarker = playbackSpec.getRefMarker();

            // The intent carries the title, legacy URL type, start timecode (-1 when the client
            // gave none or an unparsable one), profile and ref marker, with user activity
            // reporting turned off.
            final VideoDispatchIntent.Builder intentBuilder = VideoDispatchIntent.Builder.newBuilderForIntent(new Intent())
                    .setAsin(asin).setUrlType(UrlType.toLegacyValue(playbackSpec.getUrlType()))
                    .setTimecodeMillis(playbackSpec.getTimecode())
                    .setPlaybackProfile(playbackSpec.getPlaybackProfile()).setRefMarker(refMarker)
                    .setUserActivityReportingEnabled(false);

            // Optional values are set only when non-empty, leaving the builder's own defaults in
            // place otherwise; invalid language tags were already turned into null by
            // PlaybackSpec.
            final String userWatchSessionId = playbackSpec.getUserWatchSessionId();
            if(!Strings.isNullOrEmpty(userWatchSessionId)) {
                intentBuilder.setUserWatchSessionId(userWatchSessionId);
            }

            final String audioLanguage = playbackSpec.getAudioLanguage();
            if (!Strings.isNullOrEmpty(audioLanguage)) {
                intentBuilder.setAudioLanguage(audioLanguage);
            }

            final String subtitleLanguage = playbackSpec.getSubtitleLanguage();
            if (!Strings.isNullOrEmpty(subtitleLanguage)) {
                intentBuilder.setSubtitleLanguage(subtitleLanguage);
            }

            // The ref marker goes both into the intent and to the initiator.
            PlaybackInitiator.forApplicationContext(mAppContext, refMarker).startPlayback(intentBuilder.create());
        }

        /**
         * Stops the SDK service.
         */
        @Override
        public void terminatePlayback() {
            // stopSelf ends the started state; under Android's rules the service is not destroyed
            // while a client is still bound.
            DLog.log("Disconnecting AIV from SDK service");
            stopSelf();
        }

        /**
         * Asks the whispercaching service to prepare the player for the provided asin.
         */
        @Override
        public void prepareVideo(final String asin) throws RemoteException {
            try {
                Preconditions.checkNotNull(asin, "asin");
                Profiler.incrementCounter(PlaybackSdkMetrics.PREPARE_VIDEO_SERVICE_COUNTER);

                // A single title is sent under the asinList key, the same key that
                // whisperCacheContent fills with a comma-joined list.
                final Intent serviceIntent = new Intent(mAppContext, WhisperCachingService.class)
                    .putExtra("command", WhisperCachingService.Command.PREPARE_PLAYER)
                    .putExtra("asinList", asin);
                mAppContext.startService(serviceIntent);
            } catch (final RuntimeException ex) {
                throw handleException(ex);
            }
        }

        /**
         * Asks the whispercaching service to tear down any previously prepared player.
         */
        @Override
        public void teardownPreparedVideo() throws RemoteException {
            try {
                Profiler.incrementCounter(PlaybackSdkMetrics.TEARDOWN_VIDEO_SERVICE_COUNTER);

                // Only the command extra is set, as teardown is not tied to a title.
                final Intent serviceIntent = new Intent(mAppContext, WhisperCachingService.class)
                    .putExtra("command", WhisperCachingService.Command.TEARDOWN_PLAYER);
                mAppContext.startService(serviceIntent);
            } catch (final RuntimeException ex) {
                throw handleException(ex);
            }
        }
        
        /**
         * Caches the given ASINs with the specified caching strategy.
         * 
         * @param asins The ASINs to be cached
         * @param cacheLevel Specifies the caching strategy to use
         */
        @Override
        public void whisperCacheContent(final List<String> asins, final String cacheLevel) throws RemoteException {
            try {
                Preconditions.checkNotNull(asins, "asins");
                Preconditions.checkNotNull(cacheLevel, "cacheLevel");
                // An empty list fails here with IllegalArgumentException, which reaches the client
                // as RemoteException.
                Preconditions.checkArgument(!asins.isEmpty(), "Must have at least one asin to whispercache");
                Profiler.incrementCounter(PlaybackSdkMetrics.WHISPER_CACHE_SERVICE_COUNTER);

                // Titles are joined with commas, so ["A", "B"] becomes "A,B"; the SDK entry point
                // name is attached alongside the cache level.
                final Intent serviceIntent = new Intent(mAppContext, WhisperCachingService.class)
                    .putExtra("command", WhisperCachingService.Command.WHISPER_CACHE_CONTENT)
                    .putExtra("asinList", Joiner.on(',').join(asins))
                    .putExtra("whisperCacheLevel", cacheLevel)
                    .putExtra("entryPoint", ReactiveCacheEntryPoint.SDK.getName());
                mAppContext.startService(serviceIntent);
            } catch (final RuntimeException ex) {
            	throw handleException(ex);
			}
        }

        /**
         * Tests playback support for the current device.
         * @return
         *     True if the device is supported, otherwise false.
         */
        @Override
        public boolean isPlaybackSupported() throws RemoteException {
            try {
                Profiler.incrementCounter(PlaybackSdkMetrics.PLAYBACK_SUPPORTED_SERVICE_COUNTER);
                // The evaluator is looked up from the media system on each call rather than held
                // in a field.
                return mMediaSystem.getComponent(PlaybackSupportEvaluator.class)
                        .getPlaybackSupportInfo().isPlaybackSupported();
            } catch (final RuntimeException ex) {
                throw handleException(ex);
            }
        }

        @Override
        public boolean isPlaybackSustainable() throws RemoteException {
            try {
                Profiler.incrementCounter(PlaybackSdkMetrics.PLAYBACK_SUSTAINABLE_SERVICE_COUNTER);
                return mMediaSystem.getComponent(PlaybackSupportEvaluator.class)
                    .getPlaybackSupportInfo().isPlaybackSustainable();
            } catch (final RuntimeException ex) {
                throw handleException(ex);
            }
        }

        @Override
        public Bundle getFeatureSupport() throws RemoteException {
            try {
                Profiler.incrementCounter(PlaybackSdkMetrics.FEATURE_SUPPORT_SERVICE_COUNTER);

                // Injection runs on every call, reassigning the outer service's provider field
                // before it is read.
                final DependencyInjector injector = DependencyInjectorFactory.getDependencyInjector(mAppContext);
                injector.injectMembers(PlaybackSdkService.this);
                // The provider's value is converted to a Bundle so it can cross the binder.
                return mFeatureSupportProvider.get().asBundle();
            } catch (final RuntimeException ex) {
                throw handleException(ex);
            }
        }

        @Override
        public boolean isUhdSupported() throws RemoteException {
            try {
                Profiler.incrementCounter(PlaybackSdkMetrics.PLAYBACK_UHD_SERVICE_COUNTER);
                // The UHD and Dolby Digital Plus answers come straight from the evaluator, not
                // from its support info object.
                return mMediaSystem.getComponent(PlaybackSupportEvaluator.class).isUhdSupported();
            } catch (final RuntimeException ex) {
                throw handleException(ex);
            }
        }

        @Override
        public boolean isDolbyDigitalPlusSupported() throws RemoteException {
            try {
                Profiler.incrementCounter(PlaybackSdkMetrics.PLAYBACK_DOLBI_SERVICE_COUNTER);
                return mMediaSystem.getComponent(PlaybackSupportEvaluator.class)
                    .isDolbyDigitalPlusSupported();
            } catch (final RuntimeException ex) {
                throw handleException(ex);
            }
        }

        @TargetApi(15)
        private RemoteException handleException(final RuntimeException ex) throws RemoteException {
            final StringWriter exSummary = new StringWriter();
            // The full stack trace goes only to the log; the client receives just the exception
            // message.
            ex.printStackTrace(new PrintWriter(exSummary));
            DLog.exceptionf(ex, "Caught runtime exception invoking call from SDK: %s", exSummary.toString());
            // The RemoteException constructor taking a message needs API 15, hence the TargetApi
            // annotation.
            throw new RemoteException(ex.getMessage());
        }
    }
}
