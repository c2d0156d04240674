/*
 * Describes one immutable set of subtitle display settings: font, edge style, caption transition,
 * text, background and window colours with their opacities, a text size multiplier, a customised
 * flag, an optional icon URI and a placeholder drawable. Instances come only from the nested
 * Builder. Its setters quietly keep the prior value on null or out-of-range input, and the private
 * constructor then checks the same limits again. Four ready-made presets are kept as constants.
 * The nested enums map fixed string keys to constants through lookup methods that return null on
 * unknown input. The Builder setters ignore that null, so a bad string falls back to the Builder
 * default.
 */
package com.amazon.avod.playbackclient.subtitle;

import android.graphics.Color;

import com.amazon.avod.playbackclient.R;
import com.amazon.avod.util.EnumUtils;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.net.URI;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Configurations of subtitle settings, such as fontSize, fontFamily, etc
 */
@Immutable
public class SubtitlePreset {

    /**
     * Name reserved for the default preset; the preset-list comparator in SubtitlePresets.Builder
     * uses it to sort that preset first.
     */
    public static final String DEFAULT_NAME = "default";
    /**
     * Inserted between the preset name and the extension by getNormalizedIconFilename.
     */
    private static final String PRESET_ICON_SUFFIX = "icon";

    private final String mPresetName;
    private final Font mTextFont;
    private final Edge mTextEdge;
    private final Transition mTransition;
    /**
     * Colour fields hold Android packed ARGB ints, as given by the Color constants or by
     * Color.parseColor.
     */
    private final int mTextColor;
    /**
     * Each opacity field lies in [0, 1], enforced by the constructor.
     */
    private final float mTextOpacity;
    /**
     * A scale factor rather than an absolute size: 1.0f is the base size, and the value must be
     * greater than zero.
     */
    private final float mTextSize;
    private final int mBackgroundColor;
    private final float mBackgroundOpacity;
    private final int mWindowColor;
    private final float mWindowOpacity;
    private final boolean mCustomized;
    private final URI mIconUri;
    /**
     * Android drawable resource id; presets parsed from JSON keep the Builder default, because
     * that path never sets it.
     */
    private final int mPlaceholderResId;

    /**
     * These values match the Builder defaults exactly, so a Builder given only a name yields these
     * same settings under that name.
     */
    public static final SubtitlePreset DEFAULT = Builder.newBuilder()
            .setPresetName(DEFAULT_NAME)
            .setTransition(Transition.POP_ON)
            .setTextFont(Font.PROPORTIONAL_SERIF)
            .setTextEdge(Edge.NONE)
            .setTextColor(Color.WHITE)
            .setTextOpacity(1.0f)
            .setTextSize(1.0f)
            .setBackgroundColor(Color.GRAY)
            .setBackgroundOpacity(0.50f)
            .setWindowColor(Color.GRAY)
            .setWindowOpacity(0.0f)
            .setIsCustomized(false)
            .setIconUri(null)
            .setPlaceholderResId(R.drawable.subtitle_preset_placeholder_default)
            .build();

    /**
     * The three system presets differ from DEFAULT in their colours, background opacity, name and
     * placeholder, but share its transition, font, edge, text opacity, size and window opacity.
     */
    public static final SubtitlePreset SYSTEM_PRESET_1 = Builder.newBuilder()
            .setPresetName("preset1")
            .setTransition(Transition.POP_ON)
            .setTextFont(Font.PROPORTIONAL_SERIF)
            .setTextEdge(Edge.NONE)
            .setTextColor(Color.WHITE)
            .setTextOpacity(1.0f)
            .setTextSize(1.0f)
            .setBackgroundColor(Color.DKGRAY)
            .setBackgroundOpacity(1.0f)
            .setWindowColor(Color.DKGRAY)
            .setWindowOpacity(0.0f)
            .setIsCustomized(false)
            .setIconUri(null)
            .setPlaceholderResId(R.drawable.subtitle_preset_placeholder_1)
            .build();

    public static final SubtitlePreset SYSTEM_PRESET_2 = Builder.newBuilder()
            .setPresetName("preset2")
            .setTransition(Transition.POP_ON)
            .setTextFont(Font.PROPORTIONAL_SERIF)
            .setTextEdge(Edge.NONE)
            .setTextColor(Color.YELLOW)
            .setTextOpacity(1.0f)
            .setTextSize(1.0f)
            .setBackgroundColor(Color.BLACK)
            .setBackgroundOpacity(1.0f)
            .setWindowColor(Color.BLACK)
            .setWindowOpacity(0.0f)
            .setIsCustomized(false)
            .setIconUri(null)
            .setPlaceholderResId(R.drawable.subtitle_preset_placeholder_2)
            .build();

    public static final SubtitlePreset SYSTEM_PRESET_3 = Builder.newBuilder()
            .setPresetName("preset3")
            .setTransition(Transition.POP_ON)
            .setTextFont(Font.PROPORTIONAL_SERIF)
            .setTextEdge(Edge.NONE)
            .setTextColor(Color.BLACK)
            .setTextOpacity(1.0f)
            .setTextSize(1.0f)
            .setBackgroundColor(Color.WHITE)
            .setBackgroundOpacity(0.0f)
            .setWindowColor(Color.WHITE)
            .setWindowOpacity(0.0f)
            .setIsCustomized(false)
            .setIconUri(null)
            .setPlaceholderResId(R.drawable.subtitle_preset_placeholder_3)
            .build();

    /**
     * Rejects a null or empty name, null enums, opacities outside [0, 1] and a size of zero or
     * less. The Builder already filters the enum and range cases, so through build() only a name
     * that was never set normally trips a check.
     */
    private SubtitlePreset(@Nonnull final String presetName, @Nonnull final Transition transition,
                           @Nonnull final Font textFont, @Nonnull final Edge textEdge,
                           final int textColor, final float textOpacity, final float textSize,
                           final int backgroundColor, final float backgroundOpacity,
                           final int windowColor, final float windowOpacity,
                           final boolean customized, @Nullable URI iconUri,
                           final int placeholderResId) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(presetName), "Preset Name cannot be null or empty");
        mPresetName = presetName;
        mTextFont = Preconditions.checkNotNull(textFont, "Preset Font cannot be null");
        mTextEdge = Preconditions.checkNotNull(textEdge, "Preset Edge cannot be null");
        mTransition = Preconditions.checkNotNull(transition, "Preset Transition cannot be null");
        // Both bounds are inclusive, so 0 and 1 pass; NaN fails, because every comparison with NaN
        // is false.
        Preconditions.checkArgument(textOpacity >= 0 && textOpacity <= 1, "Text Opacity is not between 0 and 1");
        Preconditions.checkArgument(backgroundOpacity >= 0 && backgroundOpacity <= 1,
                "Background Opacity is not between 0 and 1");
        Preconditions.checkArgument(windowOpacity >= 0 && windowOpacity <= 1,
                "Window Opacity is not between 0 and 1");
        Preconditions.checkArgument(textSize > 0, "Text size is a multiplier, and must be positive");
        mTextColor = textColor;
        mTextOpacity = textOpacity;
        mTextSize = textSize;
        mBackgroundColor = backgroundColor;
        mBackgroundOpacity = backgroundOpacity;
        mWindowColor = windowColor;
        mWindowOpacity = windowOpacity;
        mCustomized = customized;
        mIconUri = iconUri;
        mPlaceholderResId = placeholderResId;
    }

    @Nonnull
    public String getPresetName() {
        return mPresetName;
    }

    @Nonnull
    public Transition getTransition() {
        return mTransition;
    }

    @Nonnull
    public Font getTextFont() {
        return mTextFont;
    }

    @Nonnull
    public Edge getTextEdge() {
        return mTextEdge;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public float getTextOpacity() {
        return mTextOpacity;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public float getBackgroundOpacity() {
        return mBackgroundOpacity;
    }

    public int getWindowColor() {
        return mWindowColor;
    }

    public float getWindowOpacity() {
        return mWindowOpacity;
    }

    public boolean getIsCustomized() {
        return mCustomized;
    }

    @Nullable
    public URI getIconUri() {
        return mIconUri;
    }

    public int getPlaceholderResId() {
        return mPlaceholderResId;
    }

    /**
     * Builds a local filename from the preset name and the text after the last dot in the icon
     * URI; e.g. name "preset1" with a URI ending in "/icon.png" gives "preset1_icon.png". Needs a
     * non-null icon URI, since toString is called on it directly.
     */
    public String getNormalizedIconFilename() {
        final String uri = mIconUri.toString();
        final String extension = uri.substring(uri.lastIndexOf('.') + 1);
        return String.format("%s_%s.%s", mPresetName, PRESET_ICON_SUFFIX, extension);
    }

    /**
     * Caption display modes; lookup accepts the keys "none", "popOn", "rollUp" and "paintOn".
     */
    public enum Transition {

        NONE,

        POP_ON,

        ROLL_UP,

        PAINT_ON;

        private static final ImmutableMap<String, Transition> TRANSITIONS = EnumUtils
                .checkFullValueMapping(Transition.class, ImmutableMap.of(
                        "none", Transition.NONE,
                        "popOn", Transition.POP_ON,
                        "rollUp", Transition.ROLL_UP,
                        "paintOn", Transition.PAINT_ON));

        /**
         * Returns null for a null or unrecognised key. Matching is exact and case-sensitive, so
         * "PopOn" gives null, and that null passed to Builder.setTransition leaves POP_ON in
         * place.
         */
        @Nullable
        public static Transition lookup(String value) {
            return (value == null) || !TRANSITIONS.containsKey(value) ? null : TRANSITIONS.get(value);
        }
    }

    public enum Font {

        UNDEFINED,

        MONOSPACE_SERIF,
        PROPORTIONAL_SERIF,
        MONOSPACE_SANS_SERIF,
        PROPORTIONAL_SANS_SERIF,
        CASUAL,
        CURSIVE,
        SMALL_CAPITALS;

        /**
         * The key "default" maps to UNDEFINED, not to the Builder's PROPORTIONAL_SERIF default, so
         * a preset naming "default" stores UNDEFINED.
         */
        private static final ImmutableMap<String, Font> FONTS = EnumUtils
                .checkFullValueMapping(Font.class, ImmutableMap.<String, Font>builder()
                        .put("default", Font.UNDEFINED)
                        .put("monospaceSerif", Font.MONOSPACE_SERIF)
                        .put("proportionalSerif", Font.PROPORTIONAL_SERIF)
                        .put("monospaceSansSerif", Font.MONOSPACE_SANS_SERIF)
                        .put("proportionalSansSerif", Font.PROPORTIONAL_SANS_SERIF)
                        .put("casual", Font.CASUAL)
                        .put("cursive", Font.CURSIVE)
                        .put("smallCapitals", Font.SMALL_CAPITALS)
                        .build());

        /**
         * Follows the same null-on-miss rule as Transition.lookup; an unknown font string ends up
         * as PROPORTIONAL_SERIF once it passes through the Builder.
         */
        @Nullable
        public static Font lookup(String value) {
            return (value == null) || !FONTS.containsKey(value) ? null : FONTS.get(value);
        }
    }

    public enum Edge {

        NONE,

        RAISED,

        DEPRESSED,

        UNIFORM,

        DROP_SHADOW;

        /**
         * Keys are shorter than the constant names: "no" gives NONE and "shadow" gives
         * DROP_SHADOW, while "none" is not a key and returns null.
         */
        private static final ImmutableMap<String, Edge> EDGES = EnumUtils
                .checkFullValueMapping(Edge.class, ImmutableMap.<String, Edge>builder()
                        .put("no", Edge.NONE)
                        .put("raised", Edge.RAISED)
                        .put("depressed", Edge.DEPRESSED)
                        .put("uniform", Edge.UNIFORM)
                        .put("shadow", Edge.DROP_SHADOW)
                        .build());

        @Nullable
        public static Edge lookup(String value) {
            return (value == null) || !EDGES.containsKey(value) ? null : EDGES.get(value);
        }
    }

    /**
     * Lists every field under its member name; the class defines no equals or hashCode, so two
     * presets with equal settings still compare by identity.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mPresetName", mPresetName)
                .add("mTextColor", mTextColor)
                .add("mTextOpacity", mTextOpacity)
                .add("mTextSize", mTextSize)
                .add("mTextFont", mTextFont)
                .add("mTextEdge", mTextEdge)
                .add("mBackgroundColor", mBackgroundColor)
                .add("mBackgroundOpacity", mBackgroundOpacity)
                .add("mTransition", mTransition)
                .add("mWindowColor", mWindowColor)
                .add("mWindowOpacity", mWindowOpacity)
                .add("mCustomized", mCustomized)
                .add("mIconUri", mIconUri)
                .add("mPlaceholderResId", mPlaceholderResId)
                .toString();
    }

    /**
     * Holds mutable state without synchronisation. Each field starts at the DEFAULT preset's value
     * except the name, which starts null and must be set before build().
     */
    public static class Builder {

        private String mPresetName;
        private int mTextColor = Color.WHITE;
        private float mTextOpacity = 1.0f;
        private float mTextSize = 1.0f;
        private Font mTextFont = Font.PROPORTIONAL_SERIF;
        private Edge mTextEdge = Edge.NONE;
        private int mBackgroundColor = Color.GRAY;
        private float mBackgroundOpacity = 0.50f;
        private Transition mTransition = Transition.POP_ON;
        private int mWindowColor = Color.GRAY;
        private float mWindowOpacity = 0.0f;
        private boolean mCustomized = false;
        private URI mIconUri = null;
        private int mPlaceholderResId = R.drawable.subtitle_preset_placeholder_default;

        private Builder() {
        }

        @Nonnull
        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Unlike the other setters, fails at once with IllegalArgumentException on a null or empty
         * name instead of ignoring it.
         */
        @Nonnull
        public Builder setPresetName(@Nonnull final String presetName) {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(presetName), "Preset Name cannot be null or empty");
            mPresetName = presetName;
            return this;
        }

        @Nonnull
        public Builder setTransition(@Nullable final Transition transition) {
            // A null transition, as returned by Transition.lookup for an unknown key, keeps the
            // current value.
            if (transition != null) {
                mTransition = transition;
            }
            return this;
        }

        @Nonnull
        public Builder setTextFont(@Nullable final Font textFont) {
            if (textFont != null) {
                mTextFont = textFont;
            }
            return this;
        }

        @Nonnull
        public Builder setTextEdge(@Nullable final Edge textEdge) {
            if (textEdge != null) {
                mTextEdge = textEdge;
            }
            return this;
        }

        @Nonnull
        public Builder setTextColor(final int textColor) {
            mTextColor = textColor;
            return this;
        }

        @Nonnull
        public Builder setTextOpacity(final float textOpacity) {
            // An out-of-range value is dropped without error, leaving the earlier value; e.g. 1.5f
            // on a fresh Builder keeps 1.0f.
            if (textOpacity >= 0 && textOpacity <= 1) {
                mTextOpacity = textOpacity;
            }
            return this;
        }

        @Nonnull
        public Builder setTextSize(final float textSize) {
            // Zero or negative sizes are ignored, so setTextSize(0f) on a fresh Builder leaves the
            // size at 1.0f.
            if (textSize > 0) {
                mTextSize = textSize;
            }
            return this;
        }

        @Nonnull
        public Builder setBackgroundColor(final int backgroundColor) {
            mBackgroundColor = backgroundColor;
            return this;
        }

        @Nonnull
        public Builder setBackgroundOpacity(final float backgroundOpacity) {
            if (backgroundOpacity >= 0 && backgroundOpacity <= 1) {
                mBackgroundOpacity = backgroundOpacity;
            }
            return this;
        }

        @Nonnull
        public Builder setWindowColor(final int windowColor) {
            mWindowColor = windowColor;
            return this;
        }

        @Nonnull
        public Builder setWindowOpacity(final float windowOpacity) {
            if (windowOpacity >= 0 && windowOpacity <= 1) {
                mWindowOpacity = windowOpacity;
            }
            return this;
        }

        @Nonnull
        public Builder setIsCustomized(final boolean isCustomized) {
            mCustomized = isCustomized;
            return this;
        }

        @Nonnull
        public Builder setIconUri(@Nullable final URI iconUri) {
            // Null is accepted and stored as given, meaning the preset has no icon.
            mIconUri = iconUri;
            return this;
        }

        @Nonnull
        public Builder setPlaceholderResId(final int placeholderResId) {
            mPlaceholderResId = placeholderResId;
            return this;
        }

        /**
         * Each call makes a new instance from the current fields, so one Builder can produce
         * several presets; it throws IllegalArgumentException if no name was ever set.
         */
        @Nonnull
        public SubtitlePreset build() {
            return new SubtitlePreset(mPresetName, mTransition, mTextFont, mTextEdge, mTextColor,
                    mTextOpacity, mTextSize, mBackgroundColor, mBackgroundOpacity, mWindowColor,
                    mWindowOpacity, mCustomized, mIconUri, mPlaceholderResId);
        }
    }
}
