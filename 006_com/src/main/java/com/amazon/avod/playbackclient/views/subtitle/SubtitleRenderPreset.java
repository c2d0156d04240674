package com.amazon.avod.playbackclient.views.subtitle;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.method.TransformationMethod;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * SubtitleRenderPreset
 * <p/>
 * Immutable wrapper that carries information about a subtitle render preset
 */
public class SubtitleRenderPreset {
    private final String mPresetName;
    private final Drawable mIcon;
    private final Typeface mTextType;
    private final TransformationMethod mTextTransformationMethod;
    private final EdgeRenderer.EdgeType mTextEdgeType;
    private final float mTextFontScale;
    /**
     * The three colours are packed Android ARGB ints with alpha in the top byte, so 0x80000000 is
     * half-transparent black. They are stored as given, without checks.
     */
    private final int mTextArgbColor;
    private final int mBackgroundArgbColor;
    private final int mWindowArgbColor;

    /*default*/ SubtitleRenderPreset(@Nonnull final String presetName, @Nullable final Drawable icon,
                                     @Nonnull final Typeface textTypeface, @Nonnull final TransformationMethod textTransformationMethod,
                                     @Nonnull final EdgeRenderer.EdgeType textEdgeType, final float textFontScale, final int textArgbColor,
                                     final int backgroundArgbColor, final int windowArgbColor) {
        // The constructor is package-private, so presets are built only within this package. The
        // icon is the only nullable argument.
        mPresetName = Preconditions.checkNotNull(presetName, "presetName");
        mIcon = icon;
        mTextType = Preconditions.checkNotNull(textTypeface, "Typeface");
        mTextTransformationMethod = Preconditions.checkNotNull(textTransformationMethod, "TransformationMethod");
        mTextEdgeType = Preconditions.checkNotNull(textEdgeType, "EdgeType");
        // This rejects zero, negatives and NaN, since NaN > 0 is false. As a result, the getter's
        // @Nonnegative always holds.
        mTextFontScale = checkTextFontScale(textFontScale);
        mTextArgbColor = textArgbColor;
        mBackgroundArgbColor = backgroundArgbColor;
        mWindowArgbColor = windowArgbColor;
    }

    private static float checkTextFontScale(final float textFontScale) {
        Preconditions.checkArgument(textFontScale > 0.0f, "Font scale is a multiplier and must be positive");
        return textFontScale;
    }

    /**
     * @return the subtitle render preset text typeface to be used for rendering
     */
    @Nonnull
    public Typeface getTextTypeface() {
        return mTextType;
    }

    /**
     * @return the subtitle render preset text transformation method to be used for rendering
     */
    @Nonnull
    public TransformationMethod getTextTransformationMethod() {
        return mTextTransformationMethod;
    }

    /**
     * See {@link EdgeRenderer.EdgeType}.
     *
     * @return the subtitle render preset edge type to be used for rendering
     */
    @Nonnull
    public EdgeRenderer.EdgeType getTextEdgeType() {
        return mTextEdgeType;
    }

    /**
     * @return the positive font scaling factor to be used
     */
    @Nonnegative
    public float getTextFontScale() {
        return mTextFontScale;
    }

    /**
     * @return the subtitle text Argb color value to be used
     */
    public int getTextArgbColor() {
        return mTextArgbColor;
    }

    /**
     * @return the subtitle background Argb color value to be used
     */
    public int getBackgroundArgbColor() {
        return mBackgroundArgbColor;
    }

    /**
     * @return the subtitle window Argb color value to be used
     */
    public int getWindowArgbColor() {
        return mWindowArgbColor;
    }

    @Nullable
    public Drawable getIcon() {
        // This may return null. SubtitleMenu places the icon as layer 0 of the preset button
        // background.
        return mIcon;
    }

    @Override
    public String toString() {
        // Only the name is printed, not the rendering values.
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("mPresetName", mPresetName)
                .toString();
    }
}
