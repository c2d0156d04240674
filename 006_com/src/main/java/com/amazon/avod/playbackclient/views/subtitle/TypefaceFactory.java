package com.amazon.avod.playbackclient.views.subtitle;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.TransformationMethod;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.subtitle.SubtitlePreset.Font;
import com.amazon.avod.util.EnumUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * This is used frequently to create perfectly reusable objects which can be
 * cached and shared across subtitle text views. An example is the font face,
 * which can be created for every font family.
 */
class TypefaceFactory {
    /**
     * Each font maps to a string resource holding a font file path. An empty string means the
     * system default typeface is used.
     */
    private static final ImmutableMap<Font, Integer> FONT_FAMILY_MAP =
            EnumUtils.checkFullMapping(Font.class, ImmutableMap.<Font, Integer>builder()
                    .put(Font.UNDEFINED,                R.string.font_default)
                    .put(Font.MONOSPACE_SERIF,          R.string.font_monospaced_serif)
                    .put(Font.PROPORTIONAL_SERIF,       R.string.font_proportional_serif)
                    .put(Font.MONOSPACE_SANS_SERIF,     R.string.font_monospaced_sans_serif)
                    .put(Font.PROPORTIONAL_SANS_SERIF,  R.string.font_proportional_sans_serif)
                    .put(Font.CASUAL,                   R.string.font_casual)
                    .put(Font.CURSIVE,                  R.string.font_cursive)
                    .put(Font.SMALL_CAPITALS,           R.string.font_small_capitals)
                    .build());

    /**
     * Only SMALL_CAPITALS changes the text, which it does by upper-casing it. Every other font is
     * left as is.
     */
    private static final ImmutableMap<Font, TransformationMethod> FONT_TRANSFORMATION_MAP =
            EnumUtils.checkFullMapping(Font.class, ImmutableMap.<Font, TransformationMethod>builder()
                    .put(Font.UNDEFINED,                TransformationMethods.NO_OP)
                    .put(Font.MONOSPACE_SERIF,          TransformationMethods.NO_OP)
                    .put(Font.PROPORTIONAL_SERIF,       TransformationMethods.NO_OP)
                    .put(Font.MONOSPACE_SANS_SERIF,     TransformationMethods.NO_OP)
                    .put(Font.PROPORTIONAL_SANS_SERIF,  TransformationMethods.NO_OP)
                    .put(Font.CASUAL,                   TransformationMethods.NO_OP)
                    .put(Font.CURSIVE,                  TransformationMethods.NO_OP)
                    .put(Font.SMALL_CAPITALS,           TransformationMethods.ALL_CAPS)
                    .build());

    /**
     * Filled lazily with one entry per font and never cleared. After the first lookup, a font's
     * file is not read again.
     */
    private final Map<Font, Typeface> mCachedTypefaceMap;

    @VisibleForTesting
    TypefaceFactory() {
        mCachedTypefaceMap = Maps.newEnumMap(Font.class);
    }

    /**
     * @return singleton instance of the subtitle typeface factory
     */
    public static TypefaceFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * @param context context needed to look up the font path in the resources.
     * @param font the font enum, e.g. {@link Font#PROPORTIONAL_SANS_SERIF}
     * @return the typeface associated with the font family
     */
    @Nonnull
    public Typeface getTypefaceFromFamily(@Nonnull final Context context, @Nonnull final Font font) {
        final Typeface result;

        // A cached Typeface.DEFAULT fallback is also a hit, so a missing font is counted once and
        // not retried.
        if (mCachedTypefaceMap.containsKey(font)) {
            result = mCachedTypefaceMap.get(font);
        } else {
            // A font that isn't a key in FONT_FAMILY_MAP gives a null id, and unboxing it throws
            // NullPointerException.
            final String fontPath = context.getResources().getString(FONT_FAMILY_MAP.get(font));

            if (Strings.isNullOrEmpty(fontPath)) {
                result = Typeface.DEFAULT;
            } else {
                Typeface typeface;
                try {
                    typeface = Typeface.createFromFile(fontPath);
                } catch (final RuntimeException ex) {
                    Profiler.incrementCounter("Subtitle-MissingFont");
                    typeface = Typeface.DEFAULT;
                }

                result = typeface;
            }

            // The context is only used on the first lookup. Later calls with any context get this
            // same cached typeface.
            mCachedTypefaceMap.put(font, result);
        }

        return result;
    }

    /**
     * Transformation methods are not applied to a typeface directly. Instead, they are applied
     * to the text view displaying the text.
     *
     * @param font the font enum we want to return a transformation method for.
     * @return look up and return the cached transformation method.
     */
    @Nonnull
    public TransformationMethod getTypefaceTransformation(@Nonnull final Font font) {
        return FONT_TRANSFORMATION_MAP.get(font);
    }

    /**
     * Lazy loads and holds the singleton {@link TypefaceFactory} instance.
     */
    private static class SingletonHolder {
        /**
         * Created when getInstance() first loads the holder class. JVM class initialization makes
         * that happen once, even across threads.
         */
        private static final TypefaceFactory INSTANCE = new TypefaceFactory();
    }
}
