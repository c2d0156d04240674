package com.amazon.avod.client.clicklistener;

import android.view.View;

import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.detailpage.DetailPageActivityLauncherBuilder;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.perf.ActivityExtras;
import com.amazon.avod.perf.ActivityMarkers;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.PlaybackInitiator;

/**
 * An OnClickListener to be used for views in deep browse which take the user to a different activity when clicked.
 * It uses data from a {@link CoverArtTitleModel} to make that decision.
 */
public class BrowseGridOnClickListener implements View.OnClickListener {
    
    private final CoverArtTitleModel mData;
    private final DataConnection mDataConnection;
    private final OfflineTransitionFeature mOfflineTransitionFeature;
    
    private final View.OnClickListener mClickListener;
    
    /**
     * @param data The data used to make the decision.
     * @param dataConnection The device's data connection state
     * @param offlineTransitionFeature Transitioning to a detail page while offline requires knowledge of the user's offline titles
     */
    public BrowseGridOnClickListener(
            final CoverArtTitleModel data,
            final DataConnection dataConnection,
            final OfflineTransitionFeature offlineTransitionFeature) {
        mData = data;
        mDataConnection = dataConnection;
        mOfflineTransitionFeature = offlineTransitionFeature;
        
        mClickListener = new View.OnClickListener() {
            @SuppressClickstreamReason("Duplicate report.")
            @Override
            public void onClick(final View view) {
                // These values are read from the model on each click, not cached at construction.
                final String refMarker = RefMarkerUtils.getRefMarker(view);
                final String asin = mData.getAsin();
                final ContentType contentType = mData.getContentType();
                final String imageUrl = mData.getRawImageUrl();
                
                // Online, every content type goes to the detail page. Connection state only
                // matters when offline.
                if (mDataConnection.hasDataConnection()) {
                    DetailPageActivityLauncherBuilder.newBuilder(view.getContext())
                            .withAsin(asin)
                            .withCoverArtImageUrl(imageUrl)
                            .withRefMarker(refMarker)
                            .withContentType(contentType)
                            .build()
                            .launchActivity();
                } else if (ContentType.isSeason(contentType)) {
                    //If offline, can only get to series detail pages from the downloads screen. 
                    //Use OfflineTransitionFeature to ensure the best possible user experience in this case.
                    mOfflineTransitionFeature.processOfflineDetailPageTransition(asin, refMarker, contentType);
                } else {
                    // Offline and not a season, the title is played at once. The marker fires
                    // before the playback initiator is looked up, so that lookup counts in the
                    // start-activity timing.
                    Profiler.trigger(ActivityMarkers.START_ACTIVITY_INTENT, ActivityExtras.PLAYBACK);
                    //Play offline movies directly from Browse grid.
                    final PlaybackInitiator playbackInitiator = PlaybackInitiator.forView(view);
                    playbackInitiator.startPlayback(asin);
                }
            }
        };
    }

    /**
     * The outer listener suppresses reporting. The inner one runs the real logic and suppresses
     * its duplicate report too.
     */
    @SuppressClickstreamReason("Already reporting using Clickstream click listener")
    @Override
    public void onClick(final View view) {
        mClickListener.onClick(view);
    }
}
