package com.amazon.avod.graphics;

import com.amazon.avod.graphics.cache.policy.ViewPagerCachePolicy;
import com.amazon.sics.IFileIdentifier;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Collects the ids of images that should be added to or removed from the cache, and hands
 * them out once through {@link #getAddedImageIds()} and {@link #getRemovedImageIds()}.
 */
public abstract class SimpleImagePagerAdapter implements ViewPagerCachePolicy.ImagePagerAdapter {

    /**
     * All images added to the cache since they were last retrieved.
     */
    private List<IFileIdentifier> mAddedImages = Lists.newArrayList();

    /**
     * All images to remove out of the cache since they were last retrieved.
     */
    private List<IFileIdentifier> mRemovedImages = Lists.newArrayList();

    /**
     * Add the image by ID to the list to cache.
     * 
     * @param imageId the identifier for the image.
     */
    public void addImageToCachedList(final IFileIdentifier imageId) {
        // Nulls are dropped; duplicates are kept and handed out as many times as they were added.
        if (imageId != null) {
            mAddedImages.add(imageId);
        }
    }
    
    /**
     * Add the image by ID to the list to remove.
     * 
     * @param imageId the identifier for the image.
     */
    public void removeImageFromCachedList(final IFileIdentifier imageId) {
        if (imageId != null) {
            mRemovedImages.add(imageId);
        }
    }
    
    @Override
    public List<IFileIdentifier> getAddedImageIds() {
        // Each call drains the list, so a second call with no new additions returns null rather
        // than an empty list.
        return copyAndClearList(mAddedImages);    
    }
    
    @Override
    public List<IFileIdentifier> getRemovedImageIds() {
        return copyAndClearList(mRemovedImages);
    }
    
    // Returns null when the list is empty, otherwise an immutable copy; the source list is then cleared.
    private List<IFileIdentifier> copyAndClearList(final List<IFileIdentifier> list) {
        final ImmutableList<IFileIdentifier> listCopy;
        if (list.isEmpty()) {
            listCopy = null;
        } else {
            // The copy is taken before clearing so the caller keeps the ids; copyOf rejects null
            // elements, which the add methods already filter.
            listCopy = ImmutableList.copyOf(list);
            list.clear();
        }
        return listCopy;
    }
}
