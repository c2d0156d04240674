package com.amazon.avod.xray.card.controller;

import android.app.Activity;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.imdb.xray.events.XrayScene;
import com.amazon.avod.perf.PlaybackXrayMetrics;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.secondscreen.SecondScreenConfig;
import com.amazon.avod.xray.XrayClickstreamContext;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.XraySicsCacheContext;
import com.amazon.avod.xray.card.view.InSceneInteractionStateMachine;
import com.amazon.avod.xray.card.view.XrayInSceneAdapter;
import com.amazon.avod.xray.card.view.XrayInSceneView;
import com.amazon.avod.xray.model.XrayInSceneControllerModel;
import com.amazon.avod.xray.navbar.launcher.XrayDetailCardLauncher;
import com.amazon.avod.xray.util.XrayPageInfoUtils;
import com.amazon.avod.xray.util.XraySelectionUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This controller implements behaviour to launch, update, show, hide and tear down In-Scene View.
 */
public class XrayInSceneViewController extends XrayCardViewController<XrayInSceneView> {
    // Read lazily from SecondScreenConfig; null until first requested.
    private static Boolean isCatchupButtonEnabled;
    /**
     * Cached for the life of the process after the first read, so later changes in
     * SecondScreenConfig are not seen here.
     */
    private static Boolean userDraggingEnabled;

    private final XrayClickstreamContext mClickstreamContext;
    private final XrayInSceneControllerModel mSceneModel;
    private final XrayInSceneView mInSceneView;
    private SparseArray<Parcelable> mSavedState;
    private XrayScene mCurrentScene;
    private XrayScene mCatchupScene;

    @VisibleForTesting
    XrayInSceneViewController(@Nonnull final Activity activity,
                              @Nonnull final XraySicsCacheContext sicsCacheContext,
                              @Nonnull final XrayInSceneView detailsView,
                              @Nonnull final ViewGroup viewParent,
                              @Nonnull final XrayClickstreamContext clickstreamContext,
                              @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
                              @Nonnull final MarketplaceManager marketplaceManager,
                              @Nonnull final String playbackASIN,
                              @Nonnull final ViewConfiguration viewConfiguration) {
        super(activity, detailsView, viewParent);

        mInSceneView = detailsView;
        InSceneInteractionStateMachine.InSceneInteractionStateMachineFactory stateMachineFactory =
                new InSceneInteractionStateMachine.InSceneInteractionStateMachineFactory(this);
        // mOnSelectXrayElementListener is a field initializer declared further down; Java runs it
        // after super() and before this body, so it is already non-null here.
        mSceneModel = new XrayInSceneControllerModel(
                activity,
                sicsCacheContext.getThreadingModel(),
                this,
                marketplaceManager,
                playbackASIN,
                clickstreamContext,
                sicsCacheContext.getSicsServerConfig(),
                drawableSupplierFactory,
                mOnSelectXrayElementListener,
                stateMachineFactory,
                viewConfiguration.getScaledMinimumFlingVelocity(),
                viewConfiguration.getScaledMaximumFlingVelocity());
        mClickstreamContext = Preconditions.checkNotNull(clickstreamContext);
        setCurrentSelection(new XraySelection(XraySelectableType.IN_SCENE, XraySelection.NO_SELECTION));

        // The in-scene layout must contain btn_catchup; without it, the listener setup below fails
        // during construction.
        final Button catchupButton = (Button)mInSceneView.findViewById(R.id.btn_catchup);
        RefMarkerUtils.setRefMarker(catchupButton, "scn_sync");
        catchupButton.setOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                mSceneModel.doCatchUp();
            }
        }));
    }

    /**
     * Constructs an XrayInSceneViewController
     * @param activity Nonnull Activity that is using this controller
     * @param sicsCacheContext Nonnull SICS cache context for the X-Ray service
     * @param detailsView Nonnull XrayInSceneView that is used to display this controller
     * @param viewParent Nonnull ViewGroup that will contain the in-scene card under this controller
     * @param clickstreamContext Nonnull clickstream context for Clickstream transitions
     * @param marketplaceManager Nonnull marketplace manager passed to the scene model
     * @param drawableSupplierFactory Nonnull factory for the scene model's image suppliers
     * @param playbackASIN Nonnull ASIN of the title being played
     */
    public XrayInSceneViewController(@Nonnull final Activity activity,
                                     @Nonnull final XraySicsCacheContext sicsCacheContext,
                                     @Nonnull final XrayInSceneView detailsView,
                                     @Nonnull final ViewGroup viewParent,
                                     @Nonnull final XrayClickstreamContext clickstreamContext,
                                     @Nonnull final MarketplaceManager marketplaceManager,
                                     @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
                                     @Nonnull final String playbackASIN) {
        // This constructor takes marketplaceManager before drawableSupplierFactory, while the
        // package constructor takes them the other way round. Fling velocities come from the
        // activity's display configuration.
        this(activity, sicsCacheContext, detailsView, viewParent, clickstreamContext,
             drawableSupplierFactory, marketplaceManager, playbackASIN,
             ViewConfiguration.get(Preconditions.checkNotNull(activity)));
    }

    @Override
    public void setXrayIndex(final XrayIndex xrayIndex) {
        mSceneModel.setXrayIndex(xrayIndex);
    }

    /**
     * Given a playback time, asks the scene model to show the scene for that playback time. Does
     * nothing while the view isn't shown.
     * @param playbackTimeMillis  Time of playback position to use to determine which scene to display.
     */
    public void showForTime(final long playbackTimeMillis) {
        // Playback times that arrive while the card or any ancestor is hidden or detached are
        // dropped, not queued.
        if (getView().isShown()) {
            mSceneModel.showForTime(playbackTimeMillis);
        }
    }

    private void setSceneTitleFromSceneData() {
        final XrayInSceneView view = getView();
        final int sceneNumber = mSceneModel.getSceneNumber();
        final String sceneName = mSceneModel.getSceneName();
        // -1 from the model means no scene. Other scene numbers are zero-based and shown
        // one-based, so scene 0 displays as 1.
        if (sceneNumber != -1) {
            view.setSceneNumberAndDescription(sceneNumber + 1, sceneName);
        } else {
            view.setSceneNumberAndDescription(-1, null);
        }
    }

    private void setCatchupButtonInfo() {
        final XrayInSceneView view = getView();
        if (mCatchupScene != null) {
            // Zero-based index, so index 4 is shown as scene 5; -1 below clears the number.
            final int catchupSceneNumber = mCatchupScene.getIndex() + 1;
            view.setCatchupSceneNumber(catchupSceneNumber);
        } else {
            view.setCatchupSceneNumber(-1);
        }
    }

    /**
     * Updates the controller with the scene shown in the adapter and the scene at the playhead.
     *
     * When the shown scene changes, the saved view state is cleared and the scene title is refreshed.
     *
     * If the shown scene differs from the scene at the playhead, the playhead scene becomes the
     * catchup scene; otherwise there is no catchup scene.
     */
    public void update(final XrayScene updatedScene, final XrayScene updateSceneForPlayhead) {
        // Objects.equal is null-safe, so two null scenes in a row count as no change and do not
        // trigger a refresh.
        if (!Objects.equal(updatedScene, mCurrentScene)) {
            mCurrentScene = updatedScene;
            // The saved hierarchy state belongs to the scene that was shown before; clearing it
            // keeps showInner from restoring it into a different scene.
            if (mSavedState != null) {
                mSavedState.clear();
            }

            setSceneTitleFromSceneData();
        }

        // The catchup scene is the playhead scene only when it differs from the scene being shown.
        // When they match, including both null, there is none and the button number is cleared.
        final XrayScene catchupScene = !Objects.equal(updatedScene, updateSceneForPlayhead) ? updateSceneForPlayhead : null;
        if (!Objects.equal(catchupScene, mCatchupScene)) {
            mCatchupScene = catchupScene;
            setCatchupButtonInfo();
        }
    }

    @Override
    public boolean canLaunch(final XraySelection selection) {
        return XraySelectionUtils.checkNonnullSelection(selection, XraySelectableType.IN_SCENE, false);
    }

    @Override
    public void launch(final XraySelection selection, final String refMarker) {
        // The clickstream page transition is recorded only after the show animation finishes, not
        // when the launch begins.
        Profiler.trigger(PlaybackXrayMetrics.BEGIN_DISPLAY_IN_SCENE_CARD);
        showAnimated(new BaseAnimatedXrayController.RunAfterAnimationAction() {
            @Override
            public void perform() {
                final PageInfo pageInfo = XrayPageInfoUtils.forInScenePage(mSceneModel.getIdConstant());
                mClickstreamContext.transitionToPage(refMarker, pageInfo);
            }
        });
    }

    @Override
    protected void showInner() {
        super.showInner();

        // The adapter is detached on every hide and reset, so it is reset and attached again on
        // each show.
        final XrayInSceneAdapter adapter = mSceneModel.getAdapter();
        adapter.resetLoading();
        mInSceneView.setAdapter(adapter);

        // Restore only runs after the adapter is attached. The state is cleared afterwards so a
        // later show cannot restore it a second time.
        if (mSavedState != null && mSavedState.size() != 0) {
            mInSceneView.restoreHierarchyState(mSavedState);
            mSavedState.clear();
        }
    }

    @Override
    protected void hideInner() {
        // Save before the adapter is detached so the captured state comes from the populated view.
        mInSceneView.saveHierarchyState(getEmptySavedState());
        mInSceneView.setAdapter(null);
        super.hideInner();
    }

    @Override
    public void reset() {
        // Unlike hideInner, this saves no view state and does not call the base class.
        mInSceneView.setAdapter(null);
        mSceneModel.reset();
    }

    @Override
    public void destroy() {
        mSceneModel.destroy();
    }

    /**
     * Reuses one SparseArray, created on the first hide; until then mSavedState is null, which is
     * why update and showInner check for null.
     */
    private SparseArray<Parcelable> getEmptySavedState() {
        if (mSavedState != null) {
            mSavedState.clear();
        } else {
            mSavedState = new SparseArray<Parcelable>();
        }
        return mSavedState;
    }

    /**
     * Passed to the scene model in the constructor; selections made in the scene are forwarded to
     * this controller's onSelected.
     */
    private final XrayDetailCardLauncher.OnSelectXrayElementListener mOnSelectXrayElementListener = new XrayDetailCardLauncher.OnSelectXrayElementListener() {
        @Override
        public void onSelected(final XraySelection selectedItem, final String refTag) {
            XrayInSceneViewController.this.onSelected(selectedItem, refTag);
        }
    };

    @Override
    protected String getCardAnnouncement() {
        return getActivity().getString(R.string.description_xray_in_scene);
    }

    /**
     * Turns the catchup button on or off.
     */
    public void showCatchupButton(final boolean visible) {
        final XrayInSceneView view = getView();
        view.showCatchupButton(visible);
    }

    /**
     * The first call reads SecondScreenConfig, and every later call returns the cached value.
     */
    public static boolean isCatchupButtonEnabled() {
        if (isCatchupButtonEnabled == null) {
            final SecondScreenConfig config = SecondScreenConfig.getInstance();
            isCatchupButtonEnabled = config.getShouldInSceneUseCatchupButton();
        }
        return isCatchupButtonEnabled;
    }

    public static boolean isUserDraggingEnabled() {
        if (userDraggingEnabled == null) {
            final SecondScreenConfig config = SecondScreenConfig.getInstance();
            userDraggingEnabled = config.getShouldInSceneAllowDragging();
        }
        return userDraggingEnabled;
    }
}
