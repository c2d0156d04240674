/*
 * Stand-in for the launcher content-management (carousel) API of another product, which this
 * build cannot have. It keeps in memory what the app publishes (library items, carousel entries,
 * syncs, registered callbacks) so that it can be inspected; nothing leaves the process.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

import java.util.List;

/**
 * Image paths of a library item or store tile, with the model (scene) that shows them.
 */
public final class Thumbnail {
    private final String mLarge;
    private final String mSmall;
    private final String mExplore;
    private final Uri mModelUri;

    public Thumbnail(final String large, final String small, final String explore) {
        this(large, small, explore, null);
    }

    /** A library item's thumbnail: its large and small textures, in order, and its model. */
    public Thumbnail(final List<String> largePaths, final List<String> smallPaths, final String explore, final Uri modelUri) {
        this(largePaths.isEmpty() ? null : largePaths.get(0), smallPaths.isEmpty() ? null : smallPaths.get(0), explore,
                modelUri);
    }

    /** A store tile's thumbnail: its large and small textures, further textures of each, and its model. */
    public Thumbnail(final String large, final String small, final String explore, final Uri modelUri,
            final List<String> largePaths, final List<String> smallPaths) {
        this(large, small, explore, modelUri);
    }

    private Thumbnail(final String large, final String small, final String explore, final Uri modelUri) {
        mLarge = large;
        mSmall = small;
        mExplore = explore;
        mModelUri = modelUri;
    }

    /**
     * @return the model that shows the textures: the scene file with its small and large scenes.
     */
    public static Uri createModelUri(final String path, final String smallScene, final String largeScene) {
        return new Uri.Builder().scheme("file").path(path).appendQueryParameter("small", smallScene)
                .appendQueryParameter("large", largeScene).build();
    }

    String getLarge() {
        return mLarge;
    }

    String getSmall() {
        return mSmall;
    }

    String getExplore() {
        return mExplore;
    }

    public Uri getModelUri() {
        return mModelUri;
    }
}
