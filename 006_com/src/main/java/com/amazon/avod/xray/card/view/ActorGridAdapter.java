/*
 * Builds full-cast grid tiles from actor view models. It reuses a recycled tile when the grid
 * supplies one and tags each tile with a ref marker made of a fixed prefix plus the tile's
 * position. Callers outside the package reach the package-private constructor through the nested
 * AdapterFactory.
 */
package com.amazon.avod.xray.card.view;

import android.content.Context;
import android.view.View;

import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.xray.model.XrayActorViewModel;
import com.amazon.avod.xray.model.XrayFullCastTileViewModel;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Adapter used by a GridView to display actors occurring in a time frame of a video.
 */
public class ActorGridAdapter extends XrayImageGridAdapter<XrayActorViewModel> {
    private final String mTileRefPrefix;

    @VisibleForTesting
    ActorGridAdapter(@Nonnull final Context context,
            @Nonnull final String tileRefPrefix,
            final int numColumns) {
        super(context, numColumns);
        mTileRefPrefix = Preconditions.checkNotNull(tileRefPrefix);
    }

    @Override
    @Nonnull
    protected XrayGridTileView getViewInner(final int position, final View convertView, final XrayActorViewModel state) {
        // The cast assumes any recycled view was created by this adapter, and a view of another
        // type would throw ClassCastException. A null convertView falls through to creating a new
        // tile.
        XrayFullCastTileView tile = (XrayFullCastTileView) convertView;
        if (tile == null) {
            tile = new XrayFullCastTileView(getContext());
        }
        final XrayFullCastTileViewModel viewModel = XrayFullCastTileViewModel.fromXrayActorViewModel(getContext(), state);

        tile.setModel(viewModel);
        // The position is appended as decimal text, so prefix "cast_" at position 3 gives
        // "cast_3", and each tile ends up with a marker unique within this grid.
        RefMarkerUtils.setRefMarker(tile, mTileRefPrefix + String.valueOf(position));
        return tile;
    }

    public static class AdapterFactory {
        public ActorGridAdapter create(@Nonnull final Context context, @Nonnull final String tileRefPrefix, final int numColumns) {
            return new ActorGridAdapter(context, tileRefPrefix, numColumns);
        }
    }
}
