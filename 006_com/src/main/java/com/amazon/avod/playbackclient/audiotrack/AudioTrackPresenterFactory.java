package com.amazon.avod.playbackclient.audiotrack;

import com.amazon.avod.playbackclient.audiotrack.views.AudioAssetAdapter;
import com.amazon.avod.playbackclient.audiotrack.views.AudioTrackMenuPresenter;
import com.amazon.avod.playbackclient.audiotrack.views.AudioTrackPanePresenter;

/**
 * A factory for creating the presenters used by the {@link AudioTrackFeature}.
 */
public interface AudioTrackPresenterFactory {
    /**
     * @return A new {@link AudioTrackMenuPresenter} for use with the {@link AudioTrackFeature}.
     */
    public AudioTrackMenuPresenter createAudioTrackMenuPresenter();
    
    /**
     * @return A new {@link AudioTrackPanePresenter} for use with the {@link AudioTrackFeature}.
     */
    public AudioTrackPanePresenter createAudioTrackPanePresenter();
    
    /**
     * @return A new {@link AudioAssetAdapter} for use with the {@link AudioTrackFeature}.
     */
    public AudioAssetAdapter createAudioAssetAdapter();
}
