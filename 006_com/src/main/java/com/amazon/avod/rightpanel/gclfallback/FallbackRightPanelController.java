package com.amazon.avod.rightpanel.gclfallback;

import amazon.widget.SidePanel;

import android.view.View;
import android.view.ViewGroup;

import com.amazon.avod.R;
import com.amazon.avod.client.activity.BaseClientActivity;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.controls.base.LoadingSpinner;
import com.amazon.avod.controls.base.layout.BaseActivityLayoutController;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.rightpanel.RightPanelController;
import com.amazon.avod.sections.viewcontrollers.gclfallback.CollectionSectionViewController;
import com.amazon.avod.sections.viewcontrollers.gclfallback.CollectionSectionViewControllerFactory;
import com.amazon.avod.threading.ProfiledRunnable;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.CategoryConfigResult;
import com.amazon.avod.util.CategoryConfigResultManager;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.PanelListenerBase;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.ViewUtils;
import com.amazon.avod.util.config.categories.HomeScreenSection;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * RightPanelController is responsible for initializing and populating the contents of the RightPanel on a
 * {@link BaseClientActivity}. Additionally, interacts with the category config to detect updates
 * in the right panel model and to repopulate the control accordingly.  The model is derived from the GCL driven
 * config via {@link RightPanelModelParser}.
 */
@NotThreadSafe
public class FallbackRightPanelController extends RightPanelController {

    /** String used to check for update to the category / recommendation group ID. */
    private String mResultIdentifier;
    /** The Right Panel model that governs which sections are to be rendered. */
    private RightPanelModel mRightPanelModel;
    /** View controllers associated with each collection in the right panel. */
    private final List<CollectionSectionViewController> mSectionViewControllers = Lists.newArrayList();
    /** The view group in the side panel in which section views will be dumped.  */
    private final ViewGroup mRightPanelView;
    /** The layout controller used to show/hide a loading spinner. */
    private final BaseActivityLayoutController mLayoutController;
    /** The side panel associated with this view. */
    private final SidePanel mRightPanel;
    /** Flag set when the side panel must be repopulated the next time it gets opened. */
    private boolean mShouldUpdateView;
    /** The base client activity with which this right panel is associated. */
    private final BaseClientActivity mActivity;
    /** The factory for creating valid child section view controllers for each section. */
    private final CollectionSectionViewControllerFactory mCollectionSectionControllerFactory;
    /** A configuration source for the Right Panel Model */
    private final CategoryConfigResultManager mCategoryConfigResultManager;

    /**
     * Only these section types get a child controller. createControllerForModel returns null for
     * any other type.
     */
    private static final Set<HomeScreenSection.SectionType> VALID_RIGHT_PANEL_SECTIONS = Sets.immutableEnumSet(
            HomeScreenSection.SectionType.BROWSE_CAROUSEL,
            HomeScreenSection.SectionType.SMART_CAROUSEL,
            HomeScreenSection.SectionType.WATCHLIST_CAROUSEL
            );
    /**
     * Model used until the first config update arrives. Having no sections, it keeps the panel
     * non-interactive.
     */
    private static final RightPanelModel EMPTY_MODEL = new RightPanelModel(ImmutableList.<HomeScreenSection>of());

    /**
     * FallbackRightPanelController constructor.
     *
     * @param activity the base client activity with which the right panel is associated.
     * @param collectionSectionControllerFactory provides a means of instantiating the child section view
     *        controllers. See {@link CollectionSectionViewControllerFactory}.
     * @param panel the side panel associated with this view.
     */
    public FallbackRightPanelController(final @Nonnull BaseClientActivity activity,
            final @Nonnull CollectionSectionViewControllerFactory collectionSectionControllerFactory,
            final @Nonnull SidePanel panel) {
        // Uses the shared CategoryConfigResultManager. The four-argument constructor lets tests
        // supply their own.
        this(activity, collectionSectionControllerFactory, panel, CategoryConfigResultManager.getInstance());
    }

    @VisibleForTesting
    FallbackRightPanelController(final @Nonnull BaseClientActivity activity,
                                 final @Nonnull CollectionSectionViewControllerFactory collectionSectionControllerFactory,
                                 final @Nonnull SidePanel panel,
                                 final @Nonnull CategoryConfigResultManager categoryConfigResultManager) {
        mActivity = Preconditions.checkNotNull(activity, "BaseActivity");
        mCollectionSectionControllerFactory =
                Preconditions.checkNotNull(collectionSectionControllerFactory, "CollectionSectionViewControllerFactory");
        mRightPanel = Preconditions.checkNotNull(panel, "SidePanel");
        mCategoryConfigResultManager = Preconditions.checkNotNull(categoryConfigResultManager, "CategoryConfigResultManager");

        // Nothing is populated until a config update runs resetPanel and the panel is then opened.
        mShouldUpdateView = false;
        mRightPanelModel = EMPTY_MODEL;

        final LoadingSpinner loadingSpinner = new LoadingSpinner(mActivity,
                R.layout.loading_spinner,
                R.color.avod_black_half_opaque,
                R.string.description_loading);

        mLayoutController = new BaseActivityLayoutController(mActivity, loadingSpinner);

        // Inflated without a parent. The layout controller's view, not this root, becomes the side
        // panel content, so the loading spinner can be shown over it.
        final View rightPanelView = ProfiledLayoutInflater.from(activity).inflate(R.layout.right_panel, null);
        mRightPanelView = ViewUtils.findViewById(rightPanelView, R.id.RightPanelContent, ViewGroup.class);
        mLayoutController.setActivityContentView(rightPanelView);

        mRightPanel.setContent(mLayoutController.getView());
        // The panel stays non-interactive until a model with at least one section arrives (see
        // resetPanel).
        mRightPanel.setInteractive(false);
        mRightPanel.addListener(new PanelListenerBase() {
            @Override
            public void onOpened(final SidePanel panel) {
                // Child controllers are built only when the panel opens, not on each config
                // update. Updates while it is closed therefore cost only a reset.
                repopulatePanelIfNecessary();
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void start() {
        DLog.devf("resuming %d right panel view controllers", mSectionViewControllers.size());
        // Registering before pushing the current configuration means no update between the two
        // calls is missed. A duplicate delivery is ignored by the identifier check.
        mCategoryConfigResultManager.registerListener(mOnUpdateListener);
        mOnUpdateListener.onUpdate(mCategoryConfigResultManager.getCurrentCategoryConfiguration());
        // onUpdate only posts its work, so this loop covers the children that already exist.
        // Children built after a reset are started in repopulatePanelIfNecessary.
        for (final CollectionSectionViewController viewController : mSectionViewControllers) {
            viewController.start();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void stop() {
        DLog.devf("pausing %d right panel view controllers", mSectionViewControllers.size());
        // While stopped, config changes are not seen. start re-reads the current configuration.
        mCategoryConfigResultManager.unregisterListener(mOnUpdateListener);
        for (final CollectionSectionViewController viewController : mSectionViewControllers) {
            viewController.stop();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void finish() {
        DLog.devf("finishing %d right panel view controllers", mSectionViewControllers.size());
        for (final CollectionSectionViewController viewController : mSectionViewControllers) {
            viewController.finish();
        }
    }

    /**
     * Reset the view controllers and layout using the current right panel model. If the model isn't empty,
     * it will set the {@link #mShouldUpdateView} flag to be used when the panel is reopened.
     * Upon reopening the panel, the widgets will be repopulated.
     */
    private void resetPanel() {
        final ImmutableList<HomeScreenSection> sections = this.mRightPanelModel.getSections();

        // Each child is stopped and then finished before the list is cleared, in the same order
        // stop() and finish() use.
        for (final CollectionSectionViewController viewController : mSectionViewControllers) {
            viewController.stop();
            viewController.finish();
        }

        mSectionViewControllers.clear();
        mRightPanelView.removeAllViews();

        // With sections, the spinner stays visible until the panel is next opened and repopulated.
        if (sections.isEmpty()) {
            mRightPanel.setInteractive(false);
        } else {
            mLayoutController.getSpinnerController().show();
            mRightPanel.setInteractive(true);
            mShouldUpdateView = true;
        }
    }

    /**
     * Repopulates the panel with the current view controllers and layout.
     */
    private void repopulatePanelIfNecessary() {
        if (mShouldUpdateView) {
            // Cleared first, so a later onOpened without a new model does not build the children
            // twice.
            mShouldUpdateView = false;
            final ImmutableList<HomeScreenSection> sections = this.mRightPanelModel.getSections();
            for (final HomeScreenSection section : sections) {
                final CollectionSectionViewController viewController = createControllerForModel(section);
                if (viewController == null) {
                    continue;
                }
                mSectionViewControllers.add(viewController);
                mRightPanelView.addView(viewController.getView());
            }

            // Children are started only after every view has been added to the panel.
            for (final CollectionSectionViewController viewController : mSectionViewControllers) {
                viewController.start();
            }

            mLayoutController.getSpinnerController().hide();
        }
    }

    /**
     * Create a child view controller, declaring which types of sections are supported in the panel.
     * @param model the section to create a controller for
     * @return the controller, or null if the section type is not supported
     */
    private CollectionSectionViewController createControllerForModel(HomeScreenSection model) {
        CollectionSectionViewController viewController = null;
        final HomeScreenSection.SectionType sectionType = model.getSectionType();
        // Unsupported types yield a null controller.
        if (!VALID_RIGHT_PANEL_SECTIONS.contains(sectionType)) {
            DLog.warnf("Right Panel does not support section type %s; ignoring", sectionType);
        } else {
            // The cast fixes which create overload is chosen for the null listener argument.
            viewController = mCollectionSectionControllerFactory.create(mActivity,
                    model,
                    (LoadEventListener) null);
        }
        return viewController;
    }

    /** Return true if the panel is open, otherwise false. */
    @Override
    public boolean isOpen() {
        return mRightPanel.isOpened();
    }

    /** Callback for when config changes. */
    private final CategoryConfigResultManager.OnUpdateListener mOnUpdateListener =
            new CategoryConfigResultManager.OnUpdateListener() {

                @Override
                public void onUpdate(final CategoryConfigResult categoryConfig) {
                    // All field changes happen in this posted runnable on the UI thread, since the
                    // class is not thread-safe.
                    UIThreadUtils.postToUIThread(new ProfiledRunnable(new Runnable() {

                        @Override
                        public void run() {
                            final String newIdentifier;
                            // A null configuration is treated as a null identifier and
                            // EMPTY_MODEL.
                            if (categoryConfig == null) {
                                newIdentifier = null;
                            } else {
                                newIdentifier = categoryConfig.getIdentifier();
                            }
                            DLog.logf("Processing update. Old ID = [%s]; New ID = [%s].",
                                    FallbackRightPanelController.this.mResultIdentifier,
                                    newIdentifier);
                            // Objects.equal treats two nulls as equal. Repeated updates with the
                            // same identifier, such as the one start() pushes, leave the panel
                            // untouched.
                            if (!Objects.equal(FallbackRightPanelController.this.mResultIdentifier, newIdentifier)) {
                                DLog.log("Configuration updated. Invalidating cached copy.");
                                FallbackRightPanelController.this.mResultIdentifier = newIdentifier;
                                FallbackRightPanelController.this.mRightPanelModel =
                                    categoryConfig == null ? EMPTY_MODEL : categoryConfig.getRightPanelModel();
                                resetPanel();
                            }
                        }
                    }, Profiler.TraceLevel.INFO, "RightPanelController:UpdateModel"));

                }
            };
}
