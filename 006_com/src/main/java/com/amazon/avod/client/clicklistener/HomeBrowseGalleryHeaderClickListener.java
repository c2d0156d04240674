/*
 * Turns a home gallery header's browse link into a click handler that opens the browse list for
 * the link's content type. The constructor resolves this once: createOnClickListener reads the
 * current category configuration and finds the browse root. It then keeps either an empty listener
 * or one that launches the browse list, and onClick only delegates to it. Since resolution happens
 * at construction, later configuration changes do not reach an existing instance.
 */
package com.amazon.avod.client.clicklistener;

import android.view.View;

import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.BrowseTreeUtils;
import com.amazon.avod.util.CategoryConfigResult;
import com.amazon.avod.util.CategoryConfigResultManager;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.config.categories.BrowseCategory;
import com.amazon.avod.util.config.categories.LinkToBrowseAction;

/**
 * Builds the onclick listener for a Home Browse Galleries header
 */
public class HomeBrowseGalleryHeaderClickListener implements View.OnClickListener {

    private final LinkToBrowseAction mLinkAction;
    private final View.OnClickListener mListener;
    private final CategoryConfigResultManager mCategoryConfigResultManager;

    /**
     * Requires the action and the category config result to parse
     *
     * @param linkAction The action to perform
     * @param categoryConfigResultManager The category config is needed to get the browse tree
     */
    public HomeBrowseGalleryHeaderClickListener(final LinkToBrowseAction linkAction,
            final CategoryConfigResultManager categoryConfigResultManager) {
        mLinkAction = linkAction;
        mCategoryConfigResultManager = categoryConfigResultManager;
        // This must run after both fields above are set, since createOnClickListener reads
        // mLinkAction and mCategoryConfigResultManager; every branch there assigns a listener.
        mListener = createOnClickListener();
    }
    
    
    @SuppressClickstreamReason("We have already reported Clickstream using ClickstreamAwareViewClickListener")
    @Override
    public void onClick(final View view) {
        mListener.onClick(view);
    }

    private View.OnClickListener createOnClickListener() {
        View.OnClickListener listener;
        // A null link yields the shared empty listener, so clicks do nothing and the configuration
        // manager is never consulted.
        if (mLinkAction == null) {
            listener = LinkActionResolver.EMPTY_ONCLICK_LISTENER;
        } else {
        
            final CategoryConfigResult categoryConfigResult = mCategoryConfigResultManager.getCurrentCategoryConfiguration();
            final BrowseCategory browseCategory = BrowseTreeUtils.getBrowseCategoryRoot(categoryConfigResult,
                    mLinkAction.getContentType());
            // With no browse root for this content type in the current configuration, it logs and
            // falls back to the empty listener rather than failing on click.
            if (browseCategory == null) {
                DLog.warnf("No browse available for item type %s", mLinkAction.getContentType());
                listener = LinkActionResolver.EMPTY_ONCLICK_LISTENER;
            } else {
                // The custom toggle state is passed on as the isPrime argument; the log reports it
                // as prime on or off.
                boolean isCustomToggle = mLinkAction.isCustomToggleSelected();
                DLog.devf("Header clicked. Browse section %s and prime is %s", 
                        browseCategory.getTitle(),
                        (isCustomToggle) ? "on" : "off");
                listener = createLaunchBrowseListener(
                        browseCategory,
                        isCustomToggle,
                        mLinkAction.getSelectedSectionTitle(), 
                        mLinkAction.getSelectedChildSectionTitle());
            }
        }
        return listener;
    }
    
    private View.OnClickListener createLaunchBrowseListener(final BrowseCategory browseCategory,
            final boolean isPrime, final String nodeTitle, final String childNodeTitle) {
        //The browse hierarchy has already been parsed here, so it doesn't have to be parsed again on click.
        DLog.log("Creating final onclick listener so we don't have to parse the browse tree onClick");
        return new View.OnClickListener() {
            
            @SuppressClickstreamReason("Duplicate report.")
            @Override
            public void onClick(View view) {
                // The ref marker is read from the clicked view at click time, while the category,
                // prime flag and section titles were fixed when this listener was built.
                final String refMarker = RefMarkerUtils.getRefMarker(view);
                ActivityUtils.startBrowseListActivity(view.getContext(), browseCategory, isPrime, 
                        nodeTitle, childNodeTitle, refMarker);
            }
        };
    }
}
