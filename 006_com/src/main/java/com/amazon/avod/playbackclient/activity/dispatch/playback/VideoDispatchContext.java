package com.amazon.avod.playbackclient.activity.dispatch.playback;

import android.text.TextUtils;

import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playbackclient.creators.impl.PlaybackRefMarkers;
import com.amazon.avod.playbackclient.reporting.MetricEventReporter;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;
import com.amazon.avod.playbackclient.utils.PlaybackUtils;
import com.amazon.avod.util.DLog;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Context pertaining to the dispatch of video playback.
 *
 * It is not thread-safe.
 */
@NotThreadSafe
public class VideoDispatchContext {
    // The timecode at which playback starts with trailers
    private static final int PLAY_FROM_BEGINNING_TIMECODE = 0;
    
    /**
     * All three collaborators are held as Providers and resolved at the moment of use, not at
     * construction.
     */
    private final Provider<TimecodeResolver> mTimecodeResolverProvider; 
    private final Provider<ClientDownloadManager> mClientDownloadManagerProvider;
    private final Provider<EventReporterFactory> mEventReporterFactoryProvider;
    // Dispatch information pertaining to the video playback being dispatched.
    private VideoDispatchData mCurrentDispatchData;
    //An optional, where the presence of an asset indicates that it has a download info which is 'ready to watch' and therefore
    //may be played from the given download.
    private Optional<ClientDownloadInfo> mClientDownloadInfo;
    
    /**
     * Null until setPlaybackRefMarkers is called. It is not reset by updateFromData.
     */
    private PlaybackRefMarkers mPlaybackRefMarkers;
    
    /**
     * Replaced on every updateFromData, and null before the first call.
     */
    private MetricEventReporter mMetricReporter;
    
    @Inject
    public VideoDispatchContext(final Provider<TimecodeResolver> timecodeResolverProvider, final Provider<ClientDownloadManager> clientDownloadManagerProvider,
            final Provider<EventReporterFactory> eventReporterFactoryProvider) {
        mTimecodeResolverProvider = timecodeResolverProvider;
        mClientDownloadManagerProvider = clientDownloadManagerProvider;
        mEventReporterFactoryProvider = eventReporterFactoryProvider;
    }
    
    /**
     * Updates this context based on the given {@link VideoDispatchData}
     * This is used for stateful reference to context access in async states/actions
     *
     * @param data the non-null VideoDispatchData
     */
    public void updateFromData(final VideoDispatchData data) {
        Preconditions.checkNotNull(data, "VideoDispatchData cannot be null");
        // Stored before anything else, because isTrailer() below calls requireDispatchDataSet and
        // reads this field.
        mCurrentDispatchData = data;
        final String userWatchSessionId = data.getUserWatchSessionId();
        // A new reporter is built per update, bound to the watch session id of this data. A
        // previous reporter is dropped.
        mMetricReporter = createEventReporter(userWatchSessionId);
        final String asin = mCurrentDispatchData.getAsin();
        
        // Download info is present only for a non-empty, non-trailer asin whose download is ready
        // to watch. Every other case is absent, never null.
        if (TextUtils.isEmpty(asin)) {
            mClientDownloadInfo = Optional.absent();
        } else if (isTrailer()) {
            mClientDownloadInfo = Optional.absent();
        } else {
            final ClientDownloadInfo downloadInfo = mClientDownloadManagerProvider.get().getDownloadInfo(asin);
            // A download that exists but is not ready to watch counts as absent.
            if ((downloadInfo != null) && (downloadInfo.getDownloadInfo().isReadyToWatch())) {
                mClientDownloadInfo = Optional.of(downloadInfo);
            } else {
                mClientDownloadInfo = Optional.absent();
            }
        }
    }
    
    /**
     * Obtains the dispatch data associated with this context.
     * @return a non-null VideoDispatchData instance
     * @throws IllegalStateException if the current dispatch data is null
     */
    @Nonnull
    public VideoDispatchData getDispatchData() {
        requireDispatchDataSet();
        return mCurrentDispatchData;
    }
    
    /**
     * Set the PlaybackRefMarkers to use for the lifetime of this VideoDispatchContext.
     * @param playbackRefMarkers a PlaybackRefMarkers instance, must not be null
     */
    public void setPlaybackRefMarkers(@Nonnull final PlaybackRefMarkers playbackRefMarkers) {
        mPlaybackRefMarkers = Preconditions.checkNotNull(playbackRefMarkers, "PlaybackRefMarkers cannot be null");
    }
    
    /**
     * Obtain the nullable PlaybackRefMarkers object that has been set, null if one has not been set.
     * @return a nullable PlaybackRefMarkers instance
     */
    @Nullable
    public PlaybackRefMarkers getPlaybackRefMarkers() {
        return mPlaybackRefMarkers;
    }
    
    /**
     * Obtains the timecode associated to the dispatch context.  If a timecode has been explicitly set in the dispatch, that will
     * always be the value that is resolved.  If the dispatch data's timecode is <code>-1</code>,
     * then the resume time is resolved from the item when online and an item is present, otherwise from the ASIN
     * for offline use.  This will *always* assume a resume time of zero if the dispatch is intended for trailers.
     *
     * @param isOnline true if device network connection is valid and online
     * @return the timecode associated with the dispatch context.
     * @throws IllegalStateException if the current dispatch data is null
     */
    public long getTimecode(final boolean isOnline) {
        long timecode;
        
        requireDispatchDataSet();

        // Trailers always start at 0, even when the dispatch carries its own timecode.
        if (isTrailer()) {
            timecode = PLAY_FROM_BEGINNING_TIMECODE;
        } else {
            timecode = mCurrentDispatchData.getTimecode();
        
            // -1 is the "not specified" sentinel. Any other value, including 0, is used as-is. For
            // example, a dispatch timecode of 120000 returns 120000 without consulting the
            // resolver.
            if (timecode != -1) {               
                DLog.logf("%s: using timecode from dispatch. Context was %s.", "VDSM", this);
            } else {
                final TimecodeResolver timecodeResolver = mTimecodeResolverProvider.get();
                
                final TimecodeResolver.TimecodeChoice timecodeChoice;
                final Item item = mCurrentDispatchData.getItem();
                
                // Item-based resume is used only when online with an item. Otherwise, even when
                // online without an item, the resume point is resolved from the asin and content
                // type.
                if ((item != null) && isOnline) {
                    timecodeChoice = timecodeResolver.getResumeTimecodeFromItem(item);
                    DLog.logf("%s: resolved timecode %s from item. Context was %s.", "VDSM", timecodeChoice, this);
                } else {
                    timecodeChoice = timecodeResolver.getOfflineResumeTimecode(mCurrentDispatchData.getAsin(), mCurrentDispatchData.getContentType());
                    DLog.logf("%s: resolved timecode %s from ASIN. Context was %s.", "VDSM", timecodeChoice, this);
                }
                // Both branches reduce the resolver's choice to a single timecode in the same way.
                timecode = PlaybackUtils.resolveTimecodeFromTimeCodeChoice(timecodeChoice);
            }   
        }
        
        return timecode;
    }
    
    /**
     * Obtains the download information associated with the dispatch data, as resolved by the last call to
     * {@link #updateFromData(VideoDispatchData)}.
     *
     * @return a non-null, immutable Optional<ClientDownloadInfo> where the presence and existence of an object indicates
     * that a download may then be played from disk. If the download info exists, it is not null.
     * @throws IllegalStateException if the current dispatch data is null
     */
    @Nonnull
    public Optional<ClientDownloadInfo> getDownloadInfo() {
        // After any updateFromData, this Optional is never null, because every branch assigns it.
        requireDispatchDataSet();
        return mClientDownloadInfo;
    }
    
    /**
     * Determine if the current dispatch data is supposed to play a trailer.
     * @return true if this dispatch is playing a trailer, false otherwise (i.e. they are playing full video)
     * @throws IllegalStateException if the current dispatch data is null
     */
    public boolean isTrailer() {
        requireDispatchDataSet();
        return UrlType.isTrailer(mCurrentDispatchData.getUrlType());
    }
    
    /**
     * Returns the {@link MetricEventReporter} for this VideoDispatchContext. Null if no dispatch data has been set yet.
     * @return A nullable MetricEventReporter
     */
    @Nullable
    public MetricEventReporter getEventReporter() {
        return mMetricReporter;
    }
    
    /**
     * Throws an IllegalStateException if the dispatch data is not yet set.
     *
     * @throws IllegalStateException if current dispatch data is null
     */
    private void requireDispatchDataSet() {
        // Guards every accessor that reads dispatch data, so calls made before updateFromData fail
        // fast with IllegalStateException.
        Preconditions.checkState(mCurrentDispatchData != null, "Dispatch data has not yet been set");
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("dispatch", mCurrentDispatchData)
                .toString();
    }

    private MetricEventReporter createEventReporter(final String userWatchSessionId) {
        // The reporter is standalone, keyed only by the session id. It may be null if the dispatch
        // data carries none.
        final PlaybackEventReporter playbackEventReporter = mEventReporterFactoryProvider.get().newStandaloneEventReporter(userWatchSessionId);
        return new MetricEventReporter(playbackEventReporter);
    }
}
