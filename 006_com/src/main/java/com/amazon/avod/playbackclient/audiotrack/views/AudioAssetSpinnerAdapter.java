/*
 * Renders each AudioLanguageAsset as a single TextView for a spinner. getView builds the collapsed
 * label with a localized audio prefix, while getDropDownView builds the plain list entry and then
 * restyles it with selector background and text colors. Both go through getTextView, which takes
 * the inflated, ref-marked view from the base class and fills in the text.
 */
package com.amazon.avod.playbackclient.audiotrack.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.core.AudioLanguageAsset;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;

/**
 * Represents an audio language asset in the audio track menu's spinner ui.
 * <p>
 * This adapter manages individual language selection items shown in the audio language spinner. These view
 * items represent the available audio language tracks in the audio menu (when multiple audio
 * languages exist).
 */
public class AudioAssetSpinnerAdapter extends AudioAssetAdapter {

    /**
     * Used when the asset has a track name: display name "English" with track name "Commentary"
     * gives "English (Commentary)", or "<audio label>: English (Commentary)" in the collapsed
     * view.
     */
    private static final String VALID_TRACK_FORMAT = "%s (%s)";
    private static final String EMPTY_TRACK_FORMAT = "%s";

    /**
     * Creates and initializes a AudioAssetSpinnerAdapter.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AudioAssetSpinnerAdapter(@Nonnull final Context context) {
        // ArrayAdapter's default views would use this layout, but both view methods are
        // overridden, so rows actually come from the base class's subtitle spinner layouts.
        super(context, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return getTextView(position, convertView, parent, false /* isDropDown */);
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        final TextView textView = getTextView(position, convertView, parent, true /* isDropDown */);

        final Resources res = textView.getContext().getResources();
        // Styling is applied on each call, so a reused convertView always receives the dropdown
        // background and text colors.
        textView.setBackground(res.getDrawable(R.drawable.ed_spinner_item_selector));
        textView.setTextColor(res.getColorStateList(R.color.spinner_text_selector));
        return textView;
    }

    @Nonnull
    private TextView getTextView(final int position, final View convertView, final ViewGroup parent, final boolean isDropDown) {
        final TextView textView;
        // The casts require both base layouts to have a TextView as their root; otherwise a
        // ClassCastException is thrown.
        if (isDropDown) {
            textView = (TextView) this.setupDropdownView(position, convertView, parent);
        } else {
            textView = (TextView) this.setupView(position, convertView, parent);
        }

        final AudioLanguageAsset audioLanguageAsset = this.getItem(position);

        String prefix = "";
        // Only the collapsed spinner gets the prefix; dropdown rows show bare names.
        if (!isDropDown) {
            final Resources resources = textView.getContext().getResources();
            prefix = resources.getString(R.string.audio) + ": ";
        }

        // A null or empty track name drops the parentheses, so only the display name, after any
        // prefix, is shown.
        if (Strings.isNullOrEmpty(audioLanguageAsset.getTrackName())) {
            textView.setText(String.format(prefix + EMPTY_TRACK_FORMAT, audioLanguageAsset.getDisplayName()));
        } else {
            textView.setText(String.format(prefix + VALID_TRACK_FORMAT, audioLanguageAsset.getDisplayName(),
                    audioLanguageAsset.getTrackName()));
        }

        return textView;
    }
}
