package com.amazon.avod.playbackclient.audiotrack.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amazon.avod.core.AudioLanguageAsset;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.util.ViewUtils;

/**
 * Represents an audio language asset in the audio track menu's list ui.
 * <p>
 * This adapter manages the individual language textual selection items. These view items represent
 * the list of audio language tracks in the audio menu (when multiple audio languages exist).
 */
public class AudioAssetListAdapter extends AudioAssetAdapter {

    /**
     * Creates and initializes a AudioAssetListAdapter.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AudioAssetListAdapter(final Context context) {
        super(context, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        // Uses the subtitle_language_spinner_item layout and sets its ref marker. The id lookups
        // below depend on that layout.
        final View view = setupView(position, convertView, parent);

        final TextView renderer =
                ViewUtils.findViewById(view, R.id.subtitle_list_item_language, TextView.class);

        final AudioLanguageAsset audioLanguageAsset = this.getItem(position);
        renderer.setText(audioLanguageAsset.getDisplayName());

        // With the default selection LANGUAGE_NOT_FOUND (-1), no position matches, so no radio
        // button is checked until a track is selected.
        final boolean isSelected = this.getCurrentSelection() != Integer.MIN_VALUE &&
                position == this.getCurrentSelection();

        final RadioButton radioButton = (RadioButton) view.findViewById(R.id.subtitle_list_item_radio_button);
        // A layout without the radio button still renders, but only as text.
        if (radioButton != null) {
            radioButton.setChecked(isSelected);
        }

        return view;
    }
}
