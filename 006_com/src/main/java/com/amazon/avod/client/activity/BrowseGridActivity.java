/*
 * Shows a paged grid of browse results for one selected section of a browse category, rebuilt from
 * the launching Intent each time the activity starts or receives a new one. processIntent decodes
 * the Intent into StoreInfo and refreshes the header, accessibility text and refine menu. It then
 * either relaunches browse on the first child of a section that has children, or starts paging
 * from item 0. The paging manager from the base class calls makeRequest for each page, then
 * updateAdapterWithResults or onNoResults, moving visibility from LOADING to GRID or EMPTY.
 * Category, filter and content-type choices never change this screen in place; each relaunches
 * browse through ActivityUtils.
 */
package com.amazon.avod.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.RefMarkerFormatter;
import com.amazon.avod.clickstream.SelectedSectionRefMarkerBuilder;
import com.amazon.avod.clickstream.SubPageType;
import com.amazon.avod.clickstream.page.PageInfoBuilder;
import com.amazon.avod.clickstream.page.SubPageTypeBrowse;
import com.amazon.avod.clickstream.ref.RefMarkerStringFormatter;
import com.amazon.avod.client.activity.clickstream.ActivityPageHitReporter;
import com.amazon.avod.client.activity.clickstream.ActivityRefMarkerTracker;
import com.amazon.avod.client.activity.clickstream.SubPageTypeBrowseFactory;
import com.amazon.avod.client.controller.ContentTypeViewController;
import com.amazon.avod.client.refine.RefineItem;
import com.amazon.avod.client.refine.RefineMenuModel;
import com.amazon.avod.client.refine.RefineTabModel;
import com.amazon.avod.client.views.grid.StoreInfo;
import com.amazon.avod.config.BrowseConfig;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.PaginatedListContainer;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.perf.ActivityExtras;
import com.amazon.avod.perf.Extra;
import com.amazon.avod.provider.module.impl.CacheException;
import com.amazon.avod.sections.PageContext;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.BrowseDataManager;
import com.amazon.avod.util.BrowseParams;
import com.amazon.avod.util.BrowseTreeUtils;
import com.amazon.avod.util.CategoryConfigResult;
import com.amazon.avod.util.CategoryConfigResultManager;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.PagedRequestManagerConfig;
import com.amazon.avod.util.PagedResponse;
import com.amazon.avod.util.config.categories.BrowseCategory;
import com.amazon.avod.util.config.categories.BrowseCategoryToggle;
import com.amazon.avod.util.config.categories.BrowseSectionNode;
import com.amazon.avod.util.config.categories.SelectionNodePathInfo;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.Deque;
import java.util.List;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/*
 * Handles main AVOD browsing mechanism.
 */
public class BrowseGridActivity extends BaseGridActivity<PaginatedListContainer<CoverArtTitleModel>> {
    /**
     * Paging sizes handed to PagedRequestManagerConfig: a first page of 20 items, later pages of
     * 100, two request threads and a cap of 300 items.
     */
    private static final int FIRST_PAGE_SIZE = 20;
    private static final int PAGE_REQUEST_THREADS = 2;
    private static final int MAX_RESULTS_SIZE = 300;  // Maximum # of items we support paging to
    private static final int PAGE_SIZE = 100;
    private static final PageType PAGE_TYPE = PageType.BROWSE;
    
    /*
     * Use in conjunction with setVisibilityState to control which top level sections of this
     * Activity are visible at any given time.
     */
    private enum VisibilityState {
        GRID,
        EMPTY,
        LOADING,
    }
    
    /**
     * Maps content type, Prime toggle and view type to the clickstream sub page type in
     * determinePageInfo.
     */
    private final SubPageTypeBrowseFactory mSubPageTypeFactory = new SubPageTypeBrowseFactory();
    /**
     * Registered as a before-inject lifecycle listener and moved to fresh page info on each
     * resume; getPageInfo reads its page info back.
     */
    private final ActivityPageHitReporter mPageHitReporter =
            new ActivityPageHitReporter(
                    PageInfoBuilder.newBuilder(PAGE_TYPE)
                            .build()
            );

    /*
     * Intents of previous browse states; on back press the most recent one is started again.
     */
    protected final Deque<Intent> mBackStack = Lists.newLinkedList();
    /*
     * Stores information about the current selected category path.
     */
    private SelectionNodePathInfo mSelectionPathRootInfo;

    private TextView mMessageTextView;
    private View mMessageView;

    private CategoryConfigResultManager mCategoryConfigResultManager;
    /**
     * Store info of the intent processed before the current one, kept so updateRefineMenu can
     * compare the two; it is null on this instance's first processIntent.
     */
    private StoreInfo mPreviousStoreInfo;
    /**
     * Decoded from the current Intent in processIntent; the methods that read it assume
     * processIntent has already run.
     */
    private StoreInfo mStoreInfo;
    private final BrowseConfig mBrowseConfig;

    @Inject
    BrowseDataManager mBrowseDataManager;

    /**
     * Browse config is read once here and later supplies the enabled filters for the refine menu.
     */
    public BrowseGridActivity() {
        mBrowseConfig = BrowseConfig.getInstance();
    }

    @Override
    protected int getPageSize() {
        return PAGE_SIZE;
    }

    @Override
    protected void configureRefMarkerTracker(final ActivityRefMarkerTracker tracker) {
        // Ref markers for this page use the br prefix, both as the incoming fallback and for
        // outgoing back presses.
        tracker.configureIncomingFallbackSuffix("br");
        tracker.configureOutgoingBackPressPagePrefix("br");
    }

    @Override
    protected void onBeforeInject(final Bundle savedInstanceState) {
        super.onBeforeInject(savedInstanceState);

        registerBeforeInjectLifecycleListener(mPageHitReporter);
    }

    @Override
    public void onCreateAfterInject(final Bundle savedInstanceState) {
        super.onCreateAfterInject(savedInstanceState);

        // The content type switch and message views are set up once here; processIntent, which
        // runs later from onStart, relies on them.
        configureContentTypeViewSwitch();

        mMessageView = findViewById(R.id.MessageView);
        mMessageTextView = (TextView)findViewById(R.id.MessageText);

        mCategoryConfigResultManager = CategoryConfigResultManager.getInstance();
    }

    /**
     * Reselecting the content type already shown does nothing. Otherwise the root browse category
     * of the new type is looked up in the current category configuration. Browse is then
     * relaunched with the same toggle flags and section titles. If that type has no root category,
     * only a warning is logged.
     */
    private void handleContentTypeSelection(final ContentType selectedContentType) {
        final ContentType currentContentType = mStoreInfo.getBrowseCategory().getContentType();

        if (currentContentType != selectedContentType) {
            final CategoryConfigResult categoryConfigResult = mCategoryConfigResultManager.getCurrentCategoryConfiguration();
            final BrowseCategory browseCategory = BrowseTreeUtils.getBrowseCategoryRoot(categoryConfigResult, selectedContentType);

            if (browseCategory == null) {
                DLog.warnf("No browse available for item type %s", selectedContentType);
            } else {
                // The ref marker records which navbar toggle was used: the movies string for movie
                // types, the TV string for any other type.
                final int refMarkerStringId = ContentType.isMovie(selectedContentType) ? R.string.ref_browse_navbar_toggle_movies : R.string.ref_browse_navbar_toggle_tv;
                final String refMarker = mActivity.getString(refMarkerStringId);

                ActivityUtils.startBrowseListActivity(
                        this,
                        browseCategory,
                        mStoreInfo.isCustomToggleSelected(),
                        mStoreInfo.isCCSelected(),
                        mStoreInfo.isAVODSelected(),
                        mStoreInfo.isXraySelected(),
                        mStoreInfo.getSelectedSectionTitle(),
                        mStoreInfo.getSelectedChildSectionTitle(),
                        refMarker);
            }
        }
    }

    @Override
    protected int getAdapterSizeGuess() {
        // The adapter is sized for the paging cap of 300 items.
        return MAX_RESULTS_SIZE;
    }

    /**
     * Overriding to use a different content view.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_browse_grid);
    }


    /** If we're backing out and have a prev activity state, we use it */
    @Override
    public void onBackPressedAfterInject() {
        // pollFirst yields null on an empty deque, which falls through to the default back
        // handling.
        Intent intent = mBackStack.pollFirst();
        if (intent != null) {
            startActivity(intent);
        } else {
            super.onBackPressedAfterInject();
        }
    }

    @Override
    public void onNewIntentAfterInject(final Intent intent) {
        super.onNewIntentAfterInject(intent);

        // The new Intent must replace the stored one first, because processIntent reads
        // getIntent().
        setIntent(intent);
        this.processIntent();
    }

    @Override
    public void onStartAfterInject() {
        super.onStartAfterInject();

        // Runs on every start, so returning to this activity rebuilds its state from the Intent
        // and, for a leaf section, reloads from item 0.
        processIntent();
    }

    @Override
    public void onResumeAfterInject() {
        super.onResumeAfterInject();

        // Moves the page hit reporter to page info built from the current content type, Prime
        // toggle and view type, tagged with the ref marker the tracker holds.
        mPageHitReporter.transition(getRefMarkerTracker().getRefMarkerOrThrow(), determinePageInfo());
    }

    @Override
    protected PagedRequestManagerConfig getPagedRequestManagerConfig() {
        return new PagedRequestManagerConfig("BrowseGridPageManager", PAGE_REQUEST_THREADS, MAX_RESULTS_SIZE, FIRST_PAGE_SIZE, PAGE_SIZE);
    }

    @Override
    protected RefMarkerFormatter getTileRefMarkerFormatter() {
        final String refMarker = getBrowsePathRefMarkerFormat();
        return new RefMarkerStringFormatter(refMarker);
    }

    /** Builds the tile ref marker format from the selected category path, Prime toggle and content type */
    private String getBrowsePathRefMarkerFormat() {
        final boolean isPrime = isPrimeToggleSelected();
        final ContentType selectedContentType = getCurrentContentType();
        final String baseString = getString(R.string.ref_browse_item_tile_prefix);
        return SelectedSectionRefMarkerBuilder.buildSelectionString(mSelectionPathRootInfo, isPrime,
                selectedContentType, baseString);
    }

    @Override
    protected void processIntent() {
        super.processIntent();

        // Resets the click-in-progress flag for the new browse state.
        this.setClickInProgress(false);

        // The old store info is kept before being overwritten so that updateRefineMenu can detect
        // what changed.
        mPreviousStoreInfo = mStoreInfo;
        mStoreInfo = StoreInfo.from(this.getIntent());
        // This selection path later feeds the tile ref marker format built in
        // getBrowsePathRefMarkerFormat.
        mSelectionPathRootInfo = BrowseTreeUtils.getSelectSectionPathFromRoot(mStoreInfo.getBrowseCategory(),
                mStoreInfo.isCustomToggleSelected(), mStoreInfo.getSelectedSectionTitle(), mStoreInfo.getSelectedChildSectionTitle());

        updateFromStoreInfo(mStoreInfo);
        updateRefineMenu();

        // The listener is set again for each intent; handleContentTypeSelection reads mStoreInfo
        // when the selection happens, not when the listener is set.
        setContentTypeSelectedListener();

        final BrowseSectionNode node = mStoreInfo.getSelectedSection();

        // A section with children has no grid of its own. Browse is relaunched with that section
        // and its first child selected, reusing the incoming ref marker or an empty string. For
        // example, a section Genres whose first child is Comedy relaunches with Genres and Comedy
        // as the two titles.
        if (node.hasChildren()) {
            ActivityUtils.startBrowseListActivity(
                    this,
                    mStoreInfo.getBrowseCategory(),
                    mStoreInfo.isCustomToggleSelected(),
                    mStoreInfo.isCCSelected(),
                    mStoreInfo.isAVODSelected(),
                    mStoreInfo.isXraySelected(),
                    node.getTitle(),
                    (node.getChildren().get(0)).getTitle(),
                    Strings.nullToEmpty(this.getIntent().getStringExtra("refMarker")));
        } else {
            // A leaf section resets the grid, shows the loading state and requests the page
            // holding item 0; results come back through makeRequest and then
            // updateAdapterWithResults or onNoResults.
            this.initializeGrid();
            this.setVisibilityState(VisibilityState.LOADING);
            mPagedRequestManager.makeRequestForItem(0);
        }
    }

    private void setContentTypeSelectedListener() {
        if (mContentTypeViewController.isPresent()) {
            mContentTypeViewController.get().setContentTypeSelectedListener(new ContentTypeViewController.OnContentTypeSelectedListener() {
                @Override
                public void onSelection(final ContentType contentType) {
                    handleContentTypeSelection(contentType);
                }
            });
        }
    }

    /**
     * Pushes one store state into the accessibility description, header title and subtitle,
     * content type switch and page context.
     */
    private void updateFromStoreInfo(final StoreInfo storeInfo) {
        final ContentType selectedContentType = storeInfo.getBrowseCategory().getContentType();

        final int browseDescriptionId;
        // Prime descriptions are used only when the category has a custom toggle filter and the
        // Prime toggle is on. Season content types get the TV wording; all other types get the
        // movie wording.
        if (storeInfo.getBrowseCategory().getCustomToggleFilter() != null && isPrimeToggleSelected()) {
            if (ContentType.isSeason(selectedContentType)) {
                browseDescriptionId = R.string.description_browse_activity_tv_prime;
            } else {
                browseDescriptionId = R.string.description_browse_activity_movie_prime;
            }
        } else {
            if (ContentType.isSeason(selectedContentType)) {
                browseDescriptionId = R.string.description_browse_activity_tv_all;
            } else {
                browseDescriptionId = R.string.description_browse_activity_movie_all;
            }
        }

        AccessibilityUtils.setDescription(this, new CharSequence[] {getString(browseDescriptionId), storeInfo.getSelectedSectionTitle(), storeInfo.getSelectedChildSectionTitle()});

        // The header reads Movies for movie types and TV for every other type.
        if (ContentType.isMovie(selectedContentType)) {
            this.setHeaderTitle(R.string.movies);
        } else {
            this.setHeaderTitle(R.string.tv);
        }

        if (mContentTypeViewController.isPresent()) {
            this.mContentTypeViewController.get().setContentType(selectedContentType);
        }

        // Each filter contributes its label only when selected; unselected filters stay null and
        // are dropped by skipNulls below.
        final String primeFilter;
        if (isPrimeToggleSelected()) {
            primeFilter = getResources().getString(R.string.search_filter_prime);
        } else {
            primeFilter = null;
        }

        final String avodFilter;
        if (mStoreInfo.isAVODSelected()) {
            avodFilter = getResources().getString(R.string.search_filter_avod);
        } else {
            avodFilter = null;
        }

        final String ccFilter;
        if (mStoreInfo.isCCSelected()) {
            ccFilter = getResources().getString(R.string.search_filter_captions);
        } else {
            ccFilter = null;
        }

        final String xrayFilter;
        if (mStoreInfo.isXraySelected()) {
            xrayFilter = getResources().getString(R.string.search_filter_xray);
        } else {
            xrayFilter = null;
        }

        // For example, section Comedy with no child section and with Prime and CC selected yields
        // Comedy, then the Prime label, then the captions label, separated by comma and space.
        final String subtitle = Joiner.on(", ").skipNulls().join(
            storeInfo.getSelectedSectionTitle(),
            storeInfo.getSelectedChildSectionTitle(),
            primeFilter,
            avodFilter,
            ccFilter,
            xrayFilter);

        this.setHeaderSubtitle(subtitle);
        final String pageId = storeInfo.getSelectedSection().getId();
        // Optional.of rejects null, so the selected section must have a non-null id.
        final PageContext pageContext = new PageContext(PageContext.Type.BROWSE, Optional.of(pageId));
        this.setPageContext(pageContext);
    }

    /**
     * The message view is visible only in EMPTY; LOADING and GRID hide it before switching the
     * base state. EMPTY also reports the message view as the scrollable body. A null state matches
     * no branch and changes nothing.
     */
    private void setVisibilityState(final VisibilityState state) {
        if(VisibilityState.LOADING.equals(state)) {
            mMessageView.setVisibility(View.GONE);
            this.setBaseVisibilityState(BaseVisibilityState.LOADING);

        } else if (VisibilityState.GRID.equals(state)) {
            mMessageView.setVisibility(View.GONE);
            this.setBaseVisibilityState(BaseVisibilityState.GRID);

        } else if (VisibilityState.EMPTY.equals(state)) {
            this.setBaseVisibilityState(BaseVisibilityState.EMPTY);
            mMessageView.setVisibility(View.VISIBLE);
            this.onScrollableBodyChanged(mMessageView);
        }
    }

    private boolean isPrimeToggleSelected() {
        // The Prime toggle is the store info's custom toggle flag.
        return mStoreInfo.isCustomToggleSelected();
    }

    private String getCurrentNoItemsMessage() {
        final boolean isPrimeSelected = isPrimeToggleSelected();
        final String message;
        if (isPrimeSelected) {
            // The empty-grid message depends only on the Prime toggle.
            message = getString(R.string.browse_noitems_prime);
        } else {
            message = getString(R.string.browse_noitems_general);
        }
        return message;
    }

    @Override
    protected ContentType getCurrentContentType() {
        return mStoreInfo.getBrowseCategory().getContentType();
    }

    @Nonnull
    private PageInfo determinePageInfo() {
        final SubPageType subPageType = mSubPageTypeFactory.fromPageState(
                mStoreInfo.getBrowseCategory().getContentType(),
                isPrimeToggleSelected(),
                getViewType());

        return PageInfoBuilder.newBuilder(PAGE_TYPE)
                .withSubPageType(subPageType)
                .build();
    }

    @Override
    public PageInfo getPageInfo() {
        // Delegates to the page hit reporter, whose page info is replaced at each resume.
        return mPageHitReporter.getPageInfo();
    }

    protected SubPageTypeBrowse.ViewType getViewType() {
        return this.mStoreInfo.getSelectedSection().hasChildren() ? SubPageTypeBrowse.ViewType.CATEGORIES : SubPageTypeBrowse.ViewType.ITEMS;
    }

    private void updateRefineMenu() {
        // The menu is rebuilt on the first intent, or when the selected section title, content
        // type or Prime toggle differs from the previous intent. A change to only the AVOD, CC or
        // X-Ray flags keeps the existing menu.
        if (mPreviousStoreInfo == null ||
            !mPreviousStoreInfo.getSelectedSection().getTitle().equals(mStoreInfo.getSelectedSection().getTitle()) ||
            mPreviousStoreInfo.getBrowseCategory().getContentType() != mStoreInfo.getBrowseCategory().getContentType() ||
            mPreviousStoreInfo.isCustomToggleSelected() != mStoreInfo.isCustomToggleSelected())
        {
            setRefineMenu(createRefineMenuModel());
        }
    }

    private RefineMenuModel createRefineMenuModel() {
        final RefineTabModel categoryTabModel = createCategoryRefineMenuModel();
        final RefineTabModel filterTabModel = createFilterRefineTabModel();

        // The category tab comes first and the filter tab second.
        final RefineMenuModel refineMenuModel = new RefineMenuModel(ImmutableList.of(categoryTabModel, filterTabModel));

        return refineMenuModel;
    }

    /**
     * Create a refine tab model for the Category tab(left tab)
     */
    private RefineTabModel createCategoryRefineMenuModel() {
        final BrowseCategory browseCategory = mStoreInfo.getBrowseCategory();
        // Sections come from the category's Prime or non-Prime toggle, matching the current Prime
        // state.
        final BrowseCategoryToggle toggle = browseCategory.getContentToggle(isPrimeToggleSelected());
        final List<BrowseSectionNode> sections = toggle.getSections();
        final ImmutableList<RefineItem> sectionRefineItems = createSectionRefineItems(sections);

        // The root item carries null data, so RefineTabItemClickListenerForBrowse ignores clicks
        // on it.
        final RefineItem browseCategoryRefineItem = RefineItem.newBuilder().setTitle(browseCategory.getTitle())
            .setData(null)
            .setChildren(sectionRefineItems)
            .setIsCheckable(true)
            .setIsChecked(true) // The browse category is the root that surrounds its sections. Default checked.
            .build();

        final ImmutableList<RefineItem> categoryRefineItemList = ImmutableList.of(browseCategoryRefineItem);
        final RefineTabModel categoryRefineTabModel = new RefineTabModel(getResources().getString(R.string.categories),
            categoryRefineItemList,
            new RefineTabItemClickListenerForBrowse(),
            RefineTabModel.RefineTabType.TREE);

        return categoryRefineTabModel;
    }

    /** Helper to recursively descend into the sections and child sections creating a list of RefineItem objects */
    private ImmutableList<RefineItem> createSectionRefineItems(final List<BrowseSectionNode> sections) {
        // Each section becomes a checkable item. A section with children gets recursively built
        // child items and is checked when any descendant is the selected section. A leaf is
        // checked when its title equals the selected section's title. Matching is by title only,
        // so all sections sharing that title are checked.
        final ImmutableList.Builder<RefineItem> builder = ImmutableList.builder();
        for (final BrowseSectionNode section : sections) {
            if (section.hasChildren()) {
                final ImmutableList<RefineItem> children = createSectionRefineItems(section.getChildren());
                builder.add(RefineItem.newBuilder()
                    .setTitle(section.getTitle())
                    .setData(section)
                    .setChildren(children)
                    .setIsCheckable(true)
                    .setIsChecked(isChildSelected(section.getChildren()))
                    .build());

            } else {
                builder.add(RefineItem.newBuilder()
                    .setTitle(section.getTitle())
                    .setData(section)
                    .setIsCheckable(true)
                    .setIsChecked(section.getTitle().equals(mStoreInfo.getSelectedSection().getTitle()))
                    .build());
            }
        }

        return builder.build();
    }

    /**
     * Returns true if one of the following conditions are met
     * 1) one of the childSection's title is the same as user selected section's title
     * 2) child section has child sections and one of grandChild's Section passes condition 1
     */
    private boolean isChildSelected(final List<BrowseSectionNode> childSections) {
        // Depth-first search that returns true as soon as a child has the selected title or a
        // child's subtree contains it; an empty list gives false. For example, with children
        // Comedy and Drama, Drama holding Romance, and Romance selected: Comedy fails, Drama
        // recurses, finds Romance, and the result is true.
        boolean isChildSelected = true;

        for (final BrowseSectionNode section : childSections) {
            if (section.getTitle().equals(mStoreInfo.getSelectedSection().getTitle())
                || (section.hasChildren() && isChildSelected(section.getChildren()))) {
                return isChildSelected;
            }
        }
        isChildSelected = false;
        return isChildSelected;
    }

    /** Create a refine tab model for the Filter tab(right tab). Multiple Selection is allowed */
    private RefineTabModel createFilterRefineTabModel() {
        final BrowseCategory browseCategory = mStoreInfo.getBrowseCategory();
        // CC and X-Ray items appear only when enabled in BrowseConfig; the Prime item depends on
        // shouldShowPrimeFilter.
        final ImmutableSet<BrowseConfig.BrowseFilter> enabledFilters = mBrowseConfig.getEnabledFilters();

        final ImmutableList.Builder<RefineItem> builder = ImmutableList.builder();

        if (shouldShowPrimeFilter()) {
            builder.add(RefineItem.newBuilder()
                .setTitle(getResources().getString(R.string.search_filter_prime))
                .setData(getResources().getString(R.string.ref_fmt_browse_filter_prime))
                .setIsCheckable(true)
                .setIsChecked(mStoreInfo.isCustomToggleSelected())
                .build());
        }

        // AVOD filter is available for TV only
        if (enabledFilters.contains(BrowseConfig.BrowseFilter.AVOD) && !ContentType
            .isMovie(browseCategory.getContentType())) {
            builder.add(RefineItem.newBuilder()
                .setTitle(getResources().getString(R.string.search_filter_avod))
                .setData(getResources().getString(R.string.ref_fmt_browse_filter_avod))
                .setIsCheckable(true)
                .setIsChecked(mStoreInfo.isAVODSelected())
                .build());
        }

        if (enabledFilters.contains(BrowseConfig.BrowseFilter.CC)) {
            builder.add(RefineItem.newBuilder()
                .setTitle(getResources().getString(R.string.search_filter_captions))
                .setData(getResources().getString(R.string.ref_fmt_browse_filter_cc))
                .setIsCheckable(true)
                .setIsChecked(mStoreInfo.isCCSelected())
                .build());
        }

        if (enabledFilters.contains(BrowseConfig.BrowseFilter.XRAY)) {
            builder.add(RefineItem.newBuilder()
                .setTitle(getResources().getString(R.string.search_filter_xray))
                .setData(getResources().getString(R.string.ref_fmt_browse_filter_xray))
                .setIsCheckable(true)
                .setIsChecked(mStoreInfo.isXraySelected())
                .build());
        }

        // Starts from the current four flags and replaces only the flag whose label matches the
        // clicked item, using the item's new checked state. An item that matches no label leaves
        // all flags unchanged. Browse is always relaunched with the category captured when the
        // menu was built and with the current section titles.
        final RefineTabModel.RefineTabItemClickListener listener = new RefineTabModel.RefineTabItemClickListener() {
            @Override
            public void onRefineTabItemClick(final RefineItem refineItem) {
                boolean isPrimeSelected = mStoreInfo.isCustomToggleSelected();
                boolean isCCSelected = mStoreInfo.isCCSelected();
                boolean isAVODSelected = mStoreInfo.isAVODSelected();
                boolean isXraySelected = mStoreInfo.isXraySelected();

                // The clicked filter is identified by comparing its displayed title with the
                // filter label strings.
                if (refineItem.getTitle().equals(getResources().getString(R.string.search_filter_prime))) {
                    isPrimeSelected = refineItem.isChecked();
                } else if (refineItem.getTitle().equals(getResources().getString(R.string.search_filter_avod))) {
                    isAVODSelected = refineItem.isChecked();
                } else if (refineItem.getTitle().equals(getResources().getString(R.string.search_filter_captions))) {
                    isCCSelected = refineItem.isChecked();
                } else if (refineItem.getTitle().equals(getResources().getString(R.string.search_filter_xray))) {
                    isXraySelected = refineItem.isChecked();
                }

                ActivityUtils.startBrowseListActivity(
                        BrowseGridActivity.this,
                        browseCategory,
                        isPrimeSelected,
                        isCCSelected,
                        isAVODSelected,
                        isXraySelected,
                        mStoreInfo.getSelectedSectionTitle(),
                        mStoreInfo.getSelectedChildSectionTitle(),
                        mStoreInfo.getSelectedSection().getRefTag());
            }
        };

        final RefineTabModel refineTabModel = new RefineTabModel(getResources().getString(R.string.filters),
            builder.build(),
            listener,
            RefineTabModel.RefineTabType.MULTIPLE_SELECTION_LIST);
        return refineTabModel;
    }


    /**
     * Return true if Prime Membership exists and the browse category has a Prime toggle
     */
    private boolean shouldShowPrimeFilter() {
        return this.getMarketplaceProperties().hasPrime()
                && mStoreInfo.getBrowseCategory()
                .getCustomToggleFilter() != null;
    }

    @Override
    public PaginatedListContainer<CoverArtTitleModel> makeRequest(final int startIndex, final int numberOfResults) {
        DLog.devf("Making request for content at start=%d, size=%d", startIndex, numberOfResults);

        // The start index and count come from the paging manager. The selected section's query and
        // the AVOD, CC and X-Ray flags narrow the results.
        final BrowseParams params = BrowseParams.Builder.newBuilder()
                .setStartIndex(startIndex)
                .setNumberOfResults(numberOfResults)
                .setAdditionalQueryParams(mStoreInfo.getSelectedSection().getQuery())
                .setFilterByAVOD(mStoreInfo.isAVODSelected())
                .setFilterByClosedCaptions(mStoreInfo.isCCSelected())
                .setFilterByXray(mStoreInfo.isXraySelected())
                .build();

        final PaginatedListContainer<CoverArtTitleModel> results;
        try {
            // A CacheException is logged, and null is returned to the paging manager instead of a
            // page.
            results = mBrowseDataManager.getData(params);
        } catch (final CacheException ex) {
            DLog.exception(ex, "Exception with browse call");
            return null;
        }
        return results;
    }

    @Override
    public void onNoResults(final PagedResponse<PaginatedListContainer<CoverArtTitleModel>> firstRequest) {
        // Views are changed on the UI thread, as Android requires; the message shown depends on
        // the Prime toggle.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMessageTextView.setText(getCurrentNoItemsMessage());
                setVisibilityState(VisibilityState.EMPTY);
            }
        });
    }

    @Override
    protected void updateAdapterWithResults(final PagedResponse<PaginatedListContainer<CoverArtTitleModel>> results) {
        // Each item goes to its absolute grid position, which is the page start plus its index
        // within the page. For example, a page starting at 100 with 100 items fills positions 100
        // to 199. All items share the grid config's download size spec.
        int offset = results.getStartIndex();

        final Iterable<CoverArtTitleModel> coverArtList = results.getResults().getList();
        int index = 0;
        ImageSizeSpec imageSizeSpec = mGridConfigFactory.getDownloadSizeSpec();

        for (final CoverArtTitleModel coverArt : coverArtList) {
            setCoverArtDataAt(coverArt, imageSizeSpec, index + offset);
            index++;
        }
    }

    @Override
    protected void reloadActivity() {
        // Reload only relaunches while this activity is in the foreground; otherwise it logs a
        // warning and returns.
        if (!ActivityUtils.isActivityInForeground(this)) {
            DLog.warnf("Not reloading %s; activity is currently not in the foreground.", this.getClass().getSimpleName());
            return;
        }

        // The relaunch keeps the category, Prime toggle, section titles and the received ref
        // marker.
        ActivityUtils.startBrowseListActivity(
                this,
                mStoreInfo.getBrowseCategory(),
                isPrimeToggleSelected(),
                mStoreInfo.getSelectedSectionTitle(),
                mStoreInfo.getSelectedChildSectionTitle(),
                getReceivedRefMarker()
        );
    }

    @Override
    protected void onGridDataReceived() {
        // Grid data has arrived, so the loading state gives way to the grid.
        setVisibilityState(VisibilityState.GRID);
    }

    @Override
    protected Extra getActivityExtra() {
        return ActivityExtras.BROWSE;
    }

    /**
     * Handles clicks in the category tab. Items with null data, such as the category root, do
     * nothing, and neither do sections that have children. Clicking the section already selected
     * only reruns updateRefineMenu. Any other leaf relaunches browse with its parent's title as
     * the section and its own title as the child section, or as the section alone when it has no
     * parent.
     */
    private class RefineTabItemClickListenerForBrowse implements RefineTabModel.RefineTabItemClickListener {
        @Override
        public void onRefineTabItemClick(final RefineItem refineItem) {
            final BrowseSectionNode section = (BrowseSectionNode) refineItem.getData();

            if (section != null) {
                if (mStoreInfo.getSelectedSection().getTitle().equals(section.getTitle())) {
                    updateRefineMenu();
                } else {
                    if (!section.hasChildren()) {
                        String nodeTitle = findParentNodeTitle(section);
                        String childNodeTitle = null;
                        if (nodeTitle != section.getTitle()) {
                            childNodeTitle = section.getTitle();
                        }
                        ActivityUtils.startBrowseListActivity(
                            BrowseGridActivity.this,
                            mStoreInfo.getBrowseCategory(),
                            mStoreInfo.isCustomToggleSelected(),
                            mStoreInfo.isCCSelected(),
                            mStoreInfo.isAVODSelected(),
                            mStoreInfo.isXraySelected(),
                            nodeTitle,
                            childNodeTitle,
                            section.getRefTag());
                    }
                }
            }
        }
    }

    /** Finds parent node by go through each root section */
    private String findParentNodeTitle(final BrowseSectionNode node) {
        // Searches each top-level section that has children and returns the title of the first
        // parent found; a node with no parent, such as a top-level leaf, gets its own title back.
        final BrowseCategory browseCategory = mStoreInfo.getBrowseCategory();
        final List<BrowseSectionNode> sections = browseCategory.getContentToggle(isPrimeToggleSelected()).getSections();

        for (final BrowseSectionNode section : sections) {
            if (section.hasChildren()) {
                final BrowseSectionNode parentNode = findParentNode(section, node);
                if (parentNode != null) {
                    return parentNode.getTitle();
                }
            }
        }
        return node.getTitle();
    }


    /** Depth first search through a section and its children to see if it contains a child node.
     *  Returns null if child node isn't present in a section.
     */
    private BrowseSectionNode findParentNode(final BrowseSectionNode node, final BrowseSectionNode childNode) {
        // Returns the node whose direct child has the target's title. Each child is checked before
        // the search descends into it, and matching is by title, so the first match in depth-first
        // order wins. For example, in Genres, Drama, Romance nested in that order, searching
        // Genres for Romance checks Drama, descends into it and returns Drama.
        final List<BrowseSectionNode> sections = node.getChildren();
        for (final BrowseSectionNode section : sections) {
            if (section.getTitle().equals(childNode.getTitle())) {
                return node;
            }
            if (section.hasChildren()) {
                final BrowseSectionNode parent = findParentNode(section, childNode);
                if (parent != null) {
                    return parent;
                }
            }
        }
        return null;
    }
}
