package com.amazon.avod.widget;

import android.content.Context;

import com.amazon.avod.client.views.gallery.CarouselCache;
import com.amazon.avod.config.ImageMemoryConfig;
import com.amazon.avod.nitro.NitroController;

/**
 * Creates {@link GalleryAdapter} objects.
 */
public class GalleryAdapterFactory {

    private final NitroController mNitroController;
    private final ImageMemoryConfig mImageMemoryConfig;

    /**
     * The image memory config is read once here and shared by every adapter this factory creates.
     */
    public GalleryAdapterFactory(final Context context, final NitroController nitroController) {
        mImageMemoryConfig = ImageMemoryConfig.getInstance();

        mNitroController = nitroController;
    }

    /**
     * Gets a new {@link GalleryAdapter}.
     *
     * @param context The Context to use
     * @param imageCache The {@link CarouselCache} to use
     * @return A {@link GalleryAdapter}
     */
    public GalleryAdapter newGalleryAdapter(final Context context, final CarouselCache imageCache) {
        // Each call builds a new adapter, but all of them share this factory's config and Nitro
        // controller.
        return new GalleryAdapter(context, imageCache, mImageMemoryConfig, mNitroController);
    }
}
