package com.amazon.avod.playbackclient.audiotrack;

import android.content.Context;

import com.amazon.avod.playbackclient.audiotrack.views.AudioAssetAdapter;
import com.amazon.avod.playbackclient.audiotrack.views.AudioAssetSpinnerAdapter;
import com.amazon.avod.playbackclient.audiotrack.views.AudioTrackMenuPresenter;
import com.amazon.avod.playbackclient.audiotrack.views.AudioTrackNoOpPanePresenter;
import com.amazon.avod.playbackclient.audiotrack.views.AudioTrackPanePresenter;
import com.amazon.avod.playbackclient.audiotrack.views.AudioTrackSpinnerMenuPresenter;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A presenter factory that uses simple spinners for selecting audio tracks.
 */
public class SimpleMenuAudioTrackPresenterFactory implements AudioTrackPresenterFactory {
    /**
     * Held only for the spinner adapter; neither presenter needs a context.
     */
    private final Context mContext;
    
    /**
     * Constructs a new {@link SimpleMenuAudioTrackPresenterFactory}.
     * 
     * @param context The {@link Context} for the activity on which the {@link AudioTrackFeature}
     *                displays.
     */
    public SimpleMenuAudioTrackPresenterFactory(final @Nonnull Context context) {
        // Null is rejected here, so createAudioAssetAdapter never builds an adapter without a
        // context.
        mContext = Preconditions.checkNotNull(context, "Context cannot be null");
    }
    
    /**
     * {@inheritDoc}
     * 
     * @return A spinner-based implementation of {@link AudioTrackMenuPresenter}.
     */
    @Override
    public AudioTrackMenuPresenter createAudioTrackMenuPresenter() {
        return new AudioTrackSpinnerMenuPresenter();
    }

    /**
     * {@inheritDoc}
     * 
     * @return A no-op implementation of {@link AudioTrackPanePresenter}.
     */
    @Override
    public AudioTrackPanePresenter createAudioTrackPanePresenter() {
        // A no-op pane means track choices are shown only through the spinner menu and adapter.
        return new AudioTrackNoOpPanePresenter();
    }

    /**
     * {@inheritDoc}
     * 
     * @return A spinner-based implementation of {@link AudioAssetAdapter}.
     */
    @Override
    public AudioAssetAdapter createAudioAssetAdapter() {
        // Each call builds a new adapter bound to the stored context. Nothing is cached.
        return new AudioAssetSpinnerAdapter(mContext);
    }
}
