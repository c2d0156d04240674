/*
 * Holds an ordered, immutable list of four subtitle presets, plus the JSON object they were read
 * from when they came from JSON. fromJson reads each top-level key of that object as a preset name
 * and turns its nested object into a SubtitlePreset via SubtitlePreset.Builder. It feeds the
 * results to the nested Builder, whose build() demands exactly four presets and sorts them with
 * "default" first and the rest by name. DEFAULT_PRESETS bypasses the Builder and carries no JSON
 * object.
 */
package com.amazon.avod.playbackclient.subtitle;

import android.graphics.Color;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collections of subtitle Presets. It also keeps the json object the presets were parsed from.
 */
@Immutable
public class SubtitlePresets {

    /**
     * Field names expected inside each preset object; every one is required, since the org.json
     * get calls throw JSONException when a key is missing.
     */
    private static final String TEXT_COLOR = "txtColor";
    private static final String TEXT_OPACITY = "txtOpacity";
    private static final String TEXT_SIZE = "txtSize";
    private static final String TEXT_FONT = "txtFont";
    private static final String TEXT_EDGE = "txtEdge";
    private static final String BACKGROUND_COLOR = "bgColor";
    private static final String BACKGROUND_OPACITY = "bgOpacity";
    private static final String TRANSITION = "transition";
    private static final String WINDOW_COLOR = "winColor";
    private static final String WINDOW_OPACITY = "winOpacity";
    private static final String CUSTOMIZED = "customized";
    private static final String ICON_URI = "uri";

    /**
     * Already in the order the Builder's comparator would give (default, preset1, preset2,
     * preset3), so it lines up with lists built from JSON.
     */
    public static final SubtitlePresets DEFAULT_PRESETS =
            new SubtitlePresets(
                    ImmutableList.of(
                            SubtitlePreset.DEFAULT,
                            SubtitlePreset.SYSTEM_PRESET_1,
                            SubtitlePreset.SYSTEM_PRESET_2,
                            SubtitlePreset.SYSTEM_PRESET_3
                    )
            );

    private final ImmutableList<SubtitlePreset> mPresets;

    /**
     * Null for DEFAULT_PRESETS; otherwise the very object passed to fromJson, held by reference.
     */
    private final JSONObject mJsonObject;

    private SubtitlePresets(@Nonnull final ImmutableList<SubtitlePreset> subtitlePresets) {
        this(subtitlePresets, null);
    }

    private SubtitlePresets(@Nonnull final ImmutableList<SubtitlePreset> subtitlePresets,
                            @Nullable final JSONObject jsonObject) {
        mPresets = Preconditions.checkNotNull(subtitlePresets);
        mJsonObject = jsonObject;
    }

    @Nonnull
    public static SubtitlePresets fromJson(final JSONObject json) throws JSONException {
        final SubtitlePresets.Builder subtitlePresetsBuilder = SubtitlePresets.Builder.newBuilder();
        final Iterator<String> it = json.keys();
        while (it.hasNext()) {
            final String presetName = it.next();
            final JSONObject presetJson = json.getJSONObject(presetName);

            final int textColor = parseColor(presetJson.getString(TEXT_COLOR));
            final double textOpacity = presetJson.getDouble(TEXT_OPACITY);
            final double textSize = presetJson.getDouble(TEXT_SIZE);
            final SubtitlePreset.Font textFont = SubtitlePreset.Font.lookup(presetJson.getString(TEXT_FONT));
            final SubtitlePreset.Edge textEdge = SubtitlePreset.Edge.lookup(presetJson.getString(TEXT_EDGE));

            final int backgroundColor = parseColor(presetJson.getString(BACKGROUND_COLOR));
            final double backgroundOpacity = presetJson.getDouble(BACKGROUND_OPACITY);

            final SubtitlePreset.Transition transition =
                    SubtitlePreset.Transition.lookup(presetJson.getString(TRANSITION));

            final int windowColor = parseColor(presetJson.getString(WINDOW_COLOR));
            final double windowOpacity = presetJson.getDouble(WINDOW_OPACITY);

            final boolean isCustomized = presetJson.getBoolean(CUSTOMIZED);

            // An unparseable URI is logged and becomes null rather than failing the whole parse.
            final URI iconUri = parseURI(presetJson.getString(ICON_URI));

            // No placeholder is set here, so every parsed preset carries the default placeholder
            // drawable.
            subtitlePresetsBuilder.addPreset(
                    SubtitlePreset.Builder.newBuilder()
                            .setPresetName(presetName)
                            .setTextColor(textColor)
                            .setTextOpacity((float) textOpacity)
                            .setTextSize((float) textSize)
                            .setTextEdge(textEdge)
                            .setTextFont(textFont)
                            .setBackgroundColor(backgroundColor)
                            .setBackgroundOpacity((float) backgroundOpacity)
                            .setTransition(transition)
                            .setWindowColor(windowColor)
                            .setWindowOpacity((float) windowOpacity)
                            .setIsCustomized(isCustomized)
                            .setIconUri(iconUri)
                            .build()
            );
        }
        subtitlePresetsBuilder.setJsonObject(json);
        return subtitlePresetsBuilder.build();
    }

    @Nonnull
    public ImmutableList<SubtitlePreset> getPresets() {
        return mPresets;
    }

    @Nullable
    public JSONObject getJsonObject() {
        return mJsonObject;
    }

    /**
     * Accepts the forms Color.parseColor understands, such as "#RRGGBB", "#AARRGGBB" and a set of
     * colour names.
     */
    private static int parseColor(final String colorString) {
        return Color.parseColor(colorString);
    }

    @Nullable
    private static URI parseURI(@Nonnull final String uriString) {
        Preconditions.checkNotNull(uriString);
        URI uri;
        try {
            uri = new java.net.URI(uriString);
        } catch (URISyntaxException e) {
            DLog.exception(e, "URISyntaxException occurred while parsing the subtitle presets icon uri");
            uri = null;
        }
        return uri;
    }

    /**
     * Provides builder for {@link SubtitlePresets}.
     */
    public static class Builder {
        private static final int NUMBER_OF_PRESETS = 4;
        /**
         * Puts "default" before everything else and orders the rest by case-sensitive
         * String.compareTo; e.g. preset2, default, preset1, preset3 becomes default, preset1,
         * preset2, preset3.
         */
        private static final Comparator<SubtitlePreset> SORT_BY_PRESET_NAME = new Comparator<SubtitlePreset>() {
            @Override
            public int compare(SubtitlePreset lhs, SubtitlePreset rhs) {
                // Two "default" names must compare equal for the ordering to stay consistent when
                // the name appears twice.
                if (SubtitlePreset.DEFAULT_NAME.equals(lhs.getPresetName()) && SubtitlePreset.DEFAULT_NAME.equals(rhs.getPresetName())) {
                    return 0;
                }
                if (SubtitlePreset.DEFAULT_NAME.equals(lhs.getPresetName())) {
                    return -1;
                }
                if (SubtitlePreset.DEFAULT_NAME.equals(rhs.getPresetName())) {
                    return 1;
                }
                return lhs.getPresetName().compareTo(rhs.getPresetName());
            }
        };

        /**
         * Names are not checked for uniqueness, so duplicates are kept and counted.
         */
        private final List<SubtitlePreset> mPresets = Lists.newArrayListWithCapacity(NUMBER_OF_PRESETS);

        private JSONObject mJsonObject;

        private Builder() {
        }

        /**
         * Creates a new instance of the builder
         *
         * @return {@link Builder}
         */
        @Nonnull
        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Add Subtitle Preset.
         *
         * @param subtitlePreset {@link SubtitlePreset}
         */
        public Builder addPreset(@Nonnull final SubtitlePreset subtitlePreset) {
            mPresets.add(Preconditions.checkNotNull(subtitlePreset));
            return Builder.this;
        }

        public Builder setJsonObject(@Nonnull final JSONObject jsonObject) {
            mJsonObject = Preconditions.checkNotNull(jsonObject);
            return this;
        }

        @Nonnull
        public SubtitlePresets build() {
            // Throws IllegalStateException for any count other than four, including after reset()
            // with nothing added again.
            Preconditions.checkState(mPresets.size() == NUMBER_OF_PRESETS);

            // Sorts the Builder's own list in place; copyOf then snapshots it, so later addPreset
            // calls do not reach the built object.
            Collections.sort(mPresets, SORT_BY_PRESET_NAME);

            return new SubtitlePresets( ImmutableList.copyOf(mPresets), mJsonObject);
        }

        /**
         * Clears only the presets; a JSON object set earlier stays and is attached to the next
         * build.
         */
        public void reset() {
            mPresets.clear();
        }
    }
}
