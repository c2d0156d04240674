/*
 * Binds one music track view model into an inflated tile of text fields and two buttons: one jumps
 * playback to the track's scene and the other opens an external store. The constructor inflates
 * the layout and caches the child views. initialize must then supply the page info source, jump
 * listener and data connection before setModel, which throws otherwise. setModel shows or hides
 * each part from the model's contents and from the data connection state at bind time. Each click
 * handler reads the ref marker from the clicked button, reports clickstream page data, then hands
 * off to its listener.
 */
package com.amazon.avod.xray.card.view;

import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageInfoSource;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.util.playback.DurationUtils;
import com.amazon.avod.xray.listener.OnJumpToTimeListener;
import com.amazon.avod.xray.listener.OnViewInStoreListener;
import com.amazon.avod.xray.model.XrayMusicViewModel;
import com.amazon.avod.xray.util.XrayPageInfoUtils;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class XrayFullMusicTileView extends XrayGridTileView {
    @Nonnull
    private final TextView mTrackName;
    @Nonnull
    private final TextView mArtist;
    @Nonnull
    private final Button mJumpToSceneButton;
    @Nonnull
    private final Button mViewInStoreButton;
    @Nonnull
    private final TextView mTime;
    @Nonnull
    private final TextView mDescription;
    /**
     * Scratch buffer handed to every time-formatting call in this tile, so one builder is reused
     * across rebinds.
     */
    @Nonnull
    private final StringBuilder mVideoTimeBuilder;
    private PageInfoSource mPageInfoSource;
    /**
     * Set only through initialize, where a null check guards it, so a non-null value here also
     * means the other two collaborators were set.
     */
    private OnJumpToTimeListener mOnJumpToTimeListener;

    /**
     * Queried on every setModel call, not once, so the store button reflects connectivity at the
     * moment each model is bound.
     */
    private DataConnection mDataConnection;

    public XrayFullMusicTileView(final Context context, final AttributeSet attrs) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.xray_full_music_tile_view_layout, this, true);

        mTrackName = (TextView) findViewById(R.id.track_name);
        mArtist = (TextView) findViewById(R.id.artist);
        mJumpToSceneButton = (Button) findViewById(R.id.jump_to_scene);
        mViewInStoreButton = (Button) findViewById(R.id.view_in_music_store);
        mTime = (TextView) findViewById(R.id.time);
        mDescription = (TextView) findViewById(R.id.description);
        mVideoTimeBuilder = new StringBuilder();

        View albumImageContainer = findViewById(R.id.album_image);
        BadgeableCoverView albumImage = (BadgeableCoverView) albumImageContainer
            .findViewById(R.id.Image);

        // Hands the album cover view to the superclass so that image loading for grid tiles can
        // target it.
        registerImageView(albumImage);
    }

    /**
     * Must run before the first setModel; the three values are captured by the click listeners
     * that setModel creates.
     */
    public void initialize(final @Nonnull PageInfoSource pageInfoSource,
                           final @Nonnull OnJumpToTimeListener listener,
                           final @Nonnull DataConnection dataConnection) {
        mPageInfoSource = Preconditions.checkNotNull(pageInfoSource, "pageInfoSource was null");
        mOnJumpToTimeListener = Preconditions.checkNotNull(listener, "listener was null");
        mDataConnection = Preconditions.checkNotNull(dataConnection, "DataConnection was null");
    }

    private boolean isInitialized() {
        return mOnJumpToTimeListener != null;
    }

    /**
     * Can be called again on the same tile, because every branch below sets visibility both ways
     * and nothing shown by a previous model stays visible by accident.
     */
    public void setModel(final @Nonnull XrayMusicViewModel model) {
        Preconditions.checkState(isInitialized(), "initialize() must be called first");
        Preconditions.checkNotNull(model);
        updateText(mTrackName, model.getTitle());
        updateText(mArtist, model.getArtistName());
        updateText(mDescription, model.getDescription());

        // A track without an event has no scene time, so the jump button and time label are hidden
        // together rather than showing a stale time.
        if (model.getEvent() != null) {
            mJumpToSceneButton.setOnClickListener(createJumpToTimeListener(model));
            mTime.setText(createTimeText(model));
            mJumpToSceneButton.setVisibility(View.VISIBLE);
            mTime.setVisibility(View.VISIBLE);
        } else {
            mJumpToSceneButton.setVisibility(View.GONE);
            mTime.setVisibility(View.GONE);
        }

        //if we have a listener defined for the buy button and the
        // user has a data connection
        if (model.getOnViewInStoreListener() != null && mDataConnection.hasDataConnection()) {
            mViewInStoreButton.setText(model.getBuyButtonText());
            mViewInStoreButton.setOnClickListener(wrapViewInStoreListener(model));
            mViewInStoreButton.setVisibility(View.VISIBLE);
        } else {
            // Hidden when either the listener is missing or the device is offline at bind time; a
            // connection that returns later does not reveal the button until setModel runs again.
            mViewInStoreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Null and empty text are treated alike and hide the view, so a model missing an artist, for
     * example, leaves no blank row.
     */
    private void updateText(final @Nonnull TextView view, final String text) {
        Preconditions.checkNotNull(view);
        if (Strings.isNullOrEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts the event start from seconds to milliseconds before formatting; for example, 125
     * seconds becomes 125000 ms.
     */
    private String createTimeText(final @Nonnull XrayMusicViewModel model) {
        String text = DurationUtils.format(
                TimeUnit.SECONDS.toMillis(model.getEvent().getStartTime()),
                "HH:mm:ss", mVideoTimeBuilder, true);
        return text;
    }

    /**
     * The marker is stored on the button and read back at click time, so it may be set before or
     * after setModel.
     */
    public void setRefMarkerForJumpToScene(final @Nonnull String refMarker) {
        RefMarkerUtils.setRefMarker(mJumpToSceneButton, Preconditions.checkNotNull(refMarker));
    }

    public void setRefMarkerForViewInStore(final @Nonnull String refMarker) {
        RefMarkerUtils.setRefMarker(mViewInStoreButton, Preconditions.checkNotNull(refMarker));
    }

    private View.OnClickListener createJumpToTimeListener(final @Nonnull XrayMusicViewModel model) {
        // Captured once when the listener is built, so a later model change needs a new setModel
        // call to update the jump target.
        final long videoTime = TimeUnit.SECONDS.toMillis(model.getEvent().getStartTime());
        return new View.OnClickListener() {
            @SuppressClickstreamReason("Duplicate. Logged as pageHit at target page.")
            @Override
            public void onClick(final View view) {
                String refMarker = RefMarkerUtils.getRefMarker(view);
                XrayPageInfoUtils.reportDataOnlyPageIdOverride(mPageInfoSource.getPageInfo(), model, refMarker);
                mOnJumpToTimeListener.onJumpToTime(refMarker, videoTime);
            }
        };
    }

    private View.OnClickListener wrapViewInStoreListener(final @Nonnull XrayMusicViewModel model) {
        final OnViewInStoreListener listener = model.getOnViewInStoreListener();
        // setModel only calls this after checking the listener, so this check guards other
        // callers.
        Preconditions.checkArgument(listener != null, "This method should only be called for models with non-null listeners");
        return new View.OnClickListener() {
            @SuppressClickstreamReason("Duplicate. Logged as pageHit at target page.")
            @Override
            public void onClick(final View view) {
                String refMarker = RefMarkerUtils.getRefMarker(view);
                XrayPageInfoUtils.reportPageIdOverrideForExternalStore(mPageInfoSource.getPageInfo(), model, refMarker);
                // Passes the tile's own context to the store listener rather than the clicked
                // view's.
                listener.onViewInStore(getContext());
            }
        };
    }
}
