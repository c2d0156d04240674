package com.amazon.avod.util;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.util.config.categories.BrowseCategoriesConfig;
import com.amazon.avod.util.config.categories.BrowseCategory;
import com.amazon.avod.util.config.categories.BrowseCategoryToggle;
import com.amazon.avod.util.config.categories.BrowseSectionNode;
import com.amazon.avod.util.config.categories.SelectionNodePathInfo;
import com.amazon.avod.util.config.categories.SelectionNodePathInfoImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains utility methods for traversing the browse tree.
 */
public class BrowseTreeUtils {
    
    /**
     * Locate a BrowseSectionNode in the browse tree given the title of a top-level section and,
     * optionally, the title of one of its children.
     * @param browseTree The tree to search
     * @param isCustomToggle Boolean to allow the caller to specify 'custom' or 'all' toggle
     * @param refTag Title of the top-level section to select
     * @param sectionTitle Title of the child section to select, or null to select the top-level section
     * @return The BrowseSectionNode that has been found in the tree or null if not found
     */
    public static BrowseSectionNode findSelectedSection(final BrowseCategory browseTree,
                                                        final boolean isCustomToggle,
                                                        final String refTag,
                                                        final String sectionTitle) {
        //Return null to indicate that no selection should be made if the title is missing.
        if (refTag == null) {
            return null;
        }

        //Get the sections from the toggle.
        DLog.devf("Checking section %s", refTag);
        // getToggleSections returns an empty list rather than null when the toggle is missing, so
        // the loop finds nothing and the method returns null.
        final List<BrowseSectionNode> sections = getToggleSections(browseTree, isCustomToggle);
        for (final BrowseSectionNode section : sections) {
            // The comparison is called on refTag, so a section with a null title never matches and
            // never throws. The first matching section wins and later sections with the same title
            // are never reached.
            if (refTag.equals(section.getTitle())) {
                if (sectionTitle == null) {
                    DLog.devf("Found %s", refTag);
                    return section;
                }

                // A matching top-level section with no matching child yields null, not the parent.
                // The search does not go on to later sections.
                return findSelectedSection(section, sectionTitle);
            }
        }

        DLog.devf("Section %s not found", refTag);
        return null;
    }

    /**
     * Like findSelectedSection, but returns the positions leading from the root to the selected section.
     */
    public static SelectionNodePathInfo getSelectSectionPathFromRoot(final BrowseCategory browseTree,
                                                                     final boolean isCustomToggle,
                                                                     final String refTag,
                                                                     final String sectionTitle) {
        //Return null to indicate that no selection should be made if the title is missing.
        if (refTag == null) {
            return null;
        }

        //Get the sections from the toggle.
        final List<BrowseSectionNode> sections = getToggleSections(browseTree, isCustomToggle);
        DLog.devf("Checking section info for title %s", refTag);
        for (int pos = 0; pos < sections.size(); pos++) {
            final BrowseSectionNode section = sections.get(pos);
            if (refTag.equals(section.getTitle())) {
                // pos is the zero-based index within the toggle's section list. The parent path
                // info is null because this is the top level.
                final SelectionNodePathInfoImpl result = new SelectionNodePathInfoImpl(null, pos, section.getRefTag());
                // The child path is null both when sectionTitle is null and when no child matches.
                // In both cases the top-level result is still returned, so the two cases look the
                // same to callers.
                result.setSelectionNodeChildPathInfo(findSelectedSectionPath(section, sectionTitle));
                return result;
            }
        }

        //Fallthrough.
        DLog.devf("Section info for title %s not found", refTag);
        return null;
    }

    /**
     * NOTE: The logic below is almost identical to findSelectedSection, other than the fact that
     * it creates a SelectionNodePathInfoImpl object.
     * @param section A browse section
     * @param sectionTitle Title of the section to select
     * @return A SelectionNodePathInfo for the found child section, or null if none was found.
     */
    private static SelectionNodePathInfo findSelectedSectionPath(final BrowseSectionNode section,
                                                                 final String sectionTitle) {
        // A null title means the parent itself is the selection, so there is no child path to
        // attach.
        if (sectionTitle == null) {
            DLog.devf("Found %s", section.getTitle());
            return null;
        }

        //Handle the case of an actual sublevel, with the current selectedSection as the 'parent'.
        DLog.devf("Checking selected section %s", sectionTitle);
        final List<BrowseSectionNode> subSections = section.getChildren();
        for (int pos = 0; pos < subSections.size(); pos++) {
            final BrowseSectionNode subSection = subSections.get(pos);
            if (sectionTitle.equals(subSection.getTitle())) {
                DLog.devf("Found %s", sectionTitle);
                // pos is the index in the full children list; a match on the third child gives 2.
                return new SelectionNodePathInfoImpl(null, pos, subSection.getRefTag());
            }
        }

        DLog.devf("Child section %s not found under parent section %s", sectionTitle, section.getTitle());
        return null;
    }

    /**
     * Gets the list of sections of the requested toggle of the given category, or an empty list if
     * the toggle is missing.
     */
    private static List<BrowseSectionNode> getToggleSections(final BrowseCategory browseTree,
                                                             final boolean isCustomToggle) {
        // browseTree must not be null, since its title is read before the toggle is fetched.
        DLog.devf("Checking toggle %s in %s", isCustomToggle, browseTree.getTitle());
        final BrowseCategoryToggle toggle = browseTree.getContentToggle(isCustomToggle);
        final List<BrowseSectionNode> sections;
        if (toggle == null) {
            DLog.devf("Toggle for category %s / %s not found.", browseTree.getTitle(), isCustomToggle);
            // A new list is created on each call, so callers never need a null check.
            sections = new ArrayList<BrowseSectionNode>();
        } else {
            sections = toggle.getSections();
        }

        return sections;
    }

    /**
     * Child lookup used by findSelectedSection. A null sectionTitle returns the given section
     * itself. Otherwise only its direct children are searched, one level deep, and the first title
     * match wins.
     */
    private static BrowseSectionNode findSelectedSection(final BrowseSectionNode section, final String sectionTitle) {
        if (sectionTitle == null) {
            DLog.devf("Found %s", section.getTitle());
            return section;
        }

        //Handle the case of an actual sublevel, with the current selectedSection as the 'parent'.
        DLog.devf("Checking selected section %s", sectionTitle);
        final List<BrowseSectionNode> subSections = section.getChildren();
        for (final BrowseSectionNode subSection : subSections) {
            if (sectionTitle.equals(subSection.getTitle())) {
                DLog.devf("Found %s", sectionTitle);
                return subSection;
            }
        }

        DLog.devf("Child section %s not found under parent section %s", sectionTitle, section.getTitle());
        return null;
    }

    /**
     * Attempts to find the first section in the browse config that does not have children in the specified toggle.
     * @param browseCategory config to search through
     * @param isCustomToggle specifies which toggle option to pull items from
     * @return BrowseSectionNode which has no children
     */
    public static BrowseSectionNode findFirstSectionLeaf(final BrowseCategory browseCategory, final boolean isCustomToggle) {
        // Only the toggle's top-level sections are examined; nested children are not searched for
        // leaves. The method returns null both when the toggle is missing and when every section
        // has children.
        final BrowseCategoryToggle toggle = browseCategory.getContentToggle(isCustomToggle);
        if ( toggle != null) {
            for (final BrowseSectionNode node : toggle.getSections()) {
                if (!node.hasChildren()) {
                    return node;
                }
            }
        } else {
            DLog.logf("No %s toggle for browse category %s. Returning null.", (isCustomToggle) ? "custom" : "all", browseCategory.getTitle());
            return null;
        }
        return null;
    }

    /**
     * Safely retrieve a reference to the browse category requested for browsing
     * @param browseConfigResult result to search through
     * @param contentTypeToBrowse content type of the root browse category requested
     * @return browse category corresponding to the specified content type
     */
    public static BrowseCategory getBrowseCategoryRoot(final CategoryConfigResult browseConfigResult, final ContentType contentTypeToBrowse) {
        // Stays null when the result or its browse config is missing, so callers get null rather
        // than an exception.
        BrowseCategory rootCategory = null;

        if (browseConfigResult == null) {
            DLog.warn("Null browse config result provided to getBrowseCategory.");
        } else {
            final BrowseCategoriesConfig browseConfig = browseConfigResult.getBrowseCategoriesConfig();
            if (browseConfig == null) {
                DLog.warn("Null browse config.");
            } else {
                rootCategory = browseConfig.getBrowseCategory(contentTypeToBrowse);
            }
        }

        return rootCategory;
    }
}
