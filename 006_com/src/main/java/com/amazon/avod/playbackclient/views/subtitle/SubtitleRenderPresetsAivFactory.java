package com.amazon.avod.playbackclient.views.subtitle;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.method.TransformationMethod;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.playbackclient.subtitle.SubtitleDefaults;
import com.amazon.avod.playbackclient.subtitle.SubtitlePreset;
import com.amazon.avod.playbackclient.subtitle.SubtitlePresetSource;
import com.amazon.avod.playbackclient.subtitle.SubtitlePresets;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleConfig;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.EnumUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.net.URI;

import javax.annotation.Nonnull;

/**
 * This factory is used to initialize presets retrieved from AIV subtitle configuration. We
 * use this class to convert values from {@link SubtitlePresets} into their respective android
 * compliant values.
 */
public class SubtitleRenderPresetsAivFactory {
    /**
     * Maps each preset edge style to the renderer's edge type. DROP_SHADOW is drawn specifically
     * as a right-side drop shadow.
     */
    public static final ImmutableMap<SubtitlePreset.Edge, EdgeRenderer.EdgeType> EDGE_TYPE_MAP =
            EnumUtils.checkFullMapping(SubtitlePreset.Edge.class, ImmutableMap.<SubtitlePreset.Edge, EdgeRenderer.EdgeType>builder()
                    .put(SubtitlePreset.Edge.NONE, EdgeRenderer.EdgeType.NONE)
                    .put(SubtitlePreset.Edge.RAISED, EdgeRenderer.EdgeType.RAISED)
                    .put(SubtitlePreset.Edge.DEPRESSED, EdgeRenderer.EdgeType.DEPRESSED)
                    .put(SubtitlePreset.Edge.UNIFORM, EdgeRenderer.EdgeType.UNIFORM)
                    .put(SubtitlePreset.Edge.DROP_SHADOW, EdgeRenderer.EdgeType.RIGHT_DROP_SHADOW)
                    .build());

    private final Context mContext;
    private final PresetIconRetriever mIconRetriever;
    private final TypefaceFactory mTypefaceFactory;

    /**
     * Uses the shared TypefaceFactory singleton, so every factory shares one typeface cache. Each
     * factory gets its own icon retriever.
     */
    public SubtitleRenderPresetsAivFactory(@Nonnull final Context context) {
        this(context, new PresetIconRetriever(), TypefaceFactory.getInstance());
    }

    /**
     * Do not call directly. Allows the icon retriever and typeface factory to be injected for testing.
     */
    @VisibleForTesting
    SubtitleRenderPresetsAivFactory(@Nonnull final Context context,
                                    @Nonnull final PresetIconRetriever iconRetriever,
                                    @Nonnull final TypefaceFactory typefaceFactory) {
        mContext = Preconditions.checkNotNull(context, "Context");
        mIconRetriever = Preconditions.checkNotNull(iconRetriever, "PresetIconRetriever");
        mTypefaceFactory = Preconditions.checkNotNull(typefaceFactory, "TypefaceFactory");
    }

    /**
     * Creates a {@link SubtitleRenderPresets} derived from {@link SubtitlePresets} and the
     * specific render preset configurations specific to this factory's preset source.
     * @param subtitlePresets original source of subtitle presets which these render presets use.
     * @return Subtitle render presets, which have appropriate android values.
     */
    @Nonnull
    public SubtitleRenderPresets create(@Nonnull final SubtitlePresets subtitlePresets) {
        Preconditions.checkNotNull(subtitlePresets, "SubtitlePresets");
        final ImmutableList.Builder<SubtitleRenderPreset> renderPresets = ImmutableList.builder();

        // Output keeps the order of getPresets(). An empty input gives an empty list that is still
        // tagged AIV_SERVICE.
        for (final SubtitlePreset subtitlePreset : subtitlePresets.getPresets()) {
            renderPresets.add(create(subtitlePreset));
        }

        // The source is always AIV_SERVICE here, which keeps these apart from the DEVICE presets.
        return new SubtitleRenderPresets(SubtitlePresetSource.AIV_SERVICE, renderPresets.build());
    }

    /**
     * Creates a {@link SubtitleRenderPreset} derived from {@link SubtitlePreset}
     * @param preset The configuration which we are converting to a render preset.
     * @return An android compliant {@link SubtitleRenderPreset}.
     */
    @Nonnull
    private SubtitleRenderPreset create(@Nonnull final SubtitlePreset preset) {
        Preconditions.checkNotNull(preset);
        final String presetName = preset.getPresetName();

        // Only the first lookup of a font reads resources and the font file. Later presets with
        // the same font reuse the cached typeface.
        final Typeface typeface = mTypefaceFactory.getTypefaceFromFamily(mContext, preset.getTextFont());
        // This is applied to the text view, not the typeface. For example, SMALL_CAPITALS maps to
        // ALL_CAPS.
        final TransformationMethod typefaceTransformation = mTypefaceFactory.getTypefaceTransformation(preset.getTextFont());

        // ImmutableMap.get returns null for an edge that isn't a key here, so the edge type can be
        // null.
        final EdgeRenderer.EdgeType edgeType = EDGE_TYPE_MAP.get(preset.getTextEdge());

        final float fontScale = preset.getTextSize();
        // Each layer's colour and opacity are merged into one ARGB int before being handed to the
        // render preset.
        final int textArgb = SubtitleDefaults.toArgbColor(preset.getTextColor(), preset.getTextOpacity());
        final int backgroundArgb = SubtitleDefaults.toArgbColor(preset.getBackgroundColor(), preset.getBackgroundOpacity());
        final int windowArgb = SubtitleDefaults.toArgbColor(preset.getWindowColor(), preset.getWindowOpacity());

        // Never null: a missing or undecodable icon falls back to the preset's placeholder.
        final Drawable icon = mIconRetriever.retrieveIcon(mContext, preset);

        return new SubtitleRenderPreset(presetName, icon, typeface, typefaceTransformation,
                edgeType, fontScale, textArgb, backgroundArgb, windowArgb);
    }

    /**
     * Allows us to fetch preset icons.
     */
    @VisibleForTesting
    static class PresetIconRetriever {

        private final StorageHelper mStorageHelper;
        private final SubtitleConfig mSubtitleConfig;

        public PresetIconRetriever() {
            this(StorageHelper.getInstance(), SubtitleConfig.getInstance());
        }

        /**
         * Retrieves subtitle icons, which are downloaded to a well known location, considering that
         * they are downloaded on a separate thread. This constructor can be used for testing.
         * @param storageHelper for determining the correct download location.
         * @param subtitleConfig the subtitle configuration instance used for retrieving the relative download path.
         */
        @VisibleForTesting
        PresetIconRetriever(final StorageHelper storageHelper,
                            final SubtitleConfig subtitleConfig) {
            // Unlike the outer constructor, these are not null-checked. A null is only hit in
            // retrieveIcon, once a preset has an icon URI.
            mStorageHelper = storageHelper;
            mSubtitleConfig = subtitleConfig;
        }

        /**
         * Retrieve the preset icon. It's possible that a preset exists without an icon in
         * the case that the icon wasn't downloaded yet or it failed to download for some reason.
         * In the event that the icon does not exist, a placeholder is used which is specified
         * by the preset.
         * @param context The UI context for retrieving the placeholder if it is required.
         * @param preset The preset whose icon we want to retrieve.
         * @return The downloaded preset icon, or an existing placeholder if the icon is missing.
         */
        @Nonnull
        public Drawable retrieveIcon(@Nonnull final Context context, @Nonnull final SubtitlePreset preset) {
            final URI iconUri = preset.getIconUri();

            final Drawable drawable;
            if (iconUri == null) {
                // AIV likely failed to provide an icon URI
                drawable = getPlaceholder(context, preset);
            } else {
                // AIV may have provided an icon URI. However, this does not guarantee that the icon
                // was downloaded as the icon download is done asynchronously. We check for the existence
                // of the file instead.
                final String iconFileName = preset.getNormalizedIconFilename();
                // Expected location is <shared file dir>/<relative path>/<normalized icon file
                // name>. The file only shows up here after the asynchronous download has written
                // it.
                final File iconsParentDir = new File(mStorageHelper.getSharedFileDir(),
                        mSubtitleConfig.getRelativePath());
                final File iconFile = new File(iconsParentDir, iconFileName);

                if (!iconFile.exists()) {
                    // The icon wasn't downloaded yet, or there may have been some error
                    // downloading the icon.
                    drawable = getPlaceholder(context, preset);
                } else {
                    // The icon is on disk, so use it. If the file exists, but we fail
                    // to create a drawable, we use the placeholder that is predetermined for this
                    // preset.
                    final Drawable maybeDrawable = Drawable.createFromPath(iconFile.getAbsolutePath());
                    // Drawable.createFromPath returns null when the file can't be decoded, for
                    // example a partially written download.
                    if (maybeDrawable == null) {
                        drawable = getPlaceholder(context, preset);
                    } else {
                        drawable = maybeDrawable;
                    }
                }
            }
            return drawable;
        }

        /**
         * Returns the placeholder drawable resource assigned by the preset.
         * @param context context the UI context for retrieving placeholders.
         * @param preset the preset for which we want to retrieve an icon placeholder for.
         * @return The icon associated with the preset, which is located in the package's resources.
         */
        private Drawable getPlaceholder(final Context context, final SubtitlePreset preset) {
            DLog.logf("Could not retrieve subtitle preset icon for preset %s, using placeholder", preset.getPresetName());
            // Runs on every fallback, so it logs once per preset each time presets are created.
            // Resources.getDrawable throws Resources.NotFoundException if the placeholder id does
            // not resolve.
            return context.getResources().getDrawable(preset.getPlaceholderResId());
        }
    }
}
