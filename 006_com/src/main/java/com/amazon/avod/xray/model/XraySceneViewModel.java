package com.amazon.avod.xray.model;

import com.amazon.avod.clickstream.PageTypeIDSource;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.avod.imdb.xray.events.XrayScene;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.XraySelectionSource;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Model representation of a Scene for the Details display.
 */
public class XraySceneViewModel implements XraySelectionSource {
    private final String mViewModelId;
    private final XrayScene mScene;
    private final XraySelection mSelection;

    // TODO low: Encapsulate useful bits in UI strategy object
    private final ImageViewModel mSceneImage;
    private final String mTitle;
    private final String mSubtitle;

    /**
     * Constructor.
     *
     *
     * @param viewModelId The ID of this view model, should be unique per scene.
     * @param scene Model representation of a Scene for the Details display
     * @param sceneImage Image depicting the scene
     * @param title A one-line textual description of the scene
     * @param subtitle A subtitle suitable for display
     */
    public XraySceneViewModel(final @Nonnull String viewModelId,
            final @Nonnull XrayScene scene,
            final @Nullable ImageViewModel sceneImage,
            final @Nullable String title,
            final @Nullable String subtitle) {

        // Only the id and the scene are required. The image, title and subtitle may be null.
        mViewModelId = Preconditions.checkNotNull(viewModelId, "View model id is required");
        mScene = Preconditions.checkNotNull(scene, "Scene is required");
        // The selection is keyed by the view model id, so models sharing an id select the same
        // scene.
        mSelection = new XraySelection(XraySelectableType.SCENE, mViewModelId);
        mSceneImage = sceneImage;
        mTitle = title;
        mSubtitle = subtitle;
    }

    /**
     * Returns the view model ID.
     *
     * @return The ID of this view model, should be unique per scene.
     */
    @Nonnull
    public String getViewModelId() {
        return mViewModelId;
    }

    /**
     * Returns the underlying {@link XrayScene}.
     *
     * @return The underlying {@link XrayScene}.
     */
    @Nonnull
    public XrayScene getScene() {
        return mScene;
    }

    /**
     * @return The plain text presentation of scene details
     */
    @Nullable
    public String getTitle() {
        return mTitle;
    }

    /**
     * @return A subtitle that can be used to describe the current scene
     */
    @Nullable
    public String getSubtitle() {
        return mSubtitle;
    }

    @Override
    public XraySelection getSelection() {
        return mSelection;
    }

    /**
     * @return An {@link ImageViewModel} of the scene or null if no imagery available
     */
    @Nullable
    public ImageViewModel getSceneImage() {
        return mSceneImage;
    }

    @Override
    public PageTypeIDSource getClickstreamIdSource() {
        return PageTypeIDSource.IMDB_SCENE_ID;
    }

    @Override
    public String getClickstreamId() {
        // The clickstream id is the scene start time as a decimal string, for example 125000
        // becomes "125000".
        return String.valueOf(mScene.getStartTime());
    }

    /**
     * Equality looks only at the scene. Id, image, title and subtitle are ignored.
     */
    @Override
    public boolean equals(final Object obj) {
        final boolean result;

        if (obj == this) {
            result = true;
        } else if (!(obj instanceof XraySceneViewModel)) {
            result = false;
        } else {
            final XraySceneViewModel that = (XraySceneViewModel)obj;
            result = Objects.equal(that.getScene(), this.getScene());
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the scene alone to stay consistent with equals.
        return Objects.hashCode(this.getScene());
    }

    @Override
    public String toString() {
        // Shows only the id, not the title or scene.
        return MoreObjects.toStringHelper(this).add("id", this.getViewModelId()).toString();
    }
}
