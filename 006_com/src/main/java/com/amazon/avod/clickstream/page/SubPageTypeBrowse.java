/*
 * Reports a Browse request as one string fixed at construction. The string joins the display
 * strings of a content type, a prime filter and a view type, in that order, and each of these is
 * held by a nested enum.
 */
package com.amazon.avod.clickstream.page;

import com.amazon.avod.clickstream.SubPageType;

/**
 * For reporting the context description of a request on the Browse page associated with a Browse context.
 */
public class SubPageTypeBrowse implements SubPageType {
    
    private final String mReportableString;

    public SubPageTypeBrowse(final PageContentType pageContentType, final PrimeType primeType, final ViewType viewType) {
        // Any null argument throws before the string is built, so no instance exists with a part
        // of its string missing.
        if (pageContentType == null || primeType == null||viewType == null) {
            throw new NullPointerException("All constructor arguments must be non-null");
        }
        // For example TV, PRIME and ITEMS give "TVPrimeItems"; no separator is added between the
        // parts.
        mReportableString = pageContentType.getAsString() + primeType.getAsString() + viewType.getAsString();
    }

    @Override
    public String getReportableString() {
        return mReportableString;
    }

    /**
     * The enum constant names are not reported; only the strings passed to the enum constructors
     * are.
     */
    public enum PageContentType {
        TV("TV"),
        MOVIES("Movies");
        
        private final String mStringValue;
        
        private PageContentType(final String stringValue) {
            mStringValue = stringValue;
        }
        
        public String getAsString() {
            return mStringValue;
        }
    }
    
    public enum PrimeType {
        PRIME("Prime"),
        ALL("All");
        
        private final String mStringValue;
        
        private PrimeType(final String stringValue) {
            mStringValue = stringValue;
        }
        
        public String getAsString() {
            return mStringValue;
        }
    }
    
    public enum ViewType {
        ITEMS("Items"),
        CATEGORIES("Categories");
        
        private final String mStringValue;
        
        private ViewType(final String stringValue) {
            mStringValue = stringValue;
        }
        
        public String getAsString() {
            return mStringValue;
        }
    }

}
