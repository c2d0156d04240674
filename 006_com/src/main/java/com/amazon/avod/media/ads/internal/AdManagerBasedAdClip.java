/*
 * Wraps one linear ad creative so the player can preload, present and track it as an AdClip. After
 * initialize() stores the creative, its AdInfo and the cache bitrate, preload() picks a media file
 * and asks the URI proxy to cache it. createPresentation() then either plays the cached copy or
 * cancels the cache load and streams the best file directly. The playback and tracking methods
 * send VAST impression, event, click and time-based beacons on the executor, each tagged with the
 * current playhead and the streamed media URI. The preload URI, the selected media file and the
 * presentation are shared state across these calls, so initialize must run first and
 * createPresentation before beacons are scheduled.
 */
package com.amazon.avod.media.ads.internal;

import com.amazon.avod.ads.api.AdInfo;
import com.amazon.avod.ads.api.AdInfoErrorCode;
import com.amazon.avod.ads.api.AdNetworkException;
import com.amazon.avod.ads.api.Beacon;
import com.amazon.avod.ads.api.CreativeLinear;
import com.amazon.avod.ads.api.Duration;
import com.amazon.avod.ads.api.MediaFile;
import com.amazon.avod.ads.parser.vast.VastTrackingEventType;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.DataRate;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.MimeTypes;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.framework.util.HostNameMatcher;
import com.amazon.avod.media.playback.VideoAttributes;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.monitoring.TimelineMonitor;
import com.amazon.avod.media.playback.monitoring.TimelineMonitoringTask;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DataUnit;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nullable;

/**
 * This class wraps {@link CreativeLinear} from the AdManager interface. It is to be
 * treated as an adapter, translating an generic {@link AdClip} to the implementation
 * specific {@link CreativeLinear}.
 */
public class AdManagerBasedAdClip implements AdClip {
    /**
     * The order of this list also sets preference: findValidMediaFiles sorts files by their index
     * here, so mp4 comes before jpeg, and jpeg before png.
     */
    private static final List<String> SUPPORTED_MIME_TYPES = Lists.newArrayList("video/mp4", "image/jpeg", "image/png");
    private static final String TAG_PREFIX = "AD:";
    private final VideoPresentationFactory mPresentationFactory;
    private final ExecutorService mExecutor;
    private final AdUriProxy mUriProxy;
    private final AdErrorReporter mAdErrorSender;
    private final AdsConfig mAdsConfig;
    private final AdClipMediaFileChooser mMediaFileChooser;
    /**
     * Set only by preload and cleared by clearPreloadedContent or by a cache miss in
     * createPresentation; while it is non-null, further preload calls do nothing.
     */
    private URI mPreloadedUri;
    private boolean mIsPlayed = false;
    
    /**
     * Only changed from outside through setPrepared; the clip never sets it itself.
     */
    private boolean mIsPreprared = false;
    private AdInfo mAdInfo;
    private CreativeLinear mCreativeLinear;
    private VideoPresentation mPresentation;
    /**
     * Chosen either in preload or, on a cache miss, in createPresentation; its size, bitrate and
     * mime type feed the video specification.
     */
    private @Nullable MediaFile mSelectedMediaFile;
    /**
     * Assigned only on the cache-miss path of createPresentation and passed with every tracking
     * call, so it stays null for a clip served from the cache unless an earlier miss set it.
     */
    private @Nullable URI mMediaUri;
    /**
     * Remembered from preload so a cache miss can re-queue the same URI through delayLoad with the
     * same size and persistence flag.
     */
    private int mEstimatedSize;
    /**
     * Copied from config at initialize and used as the target bitrate when preload chooses a file.
     */
    private int mCacheBitrateKbps;
    private boolean mIsPersistent = false;
    
    /**
     * Lets callers inject their own error reporter; the public constructor builds one instead.
     */
    @VisibleForTesting
    AdManagerBasedAdClip(final VideoPresentationFactory presentationFactory, final ExecutorService executor, 
    					 final AdUriProxy uriProxy, final AdErrorReporter errorSender,
            			 final AdsConfig adsConfig, final AdClipMediaFileChooser mediaFileChooser) {
        this.mPresentationFactory = presentationFactory;
        this.mExecutor = executor;
        this.mUriProxy = uriProxy;
        this.mAdErrorSender = errorSender;
        this.mAdsConfig = adsConfig;
        this.mMediaFileChooser = mediaFileChooser;
    }
    
    public AdManagerBasedAdClip(final VideoPresentationFactory presentationFactory, final ExecutorService executor,
    							final AdUriProxy uriProxy, final AdsConfig adsConfig, 
    							final AdClipMediaFileChooser mediaFileChooser) {
    	// The default error reporter shares the same executor used for tracking calls.
    	this(presentationFactory, executor, uriProxy, new AdErrorReporter(executor), adsConfig, mediaFileChooser);
    }

    /**
     * Initializes the AdClip with a {@link CreativeLinear} from the AdManager interface.
     * @param creativeLinear as provided by the Admanager.
     */
    public void initialize(final CreativeLinear creativeLinear) {
        // Must be called before any other method, since nearly all of them read the creative or
        // the AdInfo; null arguments fail here instead.
        this.mCreativeLinear = Preconditions.checkNotNull(creativeLinear);
        this.mAdInfo = Preconditions.checkNotNull(creativeLinear.getAdInfo());
        this.mCacheBitrateKbps = mAdsConfig.getCacheBitrateKbps();
    }

    @Override
    public VideoPlayer getPlayer() {
        return mPresentation != null ? mPresentation.getPlayer() : null;
    }

    @Override
    public boolean infoUrlIsSafe() {
        // A missing click-through URL yields true. A non-empty whitelist takes precedence, and
        // then only matching hosts give true; the blacklist is consulted only when the whitelist
        // is empty. A malformed URL yields false.
        boolean isSafe = true;
        final String infoUrlString = this.getInfoUrl();
        if (infoUrlString != null) {
            final Set<String> blacklist = mAdsConfig.getBlacklistUrls();
            final Set<String> whitelist = mAdsConfig.getWhitelistUrls();
            try {
            	if (!whitelist.isEmpty()) {
            	    final HostNameMatcher whitelistMatcher = new HostNameMatcher(whitelist);
            	    if (!whitelistMatcher.matches(infoUrlString)) {
            	        isSafe = false;
            	    }
            	} else {
            	    final HostNameMatcher blacklistMatcher = new HostNameMatcher(blacklist);
            	    if (blacklistMatcher.matches(infoUrlString)) {
            	        isSafe = false;
            	    }
            	}
            } catch (final MalformedURLException e) {
                DLog.exceptionf(e, "Error while checking if an ad's click through URL (%s) was safe", infoUrlString);
                isSafe = false;
            }
        }
        return isSafe;
    }

    @Override
    public void sendError(final AdInfoErrorCode errorCode) {
        this.mAdErrorSender.sendError(this.mAdInfo, errorCode);
    }

    @Override
    public String getInfoUrl() {
        return mCreativeLinear.getClickThroughUri() != null ? mCreativeLinear.getClickThroughUri().toString() : null;
    }

    @Override
    public boolean isPlayed() {
        return mIsPlayed;
    }

    @Override
    public boolean isPreloaded() {
    	// Reflects what the proxy currently holds, so a preload that was requested but not yet
    	// completed or was evicted reads as false.
    	return mUriProxy.contains(mPreloadedUri);
    }

    @Override
    public void sendInfoUrlClickedEvent() {
        DLog.logf("Sending VAST event(ClickTracking) for ad(%s)", this.mAdInfo.getAdId());
        // The call runs on the executor so network work stays off the caller's thread; the
        // playhead is read when the task runs, not when it was queued, and network failures are
        // only logged.
        this.mExecutor.execute(new Runnable() {
            public void run() {
                try {
                    AdManagerBasedAdClip.this.mCreativeLinear.sendClickThroughEvent(getPlayHead(), mMediaUri);
                } catch (final AdNetworkException e) {
                    DLog.exception(e, String.format("Failure to send info url clicked event for %s", mAdInfo.getAdId()));
                }
            }
        });
    }

    @Override
    public TimeSpan getDuration() {
        return TimeSpan.fromMilliseconds(this.mCreativeLinear.getDuration().getTotalMilliseconds());
    }

    @Override
    public void sendStartEvent() {
        // Impression, creativeView and start are queued as three separate tasks, so the order they
        // reach the network depends on the executor.
        this.sendImpression();
        this.sendEvent(VastTrackingEventType.creativeView);
        this.sendEvent(VastTrackingEventType.start);
    }

    @Override
    public void sendCompleteEvent() {
        this.sendEvent(VastTrackingEventType.complete);
    }

    @Override
    public void sendCloseEvent() {
        this.sendEvent(VastTrackingEventType.close);
    }

    @Override
    public void sendPauseEvent() {
        this.sendEvent(VastTrackingEventType.pause);
    }

    @Override
    public void sendResumeEvent() {
        this.sendEvent(VastTrackingEventType.resume);
    }

    @Override
    public void sendMuteEvent() {
        this.sendEvent(VastTrackingEventType.mute);
    }

    @Override
    public void sendUnmuteEvent() {
        this.sendEvent(VastTrackingEventType.unmute);
    }

    @Override
    public void scheduleTimelineEvents(final TimelineMonitor monitor) {
        // Each beacon's offset is resolved against the creative's total duration to an absolute
        // time, and the task is tied to the current player; before createPresentation getPlayer
        // returns null.
        final List<Beacon> beacons = this.mCreativeLinear.getTimeBasedBeacons();
        for (final Beacon beacon : beacons) {
            final Duration beaconDurationPoint = beacon.getOffset().getDuration(this.mCreativeLinear.getDuration().getTotalMilliseconds());
            final TimeSpan beaconPoint = TimeSpan.fromMilliseconds(beaconDurationPoint.getTotalMilliseconds());
            monitor.scheduleTask(this.getPlayer(), new TimelineMonitoringTask(new Runnable() {
                public void run() {
                    AdManagerBasedAdClip.this.sendBeacon(beacon);
                }
            }, beaconPoint));
        }
    }

    /**
     * Attempts to pre-load the video. The MediaFile is only selected once; the player should
     * send a clearPreloadedContent as soon as the load is no longer needed, so invalid
     * prefetches can be removed.
     * @param estimatedTimeBeforePlayback an estimate of how long before the player must be
     * prepared and rendering the video.
     * @param isPersistent Whether the video presentation is persistent
     */
    @Override
    public void preload(final TimeSpan estimatedTimeBeforePlayback, final boolean isPersistent) {
    	// The media file is selected only once; clearPreloadedContent must run before a later call
    	// can choose again.
    	if (mPreloadedUri == null) {
	        final List<MediaFile> validFiles = this.findValidMediaFiles(mCreativeLinear.getMediaFiles());
	        if (!validFiles.isEmpty()) {
	            // The chooser receives only supported files, sorted by mime preference, and the
	            // cache bitrate read from config.
	            mSelectedMediaFile = mMediaFileChooser.findMediaFileOfQuality(validFiles, mCacheBitrateKbps);
	            if (mSelectedMediaFile != null) {
	                // Images use height × width × 4 / 20, so 640×480 gives 61,440 bytes; video
	                // uses bitrate times whole seconds, so 1,000 kbps for 30 s gives 30,000
	                // kilobits converted to bytes.
	                int estimatedSize = estimateFileSize(mSelectedMediaFile, mCreativeLinear.getDuration());
	                mPreloadedUri = mSelectedMediaFile.getUri();
	                mEstimatedSize = estimatedSize;
	                mIsPersistent = isPersistent;
	                mUriProxy.load(mPreloadedUri, estimatedTimeBeforePlayback, estimatedSize, isPersistent);
	            } else { 
	                DLog.warnf("Ad pre-loading failed. Could not find a suitable MediaFile for: %s", mAdInfo.getAdId());
	            }
	        } else { 
	            DLog.warnf("Ad pre-loading failed. Could not find any valid MediaFiles for: %s", mAdInfo.getAdId());
	        }
    	}
    }
    
    /**
     * See {@link AdClip#clearPreloadedContent()}
     */
    @Override
    public void clearPreloadedContent() {
    	// Nulling the URI after removal lets a later preload select and load a file again.
    	if (mPreloadedUri != null) {
    		mUriProxy.remove(mPreloadedUri);
    		mPreloadedUri = null;
    	}
    }

    public void releasePresentation() {
        // The presentation is terminated before its player's listeners are cleared; nulling it
        // afterwards makes getPlayer return null, so later beacons report a zero playhead.
        this.mPresentation.terminate();
        final VideoPlayer player = this.mPresentation.getPlayer();
        if (player != null) {
            player.clearAllListeners();
        }
        mPresentation = null;
    }
    
    public boolean createPresentation(final String userWatchSessionId) throws AdException {
        // A null lookup is treated as a cache miss for the preloaded URI.
        final URI proxyUri = mUriProxy.lookup(mPreloadedUri);
        final String uriPath;
        if (proxyUri == null) {
            // On a miss the pending load is cancelled and re-queued through delayLoad with the
            // stored size and persistence, and the preload URI is forgotten.
            mUriProxy.cancel(mPreloadedUri);
            mUriProxy.delayLoad(mPreloadedUri, mEstimatedSize, mIsPersistent);
            mPreloadedUri = null;
            // Only persistent clips with this config flag return false; the caller gets no
            // presentation, and mSelectedMediaFile keeps its preload choice.
            if (mIsPersistent && mAdsConfig.getSkipMissedPrimePreRollAds()) {
                return false; // missed prime pre-roll ads are skipped rather than streamed
            }
            // Streams directly from the best file and records its URI so tracking calls report
            // what was actually played.
            mSelectedMediaFile = this.findBestMediaFile(mCreativeLinear.getMediaFiles());
            mMediaUri = mSelectedMediaFile.getUri();
            uriPath = mMediaUri.toString();
            DLog.logf("Ad cache miss %s", uriPath);
        } else{
            // A hit plays the proxy's URI but still takes resolution, bitrate and mime type from
            // the file chosen in preload.
            uriPath = proxyUri.toString();
            DLog.logf("Ad cache hit %s", uriPath);
        }
        
        final VideoResolution resolution = new VideoResolution(mSelectedMediaFile.getWidth(), mSelectedMediaFile.getHeight());
        final VideoAttributes.Builder builder = VideoAttributes.newBuilder();
        builder.setResolution(resolution);
        
        // Bitrate is optional in the media file, so the attribute is set only when present.
        if (mSelectedMediaFile.getBitrateKbps() != null) {
            builder.setBitrate(new DataRate(mSelectedMediaFile.getBitrateKbps().intValue(), DataUnit.KILOBITS));
        }
        final VideoAttributes attributes = builder.build();

        // The ad always starts at zero, runs for the creative's duration and is tagged "AD:" plus
        // the ad id for reporting.
        final VideoSpecification adSpecification = VideoSpecification.newBuilder()
            .setAttributes(attributes)
            .setAudioFormat(AudioFormat.STEREO)
            .setMediaQuality(MediaQuality.HIGHEST)
            .setMimeType(mSelectedMediaFile.getMimeType())
            .setStartTime(TimeSpan.ZERO)
            .setDuration(this.getDuration())
            .setUrl(uriPath)
            .setReportingTag(TAG_PREFIX + mAdInfo.getAdId())
            .build();
        
        final VideoPresentation adPresentation = mPresentationFactory.newVideoPresentation(adSpecification, userWatchSessionId);
        // A null presentation raises AdException and leaves mPresentation unchanged.
        if (adPresentation == null) {
            throw new AdException("Failed creating video presentation.");
        }
        mPresentation = adPresentation;
        return true;
    }
    
    public @Nullable VideoPresentation getPresentation() {
        return mPresentation;
    }
    
    public void setPlayed(final boolean isPlayed) {
        this.mIsPlayed = isPlayed;
    }
    
    @Override
    public boolean isPrepared() {
        return mIsPreprared;
    }
    
    public void setPrepared(final boolean isPrepared) {
        this.mIsPreprared = isPrepared;
    }
    
    public @Nullable MediaFile getSelectedMediaFile() {
        return mSelectedMediaFile;
    }
    
    public @Nullable String getAdId() {
        return mAdInfo != null ? this.mAdInfo.getAdId() : null;
    }
    
    private List<MediaFile> findValidMediaFiles(final List<MediaFile> inputFiles) {
        // Works on a copy, so the caller's list is not modified.
        final ArrayList<MediaFile> mediaFiles = Lists.newArrayList(inputFiles);
        final Iterator<MediaFile> fileIter = mediaFiles.iterator();
        while (fileIter.hasNext()) {
            final MediaFile currentFile = fileIter.next();
            if (!SUPPORTED_MIME_TYPES.contains(currentFile.getMimeType())) {
                fileIter.remove();
            }
        }        
        
       // order the files by the preference of their mime type
       Collections.sort(mediaFiles, new Comparator<MediaFile>() {
            public int compare(final MediaFile first, final MediaFile second) {
                 return Integer.valueOf(SUPPORTED_MIME_TYPES.indexOf(first.getMimeType())).compareTo(SUPPORTED_MIME_TYPES.indexOf(second.getMimeType()));
            }
        });
        return mediaFiles;
    }
    
    private MediaFile findBestMediaFile(final List<MediaFile> inputFiles) throws AdException {
        // An empty list first reports GENERAL_LINEAR_ERROR, then checkState throws
        // IllegalStateException rather than AdException.
        if (inputFiles.isEmpty()) {
        	mAdErrorSender.sendError(mAdInfo, AdInfoErrorCode.GENERAL_LINEAR_ERROR);
        	Preconditions.checkState(!inputFiles.isEmpty(), "No media files found.");
        }
        
        final List<MediaFile> validMediaFiles = this.findValidMediaFiles(inputFiles);
        if (validMediaFiles.isEmpty()) {
        	mAdErrorSender.sendError(mAdInfo, AdInfoErrorCode.MEDIA_FILE_NOT_SUPPORTED);
            throw new AdException("No appropriate media files present.");
        }

        // A file the proxy already holds wins, taken in mime preference order; otherwise the
        // chooser picks by bandwidth.
        Iterator<MediaFile> iterator = validMediaFiles.iterator();
        while (iterator.hasNext()) {
            MediaFile file = iterator.next();
            if (mUriProxy.contains(file.getUri())) {
                return file;
            }
        }
        return mMediaFileChooser.findBestMediaFileForBandwidth(validMediaFiles);
    }
    
    /**
     * Sends an impression event for this AdClip.
     */
    private void sendImpression() {
        DLog.logf("Sending VAST event(impression) for ad(%s)", AdManagerBasedAdClip.this.mAdInfo.getAdId());
        this.mExecutor.execute(new Runnable() {
            public void run() {
                try {
                    AdManagerBasedAdClip.this.mAdInfo.sendImpression(getPlayHead(), mMediaUri);
                } catch (final AdNetworkException e) {
                    DLog.exception(e, String.format("Failure to send impression for %s", mAdInfo.getAdId()));
                }
            }
        });
    }

    /**
     * Sends an event for this AdClip.
     * @param type to send
     */
    private void sendEvent(final VastTrackingEventType type) {
        DLog.logf("Sending VAST event(%s) for ad(%s)", type, AdManagerBasedAdClip.this.mAdInfo.getAdId());
        this.mExecutor.execute(new Runnable() {
            public void run() {
                try {
                    AdManagerBasedAdClip.this.mCreativeLinear.sendTrackingEvent(type, getPlayHead(), mMediaUri);
                } catch (final AdNetworkException e) {
                    DLog.exception(e, String.format("Failure to send VAST beacon of type(%s) for ad(%s)", type, mAdInfo.getAdId()));
                }
            }
        });
    }

    /**
     * Sends a time-based beacon for this AdClip.
     * @param beacon which will send event.
     */
    private void sendBeacon(final Beacon beacon) {
        DLog.logf("Sending VAST event(%s) for ad(%s)", beacon.getEventType(), this.mAdInfo.getAdId());
        this.mExecutor.execute(new Runnable() {
            public void run() {
                try {
                    beacon.sendEvent(getPlayHead(), mMediaUri);
                } catch (final AdNetworkException e) {
                    DLog.exception(e, String.format("Failure to send timed based beacon for %s", AdManagerBasedAdClip.this.mAdInfo.getAdId()));
                }
            }
        });
    }
    
    /**
     * Obtains the current playback position of this clip's player.
     * @return the current position, or zero if there is no player.
     */
    private Duration getPlayHead() {
        final Duration playheadTime;
        // Without a player the playhead is reported as zero, for example after
        // releasePresentation.
        if (this.getPlayer() != null) {
            playheadTime = new Duration(this.getPlayer().getCurrentPosition()); 
        } else {
            playheadTime = new Duration(0L); 
        }
        return playheadTime;
    }

    /**
     * Together with the compression ratio below, this gives the rough byte estimate for image ads
     * in estimateFileSize.
     */
    static final int BYTES_PER_PIXEL = 4;
    static final int AVG_IMAGE_COMPRESSION_RATIO = 20;

    /**
     * Types that are neither image nor video give 0. Duration is cut to whole seconds, so a 15.9 s
     * clip counts as 15 s.
     */
    private int estimateFileSize(final MediaFile fileToPreload, final Duration duration) {
        final String mimeType = fileToPreload.getMimeType();
        int fileSizeBytes = 0;
        if (MimeTypes.isImageType(mimeType)) {
            fileSizeBytes = fileToPreload.getHeight() * fileToPreload.getWidth() * BYTES_PER_PIXEL / AVG_IMAGE_COMPRESSION_RATIO;
        } else if (MimeTypes.isVideoType(mimeType)) {
            fileSizeBytes = (int) DataUnit.KILOBITS.toBytes(fileToPreload.getBitrateKbps().intValue() * ((int) duration.getTotalSeconds()));
        }
        return fileSizeBytes;
    }
}
