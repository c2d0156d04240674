package com.amazon.avod.client.refine;

import amazon.widget.EnhancedListView;
import amazon.widget.ResizingPopupWindow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.amazon.avod.R;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * This adapter displays {@code RefineGroup}s and their {@code RefineItem}s in an expandable
 * {@code ListView}. A {@code RefineItem} that has children is displayed as a nested expandable
 * list backed by another instance of this adapter.
 */
public class RefineFilterAdapter extends BaseExpandableListAdapter  {
    private final Context mContext;
    private final ImmutableList<RefineGroup> mRefineGroups;
    private final ResizingPopupWindow mPopupWindow;
    /**
     * This is applied on both sides. Nested items add mAdditionalLeftPadding on the left only.
     */
    private final int mOriginalSidePadding;
    private final int mAdditionalLeftPadding;

    /**
     * Constructs a new RefineFilterAdapter with the context for the {@code ListView}
     * inflation, the data with which to populate the {@code ListView} and the
     * popup window containing it, for dismissal when a child of a nested
     * {@code ExpandableListView} is clicked.
     *
     * @param context the {@code Context} with which to inflate the views.
     * @param data the {@code ImmutableList} containing {@code RefineGroup}s.
     * @param refinePopup the parent {@code ResizingPopupWindow}.
     */
    public RefineFilterAdapter(@Nonnull final Context context,
                               @Nonnull final ImmutableList<RefineGroup> data,
                               @Nonnull final ResizingPopupWindow refinePopup) {

        mContext = Preconditions.checkNotNull(context, "context");
        mRefineGroups = Preconditions.checkNotNull(data, "refineGroups");
        mPopupWindow = Preconditions.checkNotNull(refinePopup, "refinePopup");

        mOriginalSidePadding = mContext
                .getResources()
                .getDimensionPixelSize(R.dimen.avod_spacing_medium);
        mAdditionalLeftPadding = mContext
                .getResources()
                .getDimensionPixelSize(R.dimen.avod_refine_sub_group_left_padding);
    }

    /**
     * Gets the child {@code RefineItem} as an {@code Object} at the specified group
     * and child positions.
     *
     * Re-implementation of {@code BaseExpandableListAdapter#getChild(int, int)}
     *
     * @param groupPosition the position of the group.
     * @param childPosition the position of the child within the group.
     * @return an object representing the child {@code RefineItem}.
     */
    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        // An out-of-range position throws IndexOutOfBoundsException from the immutable list.
        final RefineGroup refineGroup = mRefineGroups.get(groupPosition);
        return refineGroup.getChildren().get(childPosition);
    }

    /**
     * This method is inconsequential as this data is not backed by a resource
     * or anything similar.
     *
     * Re-implementation of {@code BaseExpandableListAdapter#getChildId(int, int)}
     *
     * @param groupPosition position of the group.
     * @param childPosition position of the child (within a group).
     * @return a dummy zero value.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * Gets a {@code View} of this adapter's child {@code RefineItem} from the provided
     * {@code ListView} group and child positions. The strategy depends on the number of
     * children within the {@code RefineItem} in question. If it has at least one {@code child},
     * we will create a {@code ListView} to hold its children, else an implementation similar to
     * that present within other adapters is executed.
     *
     * Re-implementation of {@code BaseExpandableListAdapter#getChildView(int, int, boolean, View, ViewGroup)}
     *
     * @param groupPosition the position of the group.
     * @param childPosition the position of the child within the group.
     * @param isLastChild whether or not this is the final child.
     * @param reuseView if non-null, attempts to reuse this view to display the child.
     * @param parent the parent {@code ViewGroup} for which to display the child.
     * @return a fully constructed {@code View} with the specified {@code RefineGroup} data.
     */
    @Override
    public View getChildView(final int groupPosition,
                             final int childPosition,
                             final boolean isLastChild,
                             final View reuseView,
                             final ViewGroup parent) {
        final RefineGroup refineGroup =
                mRefineGroups.get(groupPosition);
        final RefineItem refineItem =
                refineGroup.getChildren().get(childPosition);

        // Leaf items reuse a recycled row. Items with children always get a newly built nested
        // list and ignore reuseView.
        return refineItem.getChildren().isEmpty()
                    ? getChildlessRefineItemView(reuseView, parent, refineGroup, refineItem)
                    : getRefineItemWithChildrenView(groupPosition, parent, refineGroup,
                                                    refineItem);
    }


    /*
     * Builds the view of a RefineItem without children using a {@link RefineItemViewController}.
     */
    private View getChildlessRefineItemView(final View reuseView,
                                            final ViewGroup parent,
                                            final RefineGroup refineGroup,
                                            final RefineItem leafRefineItem) {
        final RefineItemViewController refineItemViewController =
                getOrCreateRefineItemViewController(reuseView, parent);
        refineItemViewController.setPrimaryText(leafRefineItem.getTitle());
        refineItemViewController.setChecked(leafRefineItem.isChecked());

        /*
         * Items of a group that has a parent group are nested, so they are padded
         * to appear indented.
         */
        if (null != refineGroup.getParent()) {
            // setPadding also sets top and bottom to 0. For example, with 16px side spacing and
            // 24px sub group padding, the row gets 40px on the left and 16px on the right.
            refineItemViewController.getView().setPadding(
                    mOriginalSidePadding + mAdditionalLeftPadding, 0,
                    mOriginalSidePadding, 0);
        }

        return refineItemViewController.getView();
    }

    /*
     * Builds a nested expandable list for a RefineItem that has children.
     */
    private View getRefineItemWithChildrenView(
            final int groupPosition,
            final ViewGroup parent,
            final RefineGroup refineGroup,
            final RefineItem branchRefineItem
    ) {
        // This is created on every call and is never recycled, so its expansion state comes only
        // from the loop below.
        final SubGroupExpandableListView refineItemWithChildrenView =
                new SubGroupExpandableListView(parent.getContext());
        RefineUtils.styleListViewDividers(refineItemWithChildrenView);

        /*
         * The children of the item form a mutually exclusive sub group, displayed by a new
         * adapter of this class.
         */
        final RefineFilterAdapter childAdapter =
                new RefineFilterAdapter(mContext,
                                        ImmutableList.of(
                                                new RefineGroup(
                                                        branchRefineItem.getTitle(),
                                                        refineGroup,
                                                        branchRefineItem.getChildren(),
                                                        mRefineGroups
                                                            .get(groupPosition)
                                                            .getItemClickListener(),
                                                        RefineTabModel
                                                            .RefineTabType
                                                            .MUTUALLY_EXCLUSIVE_LIST
                                                )
                                        ),
                                        mPopupWindow);
        // The nested group takes this group as its parent. Its header is therefore drawn as an
        // item row and its items are indented. It shares the outer group's click listener and
        // popup.
        refineItemWithChildrenView.setAdapter(childAdapter);
        refineItemWithChildrenView.setOnChildClickListener(
                new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(
                    final ExpandableListView parent,
                    final View clickedView,
                    final int groupPosition,
                    final int childPosition,
                    final long id) {
                // This groupPosition belongs to the nested list and is always 0, since the child
                // adapter holds a single group.
                final RefineGroup clickedGroup =
                        (RefineGroup) childAdapter.getGroup(groupPosition);
                final RefineItem clickedChild =
                        clickedGroup.getChildren().get(childPosition);

                // The checked state changes first, then the listener is told, then the popup
                // closes. The listener therefore sees the updated state.
                clickedGroup.onChildClicked(clickedChild);
                clickedGroup.getItemClickListener().onRefineTabItemClick(clickedChild);
                mPopupWindow.dismiss();
                // Returning false reports the click as not handled by this listener.
                return false;
            }
        });

        /*
         * Expand the sub group if one of its children is already checked.
         */
        for (final RefineItem childRefineItem : branchRefineItem.getChildren()) {
            if (childRefineItem.isChecked()) {
                // Index 0 is the only group of the child adapter.
                refineItemWithChildrenView.expandGroup(0);
                break;
            }
        }

        return refineItemWithChildrenView;
    }

    /**
     * Gets the number of children within the specified {@code RefineItem} group index.
     *
     * Re-implementation of {@code BaseExpandableListAdapter#getChildrenCount(int)}
     *
     * @param groupPosition the index of the group to seek.
     * @return the number of children within the group specified.
     */
    @Override
    public int getChildrenCount(final int groupPosition) {
        return mRefineGroups.get(groupPosition).getChildren().size();
    }

    /**
     * Gets the corresponding {@code RefineGroup} at the specified group index.
     *
     * Re-implementation of {@code BaseExpandableListAdapter#getGroup(int)}
     *
     * @param groupPosition the {@code ListView} group index to seek.
     * @return an {@code RefineGroup} at the specified group position.
     */
    @Override
    public Object getGroup(final int groupPosition) {
        // The caller casts the result to RefineGroup.
        return mRefineGroups.get(groupPosition);
    }

    /**
     * This method gets the count of groups within the adapter.
     *
     * Re-implementation of {@code BaseExpandableListAdapter#getGroupCount()}.
     *
     * @return the number of {@code RefineGroup}s in this adapter.
     */
    @Override
    public int getGroupCount() {
        return mRefineGroups.size();
    }

    /**
     * This adapter does not manage a changeable data resource, so we simply return the
     * passed in index.
     *
     * Re-implementation of {@code BaseExpandableListAdapter#getGroupId(int)}
     *
     * @param groupPosition the position of the group which we want to get an ID for
     * @return the passed in {@code index} position of the group.
     */
    @Override
    public long getGroupId(final int groupPosition) {
        // The group list is immutable, so a position always maps to the same group.
        return groupPosition;
    }

    /**
     * Gets a {@code View} of this adapters {@code RefineGroup} from the
     * provided {@code ListView} index position.
     *
     * Re-implementation of {@code BaseExpandableListAdapter#getGroupView(int, boolean, View, ViewGroup)}
     *
     * @param groupPosition the position of the group to acquire a {@code View}.
     * @param isExpanded whether or not this group is expanded.
     * @param convertView if non-null, attempts to reuse this view to display the group.
     * @param parent the parent {@code ViewGroup} for which to display the group.
     * @return a fully constructed {@code View} with the specified {@code RefineGroup} data.
     */
    @Override
    public View getGroupView(final int groupPosition,
                             final boolean isExpanded,
                             final View convertView,
                             final ViewGroup parent) {
        final RefineGroup group = mRefineGroups.get(groupPosition);

        /*
         * A group without a parent is a root group and uses the RefineGroupViewController.
         */
        final boolean isRootGroup = null != group.getParent()
                                        ? false
                                        : true;
        final View view;
        if (isRootGroup) {
            final RefineGroupViewController refineGroupViewController =
                    getOrCreateRefineGroupViewController(convertView, parent);
            refineGroupViewController.setPrimaryText(group.getTitle());
            final String selectedFiltersString =
                    RefineUtils.getCurrentlySelectedFilters(group.getChildren());
            // An empty or null summary hides the secondary line. See RefineGroupViewController.
            refineGroupViewController.setSecondaryText(selectedFiltersString);
            refineGroupViewController.setGroupIndicator(isExpanded);

            view = refineGroupViewController.getView();
        } else {
            final RefineItemViewController refineItemViewController =
                    getOrCreateRefineItemViewController(convertView, parent);
            refineItemViewController.setPrimaryText(group.getTitle());

            view = refineItemViewController.getView();
        }
        return view;
    }

    /**
     * This implementation gets the {@link RefineGroupViewController} if it already exists.
     * If it doesn't it builds a new one and caches it before returning.
     *
     * @param view the potentially null view to reuse.
     * @param parent the parent ViewGroup.
     * @return a cached instance of a {@link RefineGroupViewController}.
     */
    private RefineGroupViewController getOrCreateRefineGroupViewController(
            final View view,
            final ViewGroup parent) {
        RefineGroupViewController refineGroupViewController;
        // The tag's type is checked because recycled rows can hold either layout. A row of the
        // other kind is not reused and a fresh one is inflated.
        if (null != view && view.getTag(R.id.viewHolder) instanceof RefineGroupViewController) {
            refineGroupViewController =
                    (RefineGroupViewController) view.getTag(R.id.viewHolder);
        } else {
            final View groupView =
                    ProfiledLayoutInflater.from(mContext).inflate(R.layout.refine_group_layout,
                                                                  parent, false);
            refineGroupViewController = new RefineGroupViewController(groupView);

            // The controller is stored on the view so the next recycle of this row can find it.
            groupView.setTag(R.id.viewHolder, refineGroupViewController);
        }

        return refineGroupViewController;
    }

    /*
     * This implementation gets the {@link RefineItemViewController} if it already exists.
     * If it doesn't it builds a new one and caches it before returning.
     */
    private RefineItemViewController getOrCreateRefineItemViewController(
            final View view,
            final ViewGroup parent) {
        RefineItemViewController refineItemViewController;
        // Group headers of nested groups also use this layout, so a recycled row may come from
        // either the child or the group path.
        if (null != view && view.getTag(R.id.viewHolder) instanceof RefineItemViewController) {
            refineItemViewController =
                    (RefineItemViewController) view.getTag(R.id.viewHolder);
        } else {
            final View groupView =
                    ProfiledLayoutInflater.from(mContext).inflate(R.layout.refine_item_layout,
                                                                  parent, false);
            refineItemViewController = new RefineItemViewController(groupView);

            groupView.setTag(R.id.viewHolder, refineItemViewController);
        }

        return refineItemViewController;
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasStableIds() {
        // Group ids are positions in an immutable list.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }

    /*
     * Expandable list used for nested RefineGroups. Its height is limited to the number of
     * its items times the height of an item plus a divider, so that it can be shown inside
     * the outer list.
     */
    private static class SubGroupExpandableListView extends EnhancedListView {

        private final int mRefineItemHeight;
        private final int mRefineDividerHeight;

        public SubGroupExpandableListView(final Context context) {
            super(context);

            mRefineItemHeight = getResources()
                                    .getDimensionPixelSize(R.dimen.avod_refine_item_height);
            mRefineDividerHeight = getResources()
                                    .getDimensionPixelSize(R.dimen.avod_refine_divider_height);
        }

        @Override
        protected void onMeasure(final int widthMeasureSpec,
                                 final int heightMeasureSpec) {
            // Height is capped at the row count times item height plus divider. For example, 3
            // rows of 48px with 1px dividers cap the list at 147px.
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(
                            getCount() * (mRefineItemHeight + mRefineDividerHeight),
                            MeasureSpec.AT_MOST));
        }
    }

}
