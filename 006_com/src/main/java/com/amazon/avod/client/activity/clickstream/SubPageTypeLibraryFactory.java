/*
 * Turns library-screen state into a SubPageTypeLibrary. The cloud/device toggle is looked up in a
 * static map, the content type is split into movies or TV, and the sort order is matched against
 * the recent and name sort options. fromPageState combines the three and gives null when a
 * required piece is missing.
 */
package com.amazon.avod.client.activity.clickstream;

import com.amazon.avod.clickstream.SubPageType;
import com.amazon.avod.clickstream.page.SubPageTypeLibrary;
import com.amazon.avod.client.views.CloudDeviceSwitch;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.util.DataManagerSortOption;
import com.amazon.avod.util.EnumUtils;
import com.amazon.avod.util.compare.OrderBy;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helper class for translating the UI state to a {@link SubPageType}.
 */
public class SubPageTypeLibraryFactory {
    /**
     * Derives a SubPageTypeLibrary from the given input state.
     * @return The SubPageTypeLibrary based on the provided state, {@code null} if any of the
     * given parameters is {@code null}.
     */
    @Nullable
    public SubPageTypeLibrary fromPageState(@Nullable final CloudDeviceSwitch.CloudDeviceSelection cloudDevicePageType,
                                            @Nonnull final ContentType contentType, @Nonnull final OrderBy orderBy) {
        final SubPageTypeLibrary.ViewType viewType = translateToViewType(cloudDevicePageType);
        final SubPageType.SubPageContentType subPageContentType = translateToSubPageContentType(contentType);
        final SubPageTypeLibrary.SelectedSort sortType = translateToSelectedSort(orderBy);

        // Null when the toggle has no view type, the content type is null, or the order matches
        // neither supported sort. For example, SortByName with DEVICE selected and a movie type
        // gives DEVICE, MOVIES, NAME.
        return (viewType == null || contentType == null || sortType == null)
                ? null
                : new SubPageTypeLibrary(viewType, subPageContentType, sortType);
    }

    /**
     * Built once at class load: pairs CLOUD and DEVICE one to one with the view types of the same
     * name, and the map is passed through EnumUtils.checkFullMapping together with the
     * CloudDeviceSelection class.
     */
    private static final Map<CloudDeviceSwitch.CloudDeviceSelection, SubPageTypeLibrary.ViewType> TOGGLE_TO_VIEW_TYPE_MAP =
            EnumUtils.checkFullMapping(CloudDeviceSwitch.CloudDeviceSelection.class,
                    ImmutableMap.of(
                            CloudDeviceSwitch.CloudDeviceSelection.CLOUD, SubPageTypeLibrary.ViewType.CLOUD,
                            CloudDeviceSwitch.CloudDeviceSelection.DEVICE, SubPageTypeLibrary.ViewType.DEVICE));

    @Nullable
    private SubPageTypeLibrary.ViewType translateToViewType(@Nullable final CloudDeviceSwitch.CloudDeviceSelection cloudDevicePageType) {
        return TOGGLE_TO_VIEW_TYPE_MAP.get(cloudDevicePageType);
    }

    @Nullable
    private SubPageType.SubPageContentType translateToSubPageContentType(@Nonnull final ContentType contentType) {
        return ContentType.isMovie(contentType)
                ? SubPageType.SubPageContentType.MOVIES
                : ContentType.isSeason(contentType)
                ? SubPageType.SubPageContentType.TV
                : null;
    }

    /**
     * Compares with equals against the two DataManagerSortOption values, so only those two
     * orderings are recognised; any other OrderBy gives null, which makes fromPageState return
     * null.
     */
    @Nullable
    private SubPageTypeLibrary.SelectedSort translateToSelectedSort(@Nonnull final OrderBy orderBy) {
        return DataManagerSortOption.SortByRecent.equals(orderBy)
                ? SubPageTypeLibrary.SelectedSort.RECENT
                : DataManagerSortOption.SortByName.equals(orderBy)
                ? SubPageTypeLibrary.SelectedSort.NAME
                : null;
    }
}
