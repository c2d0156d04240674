package com.amazon.avod.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.amazon.avod.sdk.internal.aidl.AivPlaybackSdk;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.net.URISyntaxException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Entry point of the AIV SDK for other components and applications: starts playback of a title
 * through the app's intent provider, and asks the playback SDK service what the device supports.
 */
public class AmazonInstantVideo {
    /** Package of the AIV application. */
    static final String AIV_PACKAGE = "com.amazon.avod";
    /** The playback SDK service of the AIV application. */
    static final String PLAYBACK_SDK_SERVICE = "com.amazon.avod.playbackclient.sdk.PlaybackSdkService";
    /** Items of the AIV intent provider: {@code content://com.amazon.avod.intent/item/<asin>}. */
    static final Uri ITEM_INTENT_URI = Uri.parse("content://com.amazon.avod.intent/item");
    /** Column of the intent provider that gives the intent that plays a title. */
    static final String PLAY_VIDEO_COLUMN = AivCommands.PLAY_VIDEO;

    private final Context mContext;

    /**
     * @param context a context of the calling application.
     */
    public AmazonInstantVideo(@Nonnull final Context context) {
        mContext = Preconditions.checkNotNull(context, "context");
    }

    /**
     * Prepares a request to play a title; call {@link PlaybackRequest#start()} to play it.
     *
     * @param asin the title to play.
     * @param urlType whether to play the title or its trailer.
     * @return the request, to add options to and start.
     */
    @Nonnull
    public PlaybackRequest play(@Nonnull final String asin, @Nonnull final Constants.UrlType urlType) {
        return new PlaybackRequest(asin, urlType);
    }

    /**
     * Asks the AIV playback service what playback this device supports. The answer is handed to the
     * response on the main thread; when the service cannot be reached it is
     * {@link PlaybackSupportResponse.PlaybackSupport#NO_SUPPORT}.
     *
     * @param response receives the answer.
     */
    public void queryPlaybackSupport(@Nonnull final PlaybackSupportResponse response) {
        Preconditions.checkNotNull(response, "response");
        final Intent serviceIntent = new Intent().setClassName(AIV_PACKAGE, PLAYBACK_SDK_SERVICE);
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName name, final IBinder service) {
                PlaybackSupportResponse.PlaybackSupport support;
                try {
                    final AivPlaybackSdk sdk = AivPlaybackSdk.Stub.asInterface(service);
                    support = new PlaybackSupportResponse.PlaybackSupport(sdk.isPlaybackSupported(), sdk.isUhdSupported());
                } catch (final RemoteException e) {
                    DLog.exception(e, "Querying playback support");
                    support = PlaybackSupportResponse.PlaybackSupport.NO_SUPPORT;
                }
                mContext.unbindService(this);
                response.onPlaybackSupport(support);
            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {
                // Nothing is kept from the connection.
            }
        };
        if (!mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            DLog.warn("AIV playback SDK service is not available");
            response.onPlaybackSupport(PlaybackSupportResponse.PlaybackSupport.NO_SUPPORT);
        }
    }

    /**
     * A request to play one title.
     */
    public class PlaybackRequest {
        private final String mAsin;
        private final Constants.UrlType mUrlType;
        private Long mResumeTimecode;
        private String mAudioLanguage;

        PlaybackRequest(@Nonnull final String asin, @Nonnull final Constants.UrlType urlType) {
            mAsin = Preconditions.checkNotNull(asin, "asin");
            mUrlType = Preconditions.checkNotNull(urlType, "urlType");
        }

        /**
         * @param timecode where to start playing.
         * @return this request.
         */
        @Nonnull
        public PlaybackRequest withResumeTimecode(final long timecode) {
            mResumeTimecode = timecode;
            return this;
        }

        /**
         * @param audioLanguage the audio language to play, or null for the default.
         * @return this request.
         */
        @Nonnull
        public PlaybackRequest withAudioLanguage(@Nullable final String audioLanguage) {
            mAudioLanguage = audioLanguage;
            return this;
        }

        /**
         * Starts the player of the AIV application with this request.
         *
         * @return whether the player was started.
         */
        public boolean start() {
            final Uri.Builder uriBuilder = ITEM_INTENT_URI.buildUpon().appendPath(mAsin)
                    .appendQueryParameter(ParameterKeys.PlaybackKeys.PLAY_TRAILER,
                            mUrlType == Constants.UrlType.TRAILER ? ParameterKeys.URI_PARAMETER_TRUE
                                    : ParameterKeys.URI_PARAMETER_FALSE);
            if (mResumeTimecode != null) {
                uriBuilder.appendQueryParameter(ParameterKeys.PlaybackKeys.RESUME_TIMECODE, String.valueOf(mResumeTimecode));
            }
            if (!Strings.isNullOrEmpty(mAudioLanguage)) {
                uriBuilder.appendQueryParameter(ParameterKeys.PlaybackKeys.AUDIO_LANGUAGE, mAudioLanguage);
            }
            final Uri requestUri = uriBuilder.build();

            final Cursor cursor = mContext.getContentResolver().query(requestUri, new String[] {PLAY_VIDEO_COLUMN},
                    null, null, null);
            if (cursor == null) {
                DLog.errorf("No playback intent for %s", requestUri);
                return false;
            }
            try {
                if (!cursor.moveToFirst()) {
                    DLog.errorf("No playback intent for %s", requestUri);
                    return false;
                }
                final Intent playIntent = Intent.parseUri(cursor.getString(0), 0);
                playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (mAudioLanguage != null) {
                    playIntent.putExtra(ParameterKeys.PlaybackKeys.AUDIO_LANGUAGE, mAudioLanguage);
                }
                mContext.startActivity(playIntent);
                return true;
            } catch (final URISyntaxException e) {
                DLog.exception(e, "Bad playback intent");
                return false;
            } finally {
                cursor.close();
            }
        }
    }
}
