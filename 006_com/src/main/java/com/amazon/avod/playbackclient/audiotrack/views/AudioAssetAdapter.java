package com.amazon.avod.playbackclient.audiotrack.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.core.AudioLanguageAsset;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.util.IETFUtils;
import com.amazon.avod.util.ViewUtils;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a selectable audio language asset in the audio track ui.
 * <p>
 * This class handles setting the appropriate layout for a DropDown or a non-DropDown. These view
 * items represent the individual elements in the audio track selection component.
 */
public abstract class AudioAssetAdapter extends ArrayAdapter<AudioLanguageAsset> {

    /**
     * Sentinel for "no track selected". Adapter positions start at 0, so -1 never matches a row.
     */
    static final int LANGUAGE_NOT_FOUND = -1;

    /**
     * Stays LANGUAGE_NOT_FOUND until setCurrentSelection is called. The controller only calls it
     * when the playing track's key matches an item.
     */
    private int mCurrentSelection = LANGUAGE_NOT_FOUND;
    /**
     * Joined into every row's ref marker in setupRequiredView, so it has to be set before rows
     * render. The controller sets it before adding any items.
     */
    private String mRefMarkerPrefix;

    /**
     * Creates and initializes an AudioAssetAdapter.
     */
    public AudioAssetAdapter(@Nonnull final Context context, final int textViewResourceId) {
        super(context, textViewResourceId);
    }

    /**
     * @param index the position of the currently selected audio track.
     */
    public void setCurrentSelection(final int index) {
        // Not checked against getCount(). The value is only compared with row positions.
        mCurrentSelection = index;
    }

    /**
     * Returns the index of the current selection
     */
    @Nonnull
    public int getCurrentSelection() {
        return mCurrentSelection;
    }

    /**
     * Sets the ref marker prefix used when reporting clicks in this menu.
     *
     * @param refMarkerPrefix a clickstream ref marker prefix.
     */
    public void setRefMarkerPrefix(@Nonnull final String refMarkerPrefix) {
        // Rejects null up front, so a missing prefix fails here instead of when rows are built.
        mRefMarkerPrefix = Preconditions.checkNotNull(refMarkerPrefix);
    }

    @Nonnull
    protected View setupView(final int position, @Nullable final View convertView, @Nonnull final ViewGroup parent) {
        return setupRequiredView(position, convertView, parent, R.layout.subtitle_language_spinner_item);
    }

    @Nonnull
    protected View setupDropdownView(final int position, @Nullable final View convertView, @Nonnull final ViewGroup parent) {
        return setupRequiredView(position, convertView, parent, R.layout.subtitle_language_spinner_dropdown_item);
    }

    /**
     * Both layouts go through here so that every row, collapsed or dropdown, carries a ref marker.
     * Clickstream reads it back through getRefMarkerFromView when a row is picked.
     */
    @Nonnull
    private View setupRequiredView(final int position, @Nullable final View convertView,
            @Nonnull final ViewGroup parent, final int layoutId) {
        final View view = ViewUtils.inflateViewForAdapter(convertView, parent, layoutId, false);

        // The ref marker ends with the clickstream tag of the asset's language
        final AudioLanguageAsset audioLanguageAsset = this.getItem(position);
        // With the controller's prefix "plr_b_mta_asset_", this gives the "..._mta_asset_fre-CA"
        // form noted in AudioTrackRefMarkers.
        final String refMarker = RefMarkerUtils.join(mRefMarkerPrefix,
                IETFUtils.convertToClickstreamLanguageTag(audioLanguageAsset.getLanguageCode()));
        RefMarkerUtils.setRefMarker(view, refMarker);

        return view;
    }
}
