package com.amazon.avod.playbackclient.audiotrack;

import com.amazon.avod.playbackclient.activity.feature.PlaybackFeature;

/**
 * Interface for player feature providing audio track selection support.
 */
public interface AudioTrackFeature extends PlaybackFeature {
}
