package com.amazon.avod.client.views.grid;

import android.content.Intent;

import com.amazon.avod.util.config.categories.BrowseCategory;
import com.amazon.avod.util.config.categories.BrowseSectionNode;
import com.google.common.collect.Lists;

import java.util.ArrayList;

/**
 * A set of data that is passed through the Intent to the grid page.
 *
 * It holds the selected browse category and section, the section titles and the selected filters.
 */
public class StoreInfo {

    private BrowseCategory mSelectedBrowseCategory;
    private boolean mFilterByXray = false;
    private boolean mFilterByCC = false;
    private boolean mFilterByAVOD = false;

    private BrowseSectionNode mSelectedSection;
    private String mSelectedSectionTitle;
    private String mSelectedChildSectionTitle;
    private boolean mIsCustomToggleSelected;

    private StoreInfo() { }

    /**
     * Builds a StoreInfo object from given intent.
     *
     * @param intent Required for parcelable extra data and necessary for setting other fields.
     * @return A StoreInfo object that contains information provided by the intent.
     */
    public static StoreInfo from(final Intent intent) {

        // Missing extras leave the object fields null and the filters false.
        StoreInfo storeInfo = new StoreInfo();
        storeInfo.mSelectedBrowseCategory =
                intent.getParcelableExtra("com.amazon.avod.EXTRA_PARCELABLE_BROWSE_CATEGORY");
        storeInfo.mSelectedSection =
                intent.getParcelableExtra("com.amazon.avod.EXTRA_PARCELABLE_SELECTED_SECTION");

        // These titles are null when absent. getSelectedSectionTitle then falls back to the
        // section's own title.
        storeInfo.mSelectedSectionTitle = intent.getStringExtra("com.amazon.avod.EXTRA_STRING_SELECTED_SECTION_TITLE");
        storeInfo.mSelectedChildSectionTitle = intent.getStringExtra("com.amazon.avod.EXTRA_STRING_CHILD_SECTION_TITLE");

        // Each toggle defaults to false when its extra is absent.
        storeInfo.mIsCustomToggleSelected = intent.getBooleanExtra("com.amazon.avod.EXTRA_BOOLEAN_IS_CUSTOM_TOGGLE_ON", false);
        storeInfo.mFilterByCC = intent.getBooleanExtra("com.amazon.avod.EXTRA_BOOLEAN_IS_CLOSED_CAPTIONS_ON", false);
        storeInfo.mFilterByAVOD = intent.getBooleanExtra("com.amazon.avod.EXTRA_BOOLEAN_IS_AVOD_ON", false);
        storeInfo.mFilterByXray = intent.getBooleanExtra("com.amazon.avod.EXTRA_BOOLEAN_IS_XRAY_ON", false);

        return storeInfo;
    }

    /**
     * Gets selected browse category. E.g. Genres.
     */
    public BrowseCategory getBrowseCategory() {
        return mSelectedBrowseCategory;
    }

    /**
     * Gets the selected section.
     */
    public BrowseSectionNode getSelectedSection() {
        return mSelectedSection;
    }

    /**
     * Sets the selected section. If the section has children, its title becomes the selected
     * section title and the child section title is cleared.
     *
     * @param selectedSection Selected sub level section.
     */
    public void setSelectedSection(BrowseSectionNode selectedSection) {
        mSelectedSection = selectedSection;

        // Sections without children keep the previous section titles.
        if (selectedSection.hasChildren()) {
            mSelectedSectionTitle = selectedSection.getTitle();
            // The child title belongs to the previous parent, so it is cleared along with the new
            // parent title.
            mSelectedChildSectionTitle = null;
        }
    }

    public ArrayList<BrowseSectionNode> getSelectedSectionChildren() {
        // This returns a new list, so changes to it do not reach the section. It needs a non-null
        // selected section.
        return Lists.newArrayList(mSelectedSection.getChildren());
    }

    /**
     * @return The stored selected section title, or the selected section's own title if none is stored.
     */
    public String getSelectedSectionTitle() {
        // A stored title wins. Without one, the selected section must be non-null.
        return (mSelectedSectionTitle != null) ? mSelectedSectionTitle : mSelectedSection.getTitle();
    }

    public String getSelectedChildSectionTitle() {
        return mSelectedChildSectionTitle;
    }

    public boolean isCustomToggleSelected() {
        return mIsCustomToggleSelected;
    }

    public boolean isCCSelected() { return mFilterByCC; }

    public boolean isAVODSelected() {
        return mFilterByAVOD;
    }

    public boolean isXraySelected() { return mFilterByXray; }
}
