/*
 * Reports a Library request as a single string fixed at construction, by joining the display
 * strings of a view type, a content type and a sort order.
 */
package com.amazon.avod.clickstream.page;

import com.amazon.avod.clickstream.SubPageType;

/**
 * For reporting the view, content type and sort order of a request on the Library page.
 */
public class SubPageTypeLibrary implements SubPageType {
    private final String mReportableString;

    public SubPageTypeLibrary(final ViewType viewType, final SubPageContentType subPageContentType, final SelectedSort selectedSort) {
        // Every argument is required; any null throws a NullPointerException, so no instance is
        // created with a partial string.
        if (viewType == null || subPageContentType == null|| selectedSort == null) {
            throw new NullPointerException("All constructor arguments must be non-null");
        }
        // For example CLOUD, a content type and RECENT give "Cloud", then that content type's
        // string, then "ByRecent", with no separators.
        mReportableString = viewType.getAsString() + subPageContentType.getAsString() + selectedSort.getAsString();
    }

    @Override
    public String getReportableString() {
        return mReportableString;
    }

    public enum ViewType {
        CLOUD("Cloud"),
        DEVICE("Device");
        
        private final String mStringValue;
        
        private ViewType(final String stringValue) {
            mStringValue = stringValue;
        }
        
        public String getAsString() {
            return mStringValue;
        }
    }
    
    public enum SelectedSort {
        RECENT("ByRecent"),
        NAME("ByName");
        
        private final String mStringValue;
        
        private SelectedSort(final String stringValue) {
            mStringValue = stringValue;
        }
        
        public String getAsString() {
            return mStringValue;
        }
    }
}
