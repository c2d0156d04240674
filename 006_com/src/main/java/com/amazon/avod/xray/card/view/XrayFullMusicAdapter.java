package com.amazon.avod.xray.card.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageInfoSource;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.xray.card.view.util.XrayFullMusicRefMarkers;
import com.amazon.avod.xray.listener.OnJumpToTimeListener;
import com.amazon.avod.xray.model.XrayMusicViewModel;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Renderer for the {@link XrayFullMusicView} view list.
 */
public class XrayFullMusicAdapter extends XrayImageGridAdapter<XrayMusicViewModel> {
    /**
     * There will only ever be 1 column for the full music view list.
     */
    private static final int ONE_COLUMN = 1;

    /**
     * Handles jump to scene clicks. Must not be null during rendering.
     */
    private OnJumpToTimeListener mOnJumpToTimeListener;

    /**
     * See {@link #initialize(PageInfoSource, OnJumpToTimeListener, XrayFullMusicRefMarkers, DataConnection)}
     */
    private PageInfoSource mPageInfoSource;

    /**
     * Handles refmarker creation for action elements in the card. Must not be null during rendering.
     */
    private XrayFullMusicRefMarkers mRefMarkers;

    /**
     * Data connection handed to the tile views. Must not be null during rendering.
     */
    private DataConnection mDataConnection;

    /**
     * Inflates layouts. Must not be null.
     */
    private final ProfiledLayoutInflater mInflater;

    /**
     * Creates a new adapter.
     * @param context Context used to create the adapter. Must not be null.
     */
    XrayFullMusicAdapter(final Context context) {
        // The constructor below lets tests supply resources and an inflater.
        this(context, context.getResources(), ProfiledLayoutInflater.from(context));
    }

    @VisibleForTesting
    XrayFullMusicAdapter(final Context context, final Resources res, final ProfiledLayoutInflater inflater) {
        // This list view always uses a single column.
        super(context, ONE_COLUMN);
        mInflater = inflater;
    }

    /**
     * Initialize the adapter.
     */
    public void initialize(@Nonnull final PageInfoSource pageInfoSource, @Nonnull final OnJumpToTimeListener onJumpToTimeListener,
            @Nonnull final XrayFullMusicRefMarkers refMarkers, @Nonnull final DataConnection dataConnection) {
        // Must run before rendering. New tiles are initialized with these fields.
        mPageInfoSource = Preconditions.checkNotNull(pageInfoSource, "null pageInfoSource");
        mOnJumpToTimeListener = Preconditions.checkNotNull(onJumpToTimeListener, "null onJumpToTimeListener");
        mRefMarkers = Preconditions.checkNotNull(refMarkers, "null refMarkers");
        mDataConnection = Preconditions.checkNotNull(dataConnection, "null dataConnection");
    }

    @Override
    public XrayFullMusicTileView getViewInner(final int position, final View convertView, final XrayMusicViewModel model) {
        /* Inflate layout or reuse passed in view object */
        final XrayFullMusicTileView view;
        // Only tiles of this type are reused, and reused tiles keep the listeners and connection
        // they got when first inflated.
        if (convertView instanceof XrayFullMusicTileView) {
            view = (XrayFullMusicTileView) convertView;
        } else {
            view = (XrayFullMusicTileView) mInflater.inflate(R.layout.xray_full_music_tile_view, null);
            view.initialize(mPageInfoSource, mOnJumpToTimeListener, mDataConnection);
        }
        // The model is set first, and then the refmarkers for this position are attached.
        view.setModel(model);

        // setup refmarker strings for various actions on this view
        view.setRefMarkerForJumpToScene(mRefMarkers.getJumpToScenePrefix() + String.valueOf(position));
        // Both refmarkers end with the row position. For example, row 3 gets the prefix followed
        // by "3".
        view.setRefMarkerForViewInStore(mRefMarkers.getViewInStorePrefix() + String.valueOf(position));

        return view;
    }

    /**
     * Creates new instances of the adapter.
     */
    public static class AdapterFactory {
        /**
         * Creates a new adapter with the given context.
         * @param context Context used by the adapter. Must not be null.
         */
        public XrayFullMusicAdapter create(final Context context) {
            // The constructor is package-private, so code outside this package creates adapters
            // through this factory.
            return new XrayFullMusicAdapter(context);
        }
    }
}
