package com.amazon.avod.xray.navbar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.xray.model.XrayMusicViewModel;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * View encapsulating a music thumbnail. Music thumbnails provide a view with an album photo,
 * an artist name and a track title.
 */
public class XrayMusicThumbnailView extends BaseXrayItemThumbnailView {
    private final TextView mArtistTextView;
    private final TextView mTrackTextView;
    private XrayMusicViewModel mMusic;

    public XrayMusicThumbnailView(final Context context, final AttributeSet attrs) {
        // The music_image view must be present. The mItemPhotoView check below fails construction
        // otherwise.
        super(context, attrs, R.layout.xray_music_category, R.id.music_image);
        mArtistTextView = (TextView) findViewById(R.id.music_artist);
        mTrackTextView = (TextView) findViewById(R.id.music_track_title);

        Preconditions.checkNotNull(mArtistTextView);
        Preconditions.checkNotNull(mTrackTextView);
        Preconditions.checkNotNull(mItemPhotoView);
    }

    @Override
    protected void showItem() {
        // No Op, the music thumbnail does not change with the view mode.
    }

    @Override
    protected void hideItem() {
        // No Op, the music thumbnail does not change with the view mode.
    }

    @Override
    public void setItem(@Nonnull final Object item) {
        // A null item throws NullPointerException. A non-music item throws ClassCastException.
        mMusic = (XrayMusicViewModel)Preconditions.checkNotNull(item);
        mArtistTextView.setText(mMusic.getArtistName());
        AccessibilityUtils.setDescriptionToNotRead(mArtistTextView);

        mTrackTextView.setText(mMusic.getTitle());
        AccessibilityUtils.setDescriptionToNotRead(mTrackTextView);

        // Reads the text back from the views, passing the track title before the artist name.
        AccessibilityUtils.setDescription(this, true, R.string.description_music_track_by_artist,
                              mTrackTextView.getText(), mArtistTextView.getText());
    }

    @VisibleForTesting
    XrayMusicViewModel getMusic() {
        return mMusic;
    }
}
