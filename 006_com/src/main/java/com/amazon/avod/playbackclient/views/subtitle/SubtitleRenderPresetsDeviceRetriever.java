package com.amazon.avod.playbackclient.views.subtitle;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.amazon.avod.playbackclient.subtitle.SubtitleDefaults;
import com.amazon.avod.playbackclient.subtitle.SubtitlePresetSource;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * Retrieves device default presets.
 */
public class SubtitleRenderPresetsDeviceRetriever {

    /**
     * Shared retriever for the device default subtitle configuration.
     */
    public static final SubtitleRenderPresetsDeviceRetriever DEFAULT_RETRIEVER =
            new SubtitleRenderPresetsDeviceRetriever();

    protected static final String PRESET_NAME = "Device";
    protected static final String DEFAULT_PRESET_NAME = "Default Device";
    /**
     * Device presets carry no icon, so anything showing a preset icon must accept null here.
     */
    protected static final Drawable ICON = null;
    private static final Typeface DEFAULT_TYPEFACE = Typeface.DEFAULT;

    /**
     * Shorthand method for getting presets when we aren't interested in retrieving the presets that
     * are currently being used (i.e. loading/caching), but just want the latest device presets.
     *
     * @return subtitle render preset which represent current device default values.
     */
    @Nonnull
    public SubtitleRenderPresets getDefaultPresets() {
        // Built fresh on each call with fixed values: no case transformation, no edge, unscaled
        // text (1.0f) and the default colours.
        final SubtitleRenderPreset defaultPreset = new SubtitleRenderPreset(
                DEFAULT_PRESET_NAME, ICON, DEFAULT_TYPEFACE,
                TransformationMethods.NO_OP,
                EdgeRenderer.EdgeType.NONE, 1.0f, SubtitleDefaults.TEXT_ARGB_COLOR,
                SubtitleDefaults.BACKGROUND_ARGB_COLOR, SubtitleDefaults.WINDOW_ARGB_COLOR);

        return fromSinglePreset(defaultPreset);
    }

    /**
     * @return the device default presets.
     */
    @Nonnull
    public SubtitleRenderPresets retrievePresets() {
        // Returns the same presets as getDefaultPresets() here. The class is not final, so a
        // subclass can override this.
        return getDefaultPresets();
    }

    /**
     * Constructs a {@link SubtitleRenderPresets} object from a single device preset.
     * @param presetDevice the single preset which is used to initialize the device group.
     * @return device presets, whose metadata are initialized using the single device preset.
     */
    @Nonnull
    protected static SubtitleRenderPresets fromSinglePreset(@Nonnull final SubtitleRenderPreset presetDevice) {
        // Always a one-element list tagged DEVICE, so the single preset becomes the whole device
        // group.
        ImmutableList<SubtitleRenderPreset> presets = ImmutableList.of(presetDevice);
        return new SubtitleRenderPresets(SubtitlePresetSource.DEVICE, presets);
    }
}
