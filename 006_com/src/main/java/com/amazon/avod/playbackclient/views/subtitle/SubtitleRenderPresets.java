package com.amazon.avod.playbackclient.views.subtitle;

import com.amazon.avod.playbackclient.subtitle.SubtitlePresetSource;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * SubtitleRenderPresets
 * <p/>
 * Immutable wrapper that carries information about the available subtitle render presets
 */
public class SubtitleRenderPresets {
    private final SubtitlePresetSource mPresetSource;
    /**
     * Order matters here. SubtitleMenu gives the preset at index i to its i-th preset button and
     * requires the list size to equal the button count.
     */
    private final ImmutableList<SubtitleRenderPreset> mList;

    /*default*/ SubtitleRenderPresets(@Nonnull final SubtitlePresetSource presetSource,
                                      @Nonnull final ImmutableList<SubtitleRenderPreset> list) {
        mPresetSource = Preconditions.checkNotNull(presetSource);
        mList = Preconditions.checkNotNull(list);
    }

    /**
     * Returns the source of this list of presets.
     */
    @Nonnull
    public SubtitlePresetSource getPresetSource() {
        return mPresetSource;
    }

    /**
     * @return The list of available subtitle render presets.
     */
    @Nonnull
    public ImmutableList<SubtitleRenderPreset> getList() {
        return mList;
    }

    @Override
    public String toString() {
        // This prints the count only, not each preset.
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("source", mPresetSource)
                .add("numPresets", mList.size())
                .toString();
    }
}
