package com.amazon.avod.client.navigation;

import android.app.Activity;

import com.amazon.avod.R;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.config.categories.jsonreader.LeftPanelConfigReader;
import com.amazon.avod.util.io.Closer;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains the navigation items used to build the left panel. The default model is cached in a
 * static location and is accessed through getOrCreateDefaultModel().
 */
public class NavigationTreeModel {
    /**
     * Set on the first call to getOrCreateDefaultModel and returned from then on, so the activity
     * passed to later calls is ignored. If loading fails, the empty model is cached and loading is
     * not tried again.
     */
    private static NavigationTreeModel DEFAULT_MODEL;

    private static final String TRACE_MARKER_GET_DEFAULT_MODEL = "NavigationPaneModel:GetDefaultModel";
    private static final String TRACE_MARKER_NEW_DEFAULT_MODEL = "NavigationPaneModel:NewDefaultModel";

    /**
     * Replaced, never modified in place, by the refine menu methods. Because the default model is
     * one shared instance, those changes are seen by every caller of getOrCreateDefaultModel.
     */
    private ImmutableList<NavigationPaneItem> mNavigationList;

    /**
     * Creates an {@link NavigationTreeModel} with an array of {@link NavigationPaneItem}s.
     * 
     * @param navigationList
     *            List of non-null {@link NavigationPaneItem}s to be used for displaying the left panel,
     *            including all headers, items, and groups of items.
     */
    public NavigationTreeModel(final ImmutableList<NavigationPaneItem> navigationList) {
        Preconditions.checkNotNull(navigationList);
        mNavigationList = navigationList;
    }

    /**
     * Creates a {@link NavigationTreeModel} with no contents in the navigation list.
     * 
     * @return A newly constructed {@link NavigationTreeModel}.
     */
    public static NavigationTreeModel newEmptyModel() {
        final ImmutableList<NavigationPaneItem> navigationList = ImmutableList.of();
        return new NavigationTreeModel(navigationList);
    }

    /** 
     * Returns a configuration that is used to create the left panel navigation items list.
     */
    public static NavigationTreeModel getOrCreateDefaultModel(final Activity activity) {
        final TraceKey key = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, TRACE_MARKER_GET_DEFAULT_MODEL);
        try {
            final boolean shouldReloadModel = DEFAULT_MODEL == null;
            if (!shouldReloadModel) {
                // Cache is still valid.
                return DEFAULT_MODEL;
            }

            // This inner trace runs only on a cold load, so its timing isolates the read and parse
            // cost from cache hits.
            final TraceKey newKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, TRACE_MARKER_NEW_DEFAULT_MODEL);
            DEFAULT_MODEL = loadDefaultModel(activity);
            Profiler.endTrace(newKey);
            return DEFAULT_MODEL;
        } finally {
            // Runs on both the cached path and the load path, so the outer trace is always ended.
            Profiler.endTrace(key);
        }
    }

    private static NavigationTreeModel loadDefaultModel(final Activity activity) {
        final LeftPanelConfigReader configReader = new LeftPanelConfigReader();
        // Closes both the stream and the reader in the finally block, whether parsing succeeds or
        // fails.
        final Closer closer = new Closer();
        try {
            final int defaultNavigationResourceId = R.raw.default_navigation_menu_us;
            final InputStream is = closer.add(activity.getResources().openRawResource(defaultNavigationResourceId));
            InputStreamReader reader = closer.add(new InputStreamReader(is));
            String jsonString = CharStreams.toString(reader);
            JSONObject jsonObject = new JSONObject(jsonString);
            return configReader.parseJsonObject(jsonObject);
        } catch (final JSONException e) {
            DLog.error("Unable to parse valid json from default navigation json file from raw resource directory.");
            return newEmptyModel();
        } catch (final IOException e) {
            DLog.error("Unable to read default navigation json file from raw resource directory.");
            return newEmptyModel();
        } finally {
            closer.close();
        }
    }

    /**
     * Returns all items and groups of items in an {@link ImmutableList} for use as the navigation menu.
     * 
     * @return List representing the menu structure of the left panel.
     */
    @Nonnull
    public ImmutableList<NavigationPaneItem> getNavigationList() {
        return mNavigationList;
    }

    @Override
    public String toString() {
        final int numSections = mNavigationList.size();
        // For example, 5 top-level items give "[LeftPanelConfig with 5 top level items]". Child
        // items are not counted.
        return String.format("[LeftPanelConfig with %d top level items]", numSections);
    }

    /**
     * This method clears current Refine menu from the left panel and adds the Refine menu from the detail page to the left panel.
     * 
     * @param refineMenuItems
     *            the list of items to add to the current Refine menu in the left panel.
     */
    public void setLeftPanelRefineMenu(final ImmutableList<NavigationPaneItem> refineMenuItems) {
        // If the Refine menu for the detail page is empty, don't overwrite anything.
        if (refineMenuItems.isEmpty()) {
            // Returning early keeps any existing Refine menu in place.
            return;
        }
        // Clear old Refine menu, if present.
        clearLeftPanelRefineMenu();

        final ImmutableList.Builder<NavigationPaneItem> newNavigationListBuilder =
                new ImmutableList.Builder<NavigationPaneItem>();

        // New navigation list:
        // - Home button.
        // - All new Refine menu items including header and divider.
        // - All other items from the old navigation list besides the home button.
        newNavigationListBuilder.add(mNavigationList.get(0));
        // Treats the first item as the home button and keeps it on top. If the list is empty after
        // clearing, get(0) throws IndexOutOfBoundsException.
        newNavigationListBuilder.addAll(refineMenuItems);
        // Everything after the first item follows the new refine items, in its original order.
        newNavigationListBuilder.addAll(mNavigationList.subList(1, mNavigationList.size()));

        // Build new navigation list.
        mNavigationList = newNavigationListBuilder.build();
    }

    /**
     * Removes the Refine menu from the old navigation list.
     */
    public void clearLeftPanelRefineMenu() {
        // Create list builder without exact capacity.
        final ImmutableList.Builder<NavigationPaneItem> newNavigationListBuilder =
                new ImmutableList.Builder<NavigationPaneItem>();
        // Repopulate the new list with only wanted items.
        for (final NavigationPaneItem item: mNavigationList) {
            // Scans only the top level and drops every DIVIDER, including dividers outside the
            // Refine menu. Children of groups are not inspected.
            if (!NavigationPaneItem.NavigationItemType.REFINE.equals(item.getType())
                    && !NavigationPaneItem.NavigationItemType.DIVIDER.equals(item.getType())) {
                newNavigationListBuilder.add(item);
            }
        }
        // Build new list.
        mNavigationList = newNavigationListBuilder.build();
    }
}
