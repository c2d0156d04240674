/*
 * Builds full-cast grid tiles from character view models. It mirrors the actor adapter except that
 * the tile model is made by the character conversion. Recycled tiles are reused, each tile gets a
 * ref marker of prefix plus position, and the nested AdapterFactory exposes the package-private
 * constructor.
 */
package com.amazon.avod.xray.card.view;

import android.content.Context;
import android.view.View;

import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.xray.model.XrayCharacterViewModel;
import com.amazon.avod.xray.model.XrayFullCastTileViewModel;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Adapter used by a GridView to display characters occurring in a time frame of a video.
 */
public class CharacterGridAdapter extends XrayImageGridAdapter<XrayCharacterViewModel> {
    private final String mTileRefPrefix;

    @VisibleForTesting
    CharacterGridAdapter(@Nonnull final Context context,
            @Nonnull final String tileRefPrefix,
            final int numColumns) {
        super(context, numColumns);
        mTileRefPrefix = Preconditions.checkNotNull(tileRefPrefix);
    }

    @Override
    @Nonnull
    protected XrayGridTileView getViewInner(final int position, final View convertView, final XrayCharacterViewModel state) {
        // Any recycled view must be a full-cast tile made by this adapter, or the cast throws
        // ClassCastException. When convertView is null, a fresh tile is built from the adapter's
        // context.
        XrayFullCastTileView tile = (XrayFullCastTileView) convertView;
        if (tile == null) {
            tile = new XrayFullCastTileView(getContext());
        }
        final XrayFullCastTileViewModel viewModel = XrayFullCastTileViewModel.fromXrayCharacterViewModel(getContext(), state);

        tile.setModel(viewModel);
        // The marker is the prefix followed by the position in decimal, so prefix "char_" at
        // position 12 gives "char_12". A recycled tile is re-tagged here, replacing its old
        // marker.
        RefMarkerUtils.setRefMarker(tile, mTileRefPrefix + String.valueOf(position));
        return tile;
    }

    public static class AdapterFactory {
        public CharacterGridAdapter create(@Nonnull final Context context, @Nonnull final String tileRefPrefix, final int numColumns) {
            return new CharacterGridAdapter(context, tileRefPrefix, numColumns);
        }
    }
}
