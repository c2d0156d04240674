/*
 * Caps the video quality proposed to it at the sustainable quality level reported by the session
 * state. It returns whichever of the two has the lower bitrate. initialize must supply a non-null
 * context before any selectQuality call.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionState;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

public class PlaybackPerformanceBitrateSelectionComponent implements StreamingBitrateSelectionComponent {
    
    private ContentSessionContext mContext;

    @Override
    public void initialize(ContentSessionContext context) {
        Preconditions.checkNotNull(context);
        mContext = context;
    }
    
    @Override
    public SmoothStreamingQualityLevel selectQuality(
            StreamingBitrateSelectionState state,
            SmoothStreamingQualityLevel currentQualityLevel) {
        
        Preconditions.checkNotNull(mContext);
        Preconditions.checkNotNull(state);
        Preconditions.checkNotNull(state.getStream());
        // Only video streams are accepted; an audio stream fails this check with
        // IllegalArgumentException.
        Preconditions.checkArgument(state.getStream().isVideo());

        SmoothStreamingQualityLevel qualityLevel = null;
        
        final ContentSessionState sessionState = mContext.getState();
        // With no session state yet, the sustainable level stays null and the proposed level
        // passes through unchanged.
        if (sessionState != null) {
            qualityLevel = mContext.getState().getSustainableQualityLevel();
        }

        return getMinQualityLevel(currentQualityLevel, qualityLevel);
    }
    
    @Nullable
    private SmoothStreamingQualityLevel getMinQualityLevel(
            @Nullable final SmoothStreamingQualityLevel qualityLevel1,
            @Nullable final SmoothStreamingQualityLevel qualityLevel2) {
        
        // Starts from the second level, so equal bitrates return the sustainable level, and two
        // nulls return null. Example: a current level of 3,000,000 and a sustainable level of
        // 1,500,000 yields the sustainable one.
        SmoothStreamingQualityLevel level = qualityLevel2;

        if (qualityLevel1 != null) {
            if (level == null) {
                level = qualityLevel1;
            }
            else if (qualityLevel1.getBitrate() < level.getBitrate()) {
                level = qualityLevel1;
            }
        }
        
        return level;
    }

}
