package com.amazon.avod.util.config.categories;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.util.DLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration of the browse categories, keyed by content type.
 */
public class BrowseCategoriesConfig {

    private final Map<ContentType, BrowseCategory> mBrowseCategories = new HashMap<ContentType, BrowseCategory>();

    /**
     * Constructs this object from a list of {@link BrowseCategory}.
     *
     * @param categories
     *            may be null.
     */
    public BrowseCategoriesConfig(final List<BrowseCategory> categories) {
        if (categories != null) {
            for(final BrowseCategory category : categories) {
                // Keyed by content type, so a later category with the same type replaces an
                // earlier one. A null element throws NullPointerException here.
                mBrowseCategories.put(category.getContentType(), category);
            }
        }
    }

    /**
     * @return The appropriate browse category entry for the specified content type.
     */
    public BrowseCategory getBrowseCategory(final ContentType aContentType) {
        BrowseCategory results = null;
        // An unknown type logs a warning and returns null instead of throwing.
        if (!isValid(aContentType)) {
            DLog.warnf("There is no browse node for %s.", aContentType);
        } else {
            results = mBrowseCategories.get(aContentType);
        }
        return results;
    }

    /**
     * @return True if the specified content type is valid.
     */
    public boolean isValid(final ContentType categoryType) {
        // HashMap allows a null key, so null is valid only if a category with a null content type
        // was added.
        return mBrowseCategories.containsKey(categoryType);
    }
    @Override
    public String toString() {
        return String.format("[BrowseConfig with %d sections]", mBrowseCategories.size());
    }
}
