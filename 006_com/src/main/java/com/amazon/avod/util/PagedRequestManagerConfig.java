/*
 * Holds the settings a PagedRequestManager reads: thread count, executor name, result cap and page
 * sizes. The constructor puts the first page size ahead of the custom sizes and sums them all to
 * find the index where the repeating page size begins.
 */
package com.amazon.avod.util;

import java.util.Arrays;

/** 
 * Value object encompassing the configuration information for a {@link PagedRequestManager}.
 */
public class PagedRequestManagerConfig {

    public PagedRequestManagerConfig(final String executorName, final int numThreads, final int maxResults,
            final int firstPageSize, final int ... customPageSizes) {
        
        mMaxResults = maxResults;
        mNumThreads = numThreads;
        mExecutorName = executorName;
        
        // Slot 0 holds firstPageSize and each custom size follows in order; the last entry is the
        // size the manager repeats past the custom range.
        mPageSizes = new int[customPageSizes.length + 1];
        mPageSizes[0] = firstPageSize;
        int lastPageIndex = firstPageSize;
        
        for (int i = 0; i < customPageSizes.length; ++i) {
            mPageSizes[i + 1] = customPageSizes[i];
            lastPageIndex += customPageSizes[i];
        }
        
        // Example: firstPageSize 40 and custom sizes 25, 30 give sizes [40, 25, 30] and a start of
        // 95, so items from 95 on fall in pages of 30.
        mLastCustomPageStart = lastPageIndex;
    }
    
    private final int mMaxResults;
    private final String mExecutorName;
    private final int mNumThreads;
    private final int[] mPageSizes;
    private final int mLastCustomPageStart;
    
    int getNumberOfThreads() {
        return mNumThreads;
    }
    
    /**  A name to give this executor, e.g. PagedRequestManager[0], PagedRequestManager[1], etc. */
    String getExecutorName() {
        return mExecutorName;
    }
    
    int[] getPageSizes() {
        return mPageSizes;
    }
    
    int getLastCustomPageStart() {
        return mLastCustomPageStart;
    }
    
    int getMaxResults() {
        return mMaxResults;
    }
    
    @Override
    public String toString() {
        String configString = String.format("%s with %d max results, %d threads, %s executor name, %s page sizes",
                getClass().getName(), mMaxResults, mNumThreads, mExecutorName, Arrays.toString(mPageSizes));
        return configString;
    }
}
