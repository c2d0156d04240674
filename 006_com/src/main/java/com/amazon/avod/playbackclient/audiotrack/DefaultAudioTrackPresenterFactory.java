package com.amazon.avod.playbackclient.audiotrack;

import android.content.Context;

import com.amazon.avod.playbackclient.audiotrack.views.AudioAssetAdapter;
import com.amazon.avod.playbackclient.audiotrack.views.AudioAssetListAdapter;
import com.amazon.avod.playbackclient.audiotrack.views.AudioTrackMenuPresenter;
import com.amazon.avod.playbackclient.audiotrack.views.AudioTrackMultiPanePresenter;
import com.amazon.avod.playbackclient.audiotrack.views.AudioTrackPanePresenter;
import com.amazon.avod.playbackclient.audiotrack.views.DefaultAudioTrackMenuPresenter;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A default factory class for use with the {@link AudioTrackFeature}.
 */
public class DefaultAudioTrackPresenterFactory implements AudioTrackPresenterFactory {
    /**
     * Held only for the asset adapter; neither presenter needs a context.
     */
    private final Context mContext;
    
    /**
     * Constructs a new {@link DefaultAudioTrackPresenterFactory}.
     * 
     * @param context The {@link Context} for the activity on which the {@link AudioTrackFeature}
     *                displays.
     */
    public DefaultAudioTrackPresenterFactory(final @Nonnull Context context) {
        // Null is rejected here, so createAudioAssetAdapter never builds an adapter without a
        // context.
        mContext = Preconditions.checkNotNull(context, "Context cannot be null");
    }
    
    /**
     * {@inheritDoc}
     * 
     * @return A default implementation of {@link AudioTrackMenuPresenter}.
     */
    @Override
    public AudioTrackMenuPresenter createAudioTrackMenuPresenter() {
        return new DefaultAudioTrackMenuPresenter();
    }

    /**
     * {@inheritDoc}
     * 
     * @return A multi-pane implementation of {@link AudioTrackPanePresenter}.
     */
    @Override
    public AudioTrackPanePresenter createAudioTrackPanePresenter() {
        return new AudioTrackMultiPanePresenter();
    }

    /**
     * {@inheritDoc}
     * 
     * @return A list-based implementation of {@link AudioAssetAdapter}.
     */
    @Override
    public AudioAssetAdapter createAudioAssetAdapter() {
        // Each call builds a new adapter bound to the stored context. Nothing is cached, so every
        // feature gets its own adapter.
        return new AudioAssetListAdapter(mContext);
    }
}
