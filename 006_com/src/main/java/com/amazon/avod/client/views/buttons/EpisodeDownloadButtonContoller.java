/*
 * Declares a controller for an episode download ImageButton, which is bound through initialize and
 * driven through update with a state and an optional click listener.
 */
package com.amazon.avod.client.views.buttons;

import android.view.View;
import android.widget.ImageButton;

import com.amazon.avod.R;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;

/**
 * Class that is responsible for managing the Episode Download ImageButton.
 */
public interface EpisodeDownloadButtonContoller {
    /**
     * Each state carries the drawable resource shown for it, read back through getDrawableID.
     */
    enum DownloadButtonState {
        DEFAULT(R.drawable.tv_download_selector),
        DOWNLOADING(R.drawable.tv_download_pause),
        ERROR(R.drawable.tv_download_error),
        PAUSED(R.drawable.tv_download_resume),
        COMPLETE(R.drawable.ic_downloaded_amazon_dark);

        private final int mDrawableID;

        DownloadButtonState(final int resID) {
            mDrawableID = resID;
        }

        public int getDrawableID() {
            return mDrawableID;
        }

    }

    /**
     * An absent Optional means no click listener is supplied with this state.
     */
    void update(@Nonnull final DownloadButtonState downloadButtonState,
            @Nonnull final Optional<View.OnClickListener> onClickListener);

    void initialize(final @Nonnull ImageButton downloadButton);
}
