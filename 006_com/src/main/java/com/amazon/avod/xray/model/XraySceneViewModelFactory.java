package com.amazon.avod.xray.model;

import android.content.Context;

import com.amazon.avod.R;
import com.amazon.avod.client.views.images.ImageSizeCalculator;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.avod.imdb.xray.events.XrayScene;
import com.amazon.avod.playbackclient.trickplay.TrickplayIndex;
import com.amazon.avod.util.DLog;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Constructs a {@link XraySceneViewModel} from a {@link XrayScene}.
 */
public class XraySceneViewModelFactory {
    /**
     * Height in pixels that every scene image is sized to; the width follows from the trickplay
     * image aspect ratio.
     */
    private final int mDesiredHeightPx;
    private final SceneNameParser mSceneNameParser;
    private final SceneImageFinder mSceneImageFinder;

    public XraySceneViewModelFactory(@Nonnull final Context context) {
        // The height comes from a dimension resource, so it varies with screen density; this
        // constructor also builds the default parser and image finder.
        this(XraySceneViewModelFactory.findDesiredHeight(context), 
        		new SceneNameParser(), new SceneImageFinder());
    }

    /**
     * getDimensionPixelSize converts the dimension to a whole number of pixels.
     */
    private static int findDesiredHeight(@Nonnull final Context context) {
        Preconditions.checkNotNull(context, "Must supply a context");
        return context.getResources().getDimensionPixelSize(R.dimen.avod_xray_musiclist_icon_size);
    }

    @VisibleForTesting
    XraySceneViewModelFactory(final int desiredHeightPx,
    		@Nonnull final SceneNameParser sceneNameParser,
            @Nonnull final SceneImageFinder sceneImageFinder) {
        mDesiredHeightPx = desiredHeightPx;
        mSceneNameParser = Preconditions.checkNotNull(sceneNameParser, "Scene name parser is required");
        mSceneImageFinder = Preconditions.checkNotNull(sceneImageFinder, "Scene image finder is required");
    }

    /**
     * Creates {@link XraySceneViewModel} for a given {@link XrayScene}.
     *
     * @param scene The scene.
     * @param trickplayIndex The index for trickplay images. Can be {@code null}.
     * @return {@link XraySceneViewModel} representation of this scene.
     */
    @Nonnull
    public XraySceneViewModel createFrom(@Nonnull final XrayScene scene, @Nullable final TrickplayIndex trickplayIndex) {
        Preconditions.checkNotNull(scene, "Scene is required.");
        // This is null when no trickplay index is given, and the view model is still built with
        // it.
        ImageViewModel sceneImage = mSceneImageFinder.findSceneImage(scene, trickplayIndex, mDesiredHeightPx);
        ParsedSceneName parsedSceneName = mSceneNameParser.parse(scene.getName());

        // The scene index is passed as its decimal string, so index 3 becomes "3".
        return new XraySceneViewModel(String.valueOf(scene.getIndex()), scene, sceneImage,
                parsedSceneName.getTitle(), parsedSceneName.getSubtitle());
    }

    /**
     * Finds the best scene image for a {@link SceneImageFinder}.
     */
    @VisibleForTesting
    static class SceneImageChooser {

        /**
         * Retrieve the Trickplay image which best reflects the scene.
         * @param trickplayIndex Trickplay index.
         * @param scene The scene.
         * @return The Trickplay image. May be {@code null} if no suitable Trickplay can be found.
         */
        @Nullable
        public TrickplayIndex.TrickplayImage chooseImageForScene(@Nonnull final TrickplayIndex trickplayIndex, @Nonnull final XrayScene scene) {
            Preconditions.checkNotNull(trickplayIndex, "Trickplay index is required.");
            Preconditions.checkNotNull(scene, "Scene is required.");

            // Scene times are whole seconds while the trickplay index is searched in milliseconds.
            final long startTimecodeMillis = TimeUnit.SECONDS.toMillis(scene.getStartTime());
            final long endTimecodeMillis = TimeUnit.SECONDS.toMillis(scene.getEndTime());
            // Pick the image closest to the middle of the scene.
            final long sceneMiddleTimecodeMillis = (long) (startTimecodeMillis + (endTimecodeMillis - startTimecodeMillis) * 0.5);

            // A scene from 60 s to 90 s is looked up at 75000 ms; the span is a whole number of
            // seconds, so the half never has a fraction for the cast to drop.
            TrickplayIndex.TrickplayImage nearestImage = trickplayIndex.findClosestImage(sceneMiddleTimecodeMillis);

            // The closest image may lie outside the boundaries of the scene.
            // In those cases, the placeholder is shown instead.
            if (!isValidImageForScene(nearestImage, scene)) {
                // A null return leads to an image model with no file identifier, which shows the
                // placeholder.
                DLog.warnf("Could not find a trickplay image to use for %s. Placeholder will be seen instead.", scene);
                nearestImage = null;
            }

            return nearestImage;
        }

        private static boolean isValidImageForScene(@Nullable TrickplayIndex.TrickplayImage trickplayImage, @Nonnull XrayScene scene) {
            // The timecode is cut to whole seconds before the scene check, so 75900 ms is tested
            // as 75 s.
            return trickplayImage == null ? false :
            		scene.occursAtTime((int)TimeUnit.MILLISECONDS.toSeconds(trickplayImage.getTimecodeMillis()));
        }
    }

    /**
     * Calculates the size at which to display a scene image.
     */
    @VisibleForTesting
    static class SceneImageSizeCalculator {

        /**
         * Calculates a size that will render a image at the desired height while preserving its aspect ratio.
         *
         * @param desiredHeightPx The desired height
         * @param imageDimensions The dimensions of the image to render.
         * @return An {@link ImageSizeSpec}.
         */
        @Nonnull
        public ImageSizeSpec calculateForFixedHeight(final int desiredHeightPx, @Nonnull final ImageSizeSpec imageDimensions) {
            // The division is done in float; a 320x180 index gives about 1.78. A zero height gives
            // an infinite or NaN ratio.
            final float aspectRatio = Float.valueOf(imageDimensions.getWidth()) / Float.valueOf(imageDimensions.getHeight());
            return ImageSizeCalculator.calculateForFixedHeight(desiredHeightPx, aspectRatio);
        }
    }

	/**
     * Retrieves the best image for a Xray Scene, if one exists.
     */
    @VisibleForTesting
    static class SceneImageFinder {

    	private final SceneImageChooser mSceneImageChooser;
    	private final SceneImageSizeCalculator mSceneImageSizeCalculator;
    	private final ImageViewModelFactory mImageViewModelFactory;

        public SceneImageFinder() {
            this(new SceneImageChooser(), new SceneImageSizeCalculator(), new ImageViewModelFactory());
        }

        @VisibleForTesting
        SceneImageFinder(@Nonnull final SceneImageChooser sceneImageChooser,
                @Nonnull final SceneImageSizeCalculator sceneImageSizeCalculator,
                @Nonnull final ImageViewModelFactory imageViewModelFactory) {
            mSceneImageChooser = Preconditions.checkNotNull(sceneImageChooser, "Scene image chooser is required");
            mSceneImageSizeCalculator = Preconditions.checkNotNull(sceneImageSizeCalculator, "Scene image size calculator is required");
            mImageViewModelFactory = Preconditions.checkNotNull(imageViewModelFactory, "Image view model factory is required");
        }

        /**
         * @param scene The Xray scene.
         * @param trickplayIndex A Trickplay index which can be used to better define a Scene.
         * @param desiredHeightPx The desired image height in pixels.
         * @return An ImageViewModel describing an image that best reflects a scene.
         */
        @Nullable
        public ImageViewModel findSceneImage(@Nonnull final XrayScene scene, @Nullable final TrickplayIndex trickplayIndex, 
                final int desiredHeightPx) {
            Preconditions.checkNotNull(scene, "Scene is required.");

            // Without an index there is no image model at all. With an index but no fitting frame,
            // a model with a null identifier is still returned.
            return (trickplayIndex == null) ? 
                    null : createXraySceneImageViewModel(scene, trickplayIndex, desiredHeightPx);
        }

        @Nonnull
        private ImageViewModel createXraySceneImageViewModel(@Nonnull final XrayScene scene, 
        		@Nonnull final TrickplayIndex trickplayIndex, final int desiredHeightPx) {
            final TrickplayIndex.TrickplayImage trickplayImage = mSceneImageChooser.chooseImageForScene(trickplayIndex, scene);
            IFileIdentifier imageIdentifier = null;
            if (trickplayImage != null) {
            	// Left null when no frame was chosen.
            	imageIdentifier = FileIdentifiers.valueOf(trickplayImage.getImageFilepath());
            }
            // The size uses the index's frame dimensions even when no frame was chosen, so the
            // placeholder keeps the same size.
            final ImageSizeSpec desiredImageSizeSpec = mSceneImageSizeCalculator.calculateForFixedHeight(desiredHeightPx, 
            		trickplayIndex.getImageDimensions());

            return mImageViewModelFactory.createTrustedImage(imageIdentifier, desiredImageSizeSpec);
        }
    }

    /**
     * Extracts a scene title and a subtitle from the text blob that's part of a {@link XrayScene}.
     */
    @VisibleForTesting
    static class SceneNameParser {

        /**
         * Generates a parsed scene name.
         * @param sceneName The scene name. Can be {@code null}.
         * @return A parsed scene name.
         */
        @Nonnull
        public ParsedSceneName parse(@Nullable final String sceneName) {
            final ParsedSceneName name;

            if (sceneName == null) {
                name = ParsedSceneName.EMPTY;
            } else {
                // The limit of 2 splits only at the first ';': "Intro; Part 1; Day" gives title
                // "Intro" and subtitle "Part 1; Day". With no ';' the subtitle is null, and
                // "Intro;" gives an empty subtitle.
                final String[] sceneNameTokens = sceneName.split(";", 2);
                final String title = sceneNameTokens[0].trim();
                final String subtitle = sceneNameTokens.length > 1 ? sceneNameTokens[1].trim() : null; 
                name = new ParsedSceneName(title, subtitle);
            }

            return name;
        }
    }

    /**
     * A {@link XrayScene} with its scene name parsed.
     */
    @Immutable
    @VisibleForTesting
    static class ParsedSceneName {
        /**
         * Shared instance for a null scene name, with both title and subtitle null.
         */
        public static final ParsedSceneName EMPTY = new ParsedSceneName(null, null);
        private final String mTitle;
        private final String mSubtitle;

        public ParsedSceneName(@Nullable final String title, @Nullable final String subtitle) {
            mTitle = title;
            mSubtitle = subtitle;
        }

        @Nullable
        public String getTitle() {
            return mTitle;
        }

        @Nullable
        public String getSubtitle() {
            return mSubtitle;
        }
    }
}
