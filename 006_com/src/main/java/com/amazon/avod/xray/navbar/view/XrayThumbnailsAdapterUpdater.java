package com.amazon.avod.xray.navbar.view;

import android.view.View;
import android.widget.ListView;

import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.cache.policy.VariableAdapterCachePolicy;
import com.amazon.avod.util.AbsListViewImageLoadContext;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.EnumUtils;
import com.amazon.avod.xray.model.ThumbnailViewModel;
import com.amazon.avod.xray.navbar.controller.XrayNavbarViewController;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 *  Performs updates to a ListView (and its underlying adapter) of X-Ray data
 *  based on the type of change that occurred.
 *
 *  Adapter for use on the data contained in {@link XrayNavbarViewController.XrayNavbarData}
 */
public class XrayThumbnailsAdapterUpdater {
    private final AdapterUpdaterHelper mAdapterUpdaterHelper;
    private final AdapterUpdaterMapper mAdapterUpdaterMapper;

    /**
     * Constructor used to get all the dependencies involved set up. You should use this.
     * @param adapter - The thumbnail adapter containing the data presented by the list view.
     * @param cachePolicy - the variable adapter caching policy for caches containing the images of the adapter.
     * @param listView - the list view for the adapter.
     * @param imageLoadContext - the current context for the adapter.
     */
    public XrayThumbnailsAdapterUpdater(@Nonnull final XrayThumbnailsAdapter adapter,
                                        @Nonnull final VariableAdapterCachePolicy cachePolicy,
                                        @Nonnull final ListView listView,
                                        @Nonnull final AbsListViewImageLoadContext imageLoadContext) {
        // The one helper instance is shared by the updaters, through the context, and by reset(),
        // so a reset clears the same adapter, image load context and cache that the updaters use.
        this(new AdapterUpdaterContext(new AdapterUpdaterHelper(adapter, cachePolicy, listView, imageLoadContext),
                                       adapter, listView, imageLoadContext));
    }


    /**
     * Builds the mapper from the same context, so the mapper and every updater act on one adapter
     * and one list view.
     */
    private XrayThumbnailsAdapterUpdater(final AdapterUpdaterContext adapterUpdaterContext) {
        this(adapterUpdaterContext.mAdapterUpdaterHelper, new AdapterUpdaterMapper(adapterUpdaterContext));
    }

    @VisibleForTesting
    XrayThumbnailsAdapterUpdater(@Nonnull final AdapterUpdaterHelper adapterUpdaterHelper,
                                 @Nonnull final AdapterUpdaterMapper adapterUpdaterMapper) {
        mAdapterUpdaterHelper = Preconditions.checkNotNull(adapterUpdaterHelper);
        mAdapterUpdaterMapper = Preconditions.checkNotNull(adapterUpdaterMapper);
    }

    /**
     * This will update the adapter with the latest X-Ray data and position the list view
     * according to the type of change.
     *
     * @param xrayData XrayNavbarData with the data passed in. Must not be null.
     * @return True if rules were successfully applied to the ListView. False otherwise.
     */
    public boolean updateAdapter(@Nonnull final XrayNavbarViewController.XrayNavbarData xrayData) {
        return mAdapterUpdaterMapper.applyChange(Preconditions.checkNotNull(xrayData));
    }

    /**
     * Should be called on initial load to clear any stored information
     * or otherwise if the list is changed significantly and the represented
     * items will be completely separate.
     */
    public void reset() { mAdapterUpdaterHelper.clear(); }

    /**
     * Small helper container to make dependency injecting mocks easier.
     */
    @VisibleForTesting
    static class AdapterUpdaterContext {
        public final XrayThumbnailsAdapter mThumbnailAdapter;
        public final AdapterUpdaterHelper mAdapterUpdaterHelper;
        public final ListView mListView;
        public final AbsListViewImageLoadContext mImageLoadContext;

        public AdapterUpdaterContext(@Nonnull final AdapterUpdaterHelper adapterUpdaterHelper,
                                     @Nonnull final XrayThumbnailsAdapter adapter,
                                     @Nonnull final ListView listView,
                                     @Nonnull final AbsListViewImageLoadContext imageLoadContext) {
            mAdapterUpdaterHelper = Preconditions.checkNotNull(adapterUpdaterHelper);
            mThumbnailAdapter = Preconditions.checkNotNull(adapter);
            mListView = Preconditions.checkNotNull(listView);
            mImageLoadContext = Preconditions.checkNotNull(imageLoadContext);
        }
    }

    /**
     * Base class that provides access to the needed references useful to any Adapter update algorithm
     */
    @VisibleForTesting
    abstract static class AdapterUpdaterBase implements ChangeTypeAdapterUpdater {
        protected final XrayThumbnailsAdapter mThumbnailAdapter;
        protected final AdapterUpdaterHelper mAdapterUpdaterHelper;
        protected final ListView mListView;
        protected final AbsListViewImageLoadContext mImageLoadContext;

        public AdapterUpdaterBase(@Nonnull final AdapterUpdaterContext adapterUpdaterContext) {
            this(adapterUpdaterContext.mAdapterUpdaterHelper,
                    adapterUpdaterContext.mThumbnailAdapter, adapterUpdaterContext.mListView,
                    adapterUpdaterContext.mImageLoadContext);
        }

        @VisibleForTesting
        AdapterUpdaterBase(@Nonnull final AdapterUpdaterHelper adapterUpdaterHelper,
                           @Nonnull final XrayThumbnailsAdapter adapter,
                           @Nonnull final ListView listView,
                           @Nonnull final AbsListViewImageLoadContext imageLoadContext) {
            mAdapterUpdaterHelper = Preconditions.checkNotNull(adapterUpdaterHelper);
            mThumbnailAdapter = Preconditions.checkNotNull(adapter);
            mListView = Preconditions.checkNotNull(listView);
            mImageLoadContext = Preconditions.checkNotNull(imageLoadContext);
        }
    }

    /**
     * Helper for updating the adapter and list view in the case where the new list matches the
     * end of the adapter list but is shorter, meaning items were removed from the start.
     *
     * The removed items are dropped from the front of the adapter and the list is repositioned
     * on a previously visible item where possible.
     */
    @VisibleForTesting
    static class RemovedItemsAtStartUpdater extends AdapterUpdaterBase {
        /**
         * Expects the new list to equal the tail of the adapter list. For example, adapter
         * [A,B,C,D] and new list [C,D] means 2 items are removed.
         */
        public RemovedItemsAtStartUpdater(@Nonnull final AdapterUpdaterContext adapterUpdaterContext) {
            super(adapterUpdaterContext);
        }

        @Override
        public boolean applyChange(final XrayNavbarViewController.XrayNavbarData xrayData) {
            // Positions and pixel offsets are read before the adapter changes, because after the
            // removal the visible children no longer match these positions.
            final int initialFirstVisiblePosition = mListView.getFirstVisiblePosition();
            final int initialLastVisiblePosition = mListView.getLastVisiblePosition();
            final int yOffsetFirstVisible = mAdapterUpdaterHelper.getYOffsetOfItemView(initialFirstVisiblePosition);
            final int yOffsetLastVisible = mAdapterUpdaterHelper.getYOffsetOfItemView(initialLastVisiblePosition);

            final List<ThumbnailViewModel> itemList = xrayData.getViewModels();

            // Adapter count minus new size, e.g. 10 - 7 = 3. An empty new list removes every item.
            final int numToRemove = mThumbnailAdapter.getCount() - itemList.size();
            Preconditions.checkArgument(numToRemove > 0, "Must have items to remove if we're in this algorithm");

            // Notification is off during the loop, and one notifyDataSetChanged follows it.
            mThumbnailAdapter.setNotifyOnChange(false);
            for (int i = 0; i < numToRemove; ++i) {
                // The removed items are always at the front, so index 0 is taken each time.
                final ThumbnailViewModel itemToRemove = mThumbnailAdapter.getItem(0);
                mThumbnailAdapter.remove(itemToRemove);
            }

            mThumbnailAdapter.notifyDataSetChanged();

            final int newAdapterCount = mThumbnailAdapter.getCount();

            // Nothing to position if the adapter is now empty
            if (0 != newAdapterCount) {
                // Shifts the old first visible position by the removed count. For example, 5 - 3 =
                // 2, while 1 - 3 = -2 means the top of the view lay in the removed range.
                final int updatedFirstVisiblePosition = (initialFirstVisiblePosition - numToRemove);
                final int newIndex;
                final int itemToPosition;
                final int yOffset;

                if (updatedFirstVisiblePosition < 0) {
                    // We're either in the middle of or completely hidden by the old times.
                    final int updatedLastVisiblePosition = (initialLastVisiblePosition - numToRemove);

                    if (updatedLastVisiblePosition < 0) {
                        // We're completely hidden by the old times so we'll have to scroll to
                        // the latest time
                        newIndex = newAdapterCount - 1;
                        itemToPosition = -1;
                        yOffset = 0;
                    } else {
                        // We can only see the last old item. We should position that.
                        newIndex = -1;
                        itemToPosition = updatedLastVisiblePosition;
                        yOffset = yOffsetLastVisible;
                    }
                } else {
                    // We can see the first current item so position that.
                    newIndex = -1;
                    itemToPosition = updatedFirstVisiblePosition;
                    yOffset = yOffsetFirstVisible;
                }

                // Each branch above sets exactly one of newIndex or itemToPosition to a
                // non-negative value, so this check holds.
                Preconditions.checkArgument((newIndex >= 0) || (itemToPosition >= 0), "Either new index or the item to position need to be valid");

                mAdapterUpdaterHelper.setupScrollToNewIndex(newIndex,
                                                            itemToPosition,
                                                            yOffset);
            }

            return true;
        }
    }

    /**
     * Helper for updating the adapter and list view in the case where the adapter list matches
     * the end of the new list all the way through, but the new list is longer, meaning that new
     * items were added at the beginning.
     */
    @VisibleForTesting
    static class NewItemsAtStartUpdater extends AdapterUpdaterBase {

        public NewItemsAtStartUpdater(@Nonnull final AdapterUpdaterContext adapterUpdaterContext) {
            super(adapterUpdaterContext);
        }

        @Override
        public boolean applyChange(final XrayNavbarViewController.XrayNavbarData xrayData) {
            // The offset is taken before the insert, so the previously first visible item can be
            // pinned back at the same pixel position.
            final int initialFirstVisiblePosition = mListView.getFirstVisiblePosition();
            final int yOffsetFirstVisible = mAdapterUpdaterHelper.getYOffsetOfItemView(initialFirstVisiblePosition);
            final int initialAdapterCount = mThumbnailAdapter.getCount();

            final List<ThumbnailViewModel> itemList = xrayData.getViewModels();

            final int lengthDifference = itemList.size() - initialAdapterCount;
            Preconditions.checkState(lengthDifference > 0, "new items should mean itemList is bigger than the current adapter");

            mThumbnailAdapter.setNotifyOnChange(false);
            boolean newItemsHaveImages = false;
            // Walks the new head backwards and inserts each item at 0, so the adapter ends up in
            // itemList order. For example, new [X,Y,A,B] over adapter [A,B] inserts Y, then X,
            // giving [X,Y,A,B].
            for (int i = lengthDifference - 1; i >= 0; --i) {
                final ThumbnailViewModel itemToAdd = itemList.get(i);
                mThumbnailAdapter.insert(itemToAdd, 0);
                // Once true, the short-circuit skips hasImage() on the remaining items.
                newItemsHaveImages = newItemsHaveImages || itemToAdd.hasImage();
            }

            if (newItemsHaveImages) {
                // If the new items have images, we have to restart the image loading
                mImageLoadContext.reset();
                mImageLoadContext.triggerStart();
            }

            // Old items moved down by the number inserted. For example, first visible 4 with 2
            // added becomes 6.
            final int updatedFirstVisiblePosition = initialFirstVisiblePosition + lengthDifference;

            mThumbnailAdapter.notifyDataSetChanged();

            // Highest index among the inserted items. It is at least 0 because lengthDifference is
            // positive.
            final int newIndex = lengthDifference - 1;
            // A negative shifted position falls back to -1, which makes the helper scroll to
            // newIndex instead of pinning an old item.
            final int itemToPosition = (updatedFirstVisiblePosition < 0) ? -1 : updatedFirstVisiblePosition;
            final int yOffset = yOffsetFirstVisible;

            Preconditions.checkArgument(newIndex >= 0, "new items should mean new index");
            mAdapterUpdaterHelper.setupScrollToNewIndex(newIndex, itemToPosition, yOffset);

            return true;
        }

    }


    /**
     * Helper for updating the adapter and list view in the case of the adapter list and new list
     * not overlapping so it's a completely different list.
     *
     * This algorithm is as expected.
     */

    @VisibleForTesting
    static class NewListUpdater extends AdapterUpdaterBase {

        public NewListUpdater(@Nonnull final AdapterUpdaterContext adapterUpdaterContext) {
            super(adapterUpdaterContext);
        }

        @Override
        public boolean applyChange(final XrayNavbarViewController.XrayNavbarData xrayData) {
            final List<ThumbnailViewModel> itemList = xrayData.getViewModels();

            mThumbnailAdapter.setNotifyOnChange(false);
            // clear() also resets image loading and evicts cached images. It runs before
            // triggerStart so loading starts on the emptied state.
            mAdapterUpdaterHelper.clear();

            if (xrayData.hasImages()) {
                mImageLoadContext.triggerStart();
            }
            mThumbnailAdapter.addItems(itemList);

            mThumbnailAdapter.notifyDataSetChanged();

            final int newAdapterCount = mThumbnailAdapter.getCount();
            // An empty new list leaves an empty adapter, and no scroll is attempted.
            if (0 != newAdapterCount) {
                final int newIndex = newAdapterCount - 1;
                final int itemToPosition = -1; // no item to position, so scroll to the new index
                final int yOffset = 0; // not used when scrolling to the new index

                Preconditions.checkArgument(newIndex >= 0, "new list should mean a new index exists");
                mAdapterUpdaterHelper.setupScrollToNewIndex(newIndex, itemToPosition, yOffset);
            }

            return true;
        }
    }

    /**
     * Maps each change type to the updater that applies it.
     */
    @VisibleForTesting
    static class AdapterUpdaterMapper implements ChangeTypeAdapterUpdater {

        private final Map<ChangeType, ChangeTypeAdapterUpdater> mChangeTypeAdapterUpdaterLookup;
        private final ChangeTypeFinder mChangeTypeFinder;

        /**
         * Every ChangeType has an updater here. applyChange calls get() without a null check, so a
         * missing entry would fail there.
         */
        public AdapterUpdaterMapper(@Nonnull final AdapterUpdaterContext adapterUpdaterContext) {
            this(new ChangeTypeFinder(adapterUpdaterContext.mThumbnailAdapter),
                    ImmutableMap.<ChangeType, ChangeTypeAdapterUpdater>of(
                            ChangeType.NEW_ITEMS_AT_START, new NewItemsAtStartUpdater(adapterUpdaterContext),
                            ChangeType.NEW_LIST, new NewListUpdater(adapterUpdaterContext),
                            ChangeType.REMOVED_ITEMS_FROM_START, new RemovedItemsAtStartUpdater(adapterUpdaterContext))
            );
        }

        @VisibleForTesting
        AdapterUpdaterMapper(final ChangeTypeFinder changeTypeFinder,
                             Map<ChangeType, ChangeTypeAdapterUpdater> map) {
            mChangeTypeFinder = Preconditions.checkNotNull(changeTypeFinder);
            mChangeTypeAdapterUpdaterLookup = EnumUtils.checkFullMapping(ChangeType.class, map);
        }

        @Override
        public boolean applyChange(final XrayNavbarViewController.XrayNavbarData xrayData) {
            Preconditions.checkNotNull(xrayData);

            final ChangeType changeType = mChangeTypeFinder.determineChangeType(xrayData);

            // A null change type means the lists are equal item by item. Nothing is changed and
            // false is returned.
            return (null == changeType) ? false : mChangeTypeAdapterUpdaterLookup.get(changeType).applyChange(xrayData);
        }
    }

    /**
     * Type of change in content that we're dealing with.
     * We need different algorithm for each case.
     */
    @VisibleForTesting
    enum ChangeType {
        NEW_ITEMS_AT_START,
        REMOVED_ITEMS_FROM_START,
        NEW_LIST
    }

    /**
     * Interface mentioned as the one core method we need to perform from the results of "ChangeTypeFinder"
     */
    @VisibleForTesting
    interface ChangeTypeAdapterUpdater {
        /**
         * Apply the given X-Ray data to any data and UI structure owned by an editable adapter of representative
         * items.
         *
         * @param xrayData XrayNavbarData with the data passed in. Must not be null.
         * @return True if rules were successfully applied to the underlying adapter represented data. False otherwise.
         */
        public boolean applyChange(@Nonnull final XrayNavbarViewController.XrayNavbarData xrayData);
    }

    /**
     * Owns the scroll positioning and the clearing of adapter, image loading and cache that the
     * updaters share.
     */
    @VisibleForTesting
    static class AdapterUpdaterHelper {

        private static final int INVALID_POSITION = -1;

        private final XrayThumbnailsAdapter mThumbnailAdapter;
        private final VariableAdapterCachePolicy mCachePolicy;
        private final ListView mListView;
        private final AbsListViewImageLoadContext mImageLoadContext;

        public AdapterUpdaterHelper(@Nonnull final XrayThumbnailsAdapter adapter,
                                    @Nonnull final VariableAdapterCachePolicy cachePolicy,
                                    @Nonnull final ListView listView,
                                    @Nonnull final AbsListViewImageLoadContext imageLoadContext) {
            mThumbnailAdapter = Preconditions.checkNotNull(adapter);
            mCachePolicy = Preconditions.checkNotNull(cachePolicy);
            mListView = Preconditions.checkNotNull(listView);
            mImageLoadContext = Preconditions.checkNotNull(imageLoadContext);
        }

        /**
         * Scroll the list view to a given index and y offset.
         *
         * Note: Must be a valid index.
         */
        public void setupScrollToNewIndex(final int highestNewIndex, final int itemToPosition, final int yOffset) {
            // -1 means "none" for either argument, but at least one of them must be a real index.
            Preconditions.checkArgument(highestNewIndex >= INVALID_POSITION, "Invalid highestNewIndex=%s", highestNewIndex);
            Preconditions.checkArgument(itemToPosition >= INVALID_POSITION, "Invalid itemToPosition=%s", itemToPosition);
            Preconditions.checkArgument((highestNewIndex >= 0) || itemToPosition >= 0, "Either new index or the item to position need to be valid");

            final boolean hasNewItemsAtFront = highestNewIndex >= 0;

            // If we don't know about any previously visible item, then we have an entirely new list
            // in which case we'll scroll to the very latest element we know about.
            if (INVALID_POSITION == itemToPosition) {
                scrollToNewIndex(highestNewIndex);
            } else {
                if (hasNewItemsAtFront) {
                    // If there are new items at the start we want to show
                    // the previous items and then align the user back to normal
                    scrollToVisibleItemAndThenNewItems(itemToPosition, yOffset);
                } else {
                    // If the list doesn't have new items at the front we can leave things
                    // exactly where they are and the user will be oblivious to any change.
                    scrollToVisibleItemNoNewItems(itemToPosition, yOffset);
                }
            }
        }

        private void scrollToNewIndex(final int highestNewIndex) {
            Preconditions.checkArgument(highestNewIndex >= 0, "Invalid index=%s", highestNewIndex);

            // Position the most recent new item just above the top of the list...
            View scrapView = mThumbnailAdapter.getView(highestNewIndex, null, mListView);
            // Measured at the list's exact width with unspecified height, to get the row's natural
            // height.
            scrapView.measure(View.MeasureSpec.makeMeasureSpec(mListView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.UNSPECIFIED);
            int height = scrapView.getMeasuredHeight();
            // A top offset of -height places the item just above the visible top edge, so the
            // smooth scroll that follows starts from there.
            mListView.setSelectionFromTop(highestNewIndex, -height);

            // ... and then smooth scroll to the latest one.
            mListView.smoothScrollToPosition(0);
        }

        private void scrollToVisibleItemNoNewItems(final int itemToPosition, final int yOffset) {
            Preconditions.checkArgument(itemToPosition >= 0, "Invalid index=%s", itemToPosition);

            mListView.setSelectionFromTop(itemToPosition, yOffset);

            if (yOffset > 0) {
                // If the item is visible, but halfway off the screen we smooth scroll to get it
                // fully into view.
                mListView.smoothScrollToPosition(0);
            }
        }

        private void scrollToVisibleItemAndThenNewItems(final int itemToPosition, final int yOffset) {
            Preconditions.checkArgument(itemToPosition >= 0, "Invalid index=%s", itemToPosition);

            // Ensure the last visible item is pinned to where the user was.
            mListView.setSelectionFromTop(itemToPosition, yOffset);

            // Smooth animate to the current item.
            mListView.smoothScrollToPosition(0);
        }

        /**
         * Returns the y-offset value of the view currently at @position.
         * If the view does not exist at position, in the ListView, 0 is returned.
         */
        public int getYOffsetOfItemView(int position) {
            int yOffset = 0;

            final int numChildren = mListView.getChildCount();
            for (int i = 0; i < numChildren; i++) {
                final View childView = mListView.getChildAt(i);
                if (mListView.getPositionForView(childView) == position) {
                    // The offset is the child's top relative to the list's own scroll, which is
                    // the value setSelectionFromTop takes later.
                    yOffset = childView.getTop() - mListView.getScrollY();
                    return yOffset;
                }
            }

            DLog.warnf("No item at position %s in the list. Returning 0 for yOffset.", position);

            return yOffset;
        }

        /**
         * Used by reset() and by NewListUpdater. The adapter, image load state and image cache are
         * cleared together so no images of old items stay in memory.
         */
        public void clear() {
            mThumbnailAdapter.clear();

            mImageLoadContext.reset();
            mCachePolicy.evictAll(EvictionLevel.EVICT_TO_DISK);
        }
    }

    /**
     * Helper used to determine the type of change present in the underlying adapter
     * versus the items in the new data.
     *
     * Incremental changes (new items at the start, items removed from the start) are applied
     * without a full reset of the adapter. If the new item list doesn't match the end of the
     * adapter list, it is treated as a completely new list.
     *
     * The lists are compared from their ends backwards, item by item, until one of them is
     * exhausted or a mismatch is found.
     */
    @VisibleForTesting
    static class ChangeTypeFinder {
        private final XrayThumbnailsAdapter mThumbnailAdapter;

        ChangeTypeFinder(@Nonnull final XrayThumbnailsAdapter adapter) {
            mThumbnailAdapter = Preconditions.checkNotNull(adapter);
        }

        @Nullable
        public ChangeType determineChangeType(@Nonnull final XrayNavbarViewController.XrayNavbarData xrayData) {
            Preconditions.checkNotNull(xrayData);

            final List<ThumbnailViewModel> itemList = xrayData.getViewModels();

            int itemListIndex = itemList.size() -1;
            int adapterListIndex = mThumbnailAdapter.getCount() -1;

            // An empty adapter is always a new list, even when the new data is also empty.
            if (adapterListIndex >= 0) {
                while (itemListIndex >=0 && adapterListIndex >= 0) {
                    final ThumbnailViewModel indexItem = itemList.get(itemListIndex);
                    final ThumbnailViewModel adapterItem = mThumbnailAdapter.getItem(adapterListIndex);
                    // Null-safe equality, so null entries compare equal to each other.
                    if (!Objects.equal(indexItem, adapterItem)) {
                        // Any mismatch in the overlapping tail means the lists differ, even if
                        // only the middle changed.
                        return ChangeType.NEW_LIST;
                    }
                    --itemListIndex;
                    --adapterListIndex;
                }
            } else {
                return ChangeType.NEW_LIST;
            }

            // Leftover new items mean NEW_ITEMS_AT_START, e.g. [X,A,B] over [A,B]. Leftover
            // adapter items mean REMOVED_ITEMS_FROM_START, e.g. [B] over [A,B]. An empty new list
            // over a non-empty adapter also counts as removal.
            return (itemListIndex != -1) ? ChangeType.NEW_ITEMS_AT_START
                    : (adapterListIndex != -1) ? ChangeType.REMOVED_ITEMS_FROM_START : null;
        }
    }
}
