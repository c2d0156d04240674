package com.amazon.avod.secondscreen.remote.ad;

import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.messaging.event.ATVDeviceStatusEvent;
import com.amazon.avod.messaging.event.PlaybackSubEvent;
import com.amazon.avod.messaging.event.internal.PlaybackAdBreakSubEvent;
import com.amazon.avod.secondscreen.remote.subevent.PlaybackSubEventListener;
import com.amazon.avod.secondscreen.remote.subevent.PlaybackSubEventProcessor;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Monitor the status of the remote {@link ATVDeviceStatusEvent} for a 
 * {@link PlaybackAdBreakSubEvent} and inform the second screen client
 * accordingly.
 */
public class AdBreakSubEventProcessor implements PlaybackSubEventProcessor {
    /**
     * Adding the same listener twice registers it once. Notification order follows hash iteration,
     * not registration order.
     */
    private final Set<PlaybackSubEventListener> mSubEventListeners = Sets.newHashSet();
    /**
     * This keeps notifications paired: one begin per break, and an end only after a begin.
     */
    private final AtomicBoolean mIsAdPlaying = new AtomicBoolean();

    /**
     * Searches for {@link PlaybackAdBreakSubEvent} and start the processing.
     * We scan the latest sub-event first.
     * 
     * @param statusEvent
     *  the latest status event wherein a ad break sub-event is queried.
     */
    @Override
    public void processRemoteStatus(final @Nonnull ATVDeviceStatusEvent statusEvent) {
        Preconditions.checkNotNull(statusEvent, "statusEvent must not be null");
        final ImmutableList<PlaybackSubEvent> subEventList = statusEvent.getSubEventList();

        // Scanning from the end means only the newest ad break sub-event is acted on. For a list
        // of [AD_START, AD_END], only AD_END is processed.
        for (int i = subEventList.size() - 1; i >= 0; i--) {
            final PlaybackSubEvent subEvent = subEventList.get(i);

            if (subEvent instanceof PlaybackAdBreakSubEvent) {
                final PlaybackAdBreakSubEvent adBreakSubEvent = (PlaybackAdBreakSubEvent) subEvent;
                processAdBreakEvent(adBreakSubEvent);
                break;
            }
        }
    }

    
    /**
     * Adds the given listener so it receives events from this source.
     * 
     * @param listener
     *  stores the observer.
     */
    @Override
    public void addPlaybackSubEventListener(final @Nonnull PlaybackSubEventListener listener) {
        Preconditions.checkNotNull(listener);
        mSubEventListeners.add(listener);
    }

    /**
     * Removes the given listener so it will no longer receive events from this source.
     * 
     * @param listener
     *  stores the observer to be removed from event notification.
     */
    @Override
    public void removePlaybackSubEventListener(final @Nonnull PlaybackSubEventListener listener) {
        Preconditions.checkNotNull(listener);
        mSubEventListeners.remove(listener);
    }
    
    /**
     * Processes the actual {@link PlaybackAdBreakSubEvent} and informs related observers
     * when an ad break starts or ends.
     * 
     * @param adBreakSubEvent
     *  this sub-event contains the ad information.
     */
    private void processAdBreakEvent(final @Nonnull PlaybackAdBreakSubEvent adBreakSubEvent) {
        switch(adBreakSubEvent.getType()) {
            case AD_START:
                // Repeated AD_START reports during one break are dropped, so listeners see a
                // single begin.
                if (!mIsAdPlaying.get()) {
                    // Note we only update ad break status at the very beginning
                    informAdBreakStarts(adBreakSubEvent);
                    // The flag is set after notifying. If a listener throws, it stays false and
                    // the next AD_START notifies again.
                    mIsAdPlaying.set(true);
                }
                break;
                
            case AD_END:
                // An AD_END with no prior start is ignored.
                if (mIsAdPlaying.get()) {
                    informAdBreakEnds(adBreakSubEvent);
                    mIsAdPlaying.set(false);
                }
                break;
                
            case UNKNOWN:
                DLog.warnf("Unknown ad break event (%s)", adBreakSubEvent);
                break;

            // Any other sub-event type is ignored without logging.
            default:
                break;     
        }
    }
    
    /**
     * Inform observer the ad break starts to consume the sub-event.
     * 
     * @param adBreakSubEvent
     *  contains the ad break info.
     */
    private void informAdBreakStarts(final @Nonnull PlaybackAdBreakSubEvent adBreakSubEvent) {
        DLog.logf("informing ad break start event (%s)", adBreakSubEvent);
        
        // All listeners share one instance. Begin and end each build a new one, so listeners
        // should match breaks by getId rather than by identity.
        final AdBreak ssAdBreak = new SecondScreenAdBreak(adBreakSubEvent);
        // The set's iterator is fail-fast. A listener that adds or removes listeners inside its
        // callback causes ConcurrentModificationException.
        for(final PlaybackSubEventListener listener : mSubEventListeners) {
            listener.onBeginAdBreak(ssAdBreak);
        }
    }
    
    /**
     * Inform observer the ad break is finished.
     * 
     * @param adBreakSubEvent
     *  contains the ad break info.
     */
    private void informAdBreakEnds(final @Nonnull PlaybackAdBreakSubEvent adBreakSubEvent) {
        DLog.logf("informing ad break end event (%s)", adBreakSubEvent);
        
        final AdBreak ssAdBreak = new SecondScreenAdBreak(adBreakSubEvent);
        for(final PlaybackSubEventListener listener : mSubEventListeners) {
            listener.onEndAdBreak(ssAdBreak);
        }
    }
    
}
