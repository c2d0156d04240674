package com.amazon.avod.xray.card.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.amazon.avod.R;
import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.network.ConnectivityChangeListener;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.PeekTiltManager;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.navbar.controller.XrayCardNavbarViewController;
import com.amazon.avod.xray.navbar.launcher.XrayCardLauncher;
import com.amazon.avod.xray.navbar.launcher.XrayDetailViewLauncher;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Used by the "detail" card (the one containing data about a selected element) as its
 * primary controller. This primary controller manages a number of specialized detail
 * controllers, each of which is responsible for showing the details of a specific kind
 * of X-Ray element. This controller makes it so that callers who have just one card
 * they need to update only need to interact with this one controller, regardless of
 * how many cards that one has that it has control over.
 */
public class XrayDetailCardController extends XrayCardViewController<ViewGroup> implements ConnectivityChangeListener {

    /**
     * Sentinels for the short register() overload. A navbar link is made only when both the view
     * ID and the type differ from these.
     */
    private static final int NO_ASSOCIATED_VIEW_ID = -1;
    private static final String NO_REF_MARKER = null;
    private static final XraySelectableType NO_SELECTABLE_TYPE = null;

    // the launcher for our detail cards
    private final XrayDetailViewLauncher mXrayDetailViewLauncher;
    // the manager for nav bar selections
    private final XrayCardNavbarViewController mCardNavbarViewController;

    private final PeekTiltManager mPeekTiltManager;

    public XrayDetailCardController(@Nonnull final Activity activity,
                                    @Nonnull final ViewGroup detailCardRoot,
                                    @Nonnull final RelativeLayout frameRoot,
                                    @Nonnull final XrayDetailViewLauncher launcher,
                                    @Nonnull final XrayCardNavbarViewController cardNavbarViewController,
                                    @Nonnull final PeekTiltManager peekTiltManager) {

        super(activity, detailCardRoot, frameRoot);

        mXrayDetailViewLauncher = Preconditions.checkNotNull(launcher);
        mCardNavbarViewController = Preconditions.checkNotNull(cardNavbarViewController);

        // The same internal listener is attached to the launcher here and to each controller in
        // register().
        mXrayDetailViewLauncher.addListener(mInternalCardActionListener);

        final LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflates the detail views straight into detailCardRoot (attachToRoot is true).
        inflater.inflate(R.layout.xray_detail_views, detailCardRoot, true);

        mPeekTiltManager = peekTiltManager;
        // Registered for this controller's lifetime and removed only in destroy(), so destroy()
        // must be called to release it.
        mPeekTiltManager.registerPeekListener(mOnPeekListener);
    }

    /**
     * Registers a specialized detail view controller that will be managed by this controller.
     * Registering a controller will automatically add it to the detail view launcher used by
     * this controller.
     *
     * @param controller The specialized controller to register.
     */
    public void register(@Nonnull final XrayCardViewController<? extends View> controller) {
        register(controller, NO_ASSOCIATED_VIEW_ID, NO_REF_MARKER, NO_SELECTABLE_TYPE);
    }

    /**
     * Registers a specialized detail view controller that will be managed by this controller.
     * Registering a controller will automatically add it to the detail view launcher used by
     * this controller.
     *
     * @param controller The specialized controller to register.
     * @param associatedViewId The view ID to associate with the selectable type.
     * @param refMarker The ref marker to use for clicks on this type of selection.
     * @param xraySelectableType The selectable type that this view is associated with.
     */
    public void register(@Nonnull final XrayCardViewController<? extends View> controller,
                         final int associatedViewId,
                         final String refMarker,
                         final XraySelectableType xraySelectableType) {


        controller.registerCardActionListener(mInternalCardActionListener);
        mXrayDetailViewLauncher.register(controller);

        // A null ref marker is allowed. Only the view ID and the type decide whether a navbar link
        // is added.
        if (associatedViewId != NO_ASSOCIATED_VIEW_ID && xraySelectableType != NO_SELECTABLE_TYPE) {
            mCardNavbarViewController.register(associatedViewId, refMarker, xraySelectableType);
        }

    }

    @Override
    protected void hideInner() {
        super.hideInner();
        // The base hide runs first, then the launcher is told to collapse.
        mXrayDetailViewLauncher.onCollapseRequested();
    }

    @Override
    public boolean canLaunch(@Nonnull final XraySelection selection) {
        // True as soon as any registered controller accepts the selection. False when none are
        // registered.
        boolean canLaunch = false;

        for (final XrayCardViewController<?> controller : mXrayDetailViewLauncher.getControllers()) {
            if (controller.canLaunch(selection)) {
                canLaunch = true;
                break;
            }
        }

        return canLaunch;
    }

    // Override to satisfy XrayCardViewController
    @Override
    protected CharSequence getCardAnnouncement() {
        return null;
    }

    @Override
    public void launch(@Nonnull final XraySelection selection, final String refMarker) {
        Preconditions.checkNotNull(selection, "Cannot launch with null launch request");

        // The navbar and the card are shown before the launcher picks and launches the specific
        // controller.
        mCardNavbarViewController.show();
        showAnimated();

        mXrayDetailViewLauncher.launch(selection, refMarker);
    }

    @Override
    public void reset() {
        // Reset and destroy go to every registered controller, not only the one currently shown.
        for (final XrayController controller : mXrayDetailViewLauncher.getControllers()) {
            DLog.dev("Resetting ", controller);
            controller.reset();
        }
    }

    @Override
    public void destroy() {
        for (final XrayController controller : mXrayDetailViewLauncher.getControllers()) {
            DLog.dev("Destroying ", controller);
            controller.destroy();
        }

        mPeekTiltManager.unregisterPeekListener(mOnPeekListener);
    }

    @Override
    public void onConnectivityChange(final boolean isAvailable) {
        // Only the currently shown detail controller is notified, and only when the cast gives a
        // non-null listener.
        final ConnectivityChangeListener connectionAwareController = CastUtils.castTo(mXrayDetailViewLauncher.getCurrentController(),
                ConnectivityChangeListener.class);

        if (null != connectionAwareController) {
            connectionAwareController.onConnectivityChange(isAvailable);
        }
    }

    @Override
    public void setXrayIndex(final XrayIndex index) {
        Preconditions.checkNotNull(index, "Null data source provided.");

        // The launcher gets the index before the navbar links are recomputed, because canLaunch
        // can depend on it. The character controller, for example, returns false while it has no
        // index.
        mXrayDetailViewLauncher.setXrayIndex(index);

        mCardNavbarViewController.setLinksToEnabled(getDirectlySelectableTypes());
    }

    /**
     * Probes each selectable type with a NO_SELECTION selection. A type is included if at least
     * one controller accepts it. For example, three types where only one is accepted gives a
     * one-element set.
     */
    private Set<XraySelectableType> getDirectlySelectableTypes() {
        final Set<XraySelectableType> selectableTypes = Sets.newHashSet();

        for (final XraySelectableType selectableType : XraySelectableType.values()) {

            final XraySelection defaultSelection = new XraySelection(selectableType, XraySelection.NO_SELECTION);

            for (final XrayCardViewController<?> controller : mXrayDetailViewLauncher.getControllers()) {

                final boolean canLaunch = controller.canLaunch(defaultSelection);
                DLog.devf("%s direct link for selection [%s] with controller [%s].", canLaunch ? "Can launch" : "Cannot launch", selectableType, controller);

                if (canLaunch) {
                    selectableTypes.add(selectableType);
                    break;
                }
            }
        }

        return selectableTypes;
    }

    final private XrayCardLauncher.CardActionListener mInternalCardActionListener = new XrayCardLauncher.CardActionListener() {

        @Override
        public void onCardAction(final XrayCardLauncher.CardActionListener.CardAction action,
                final XraySelection selection) {
            DLog.logf("%s %s", action, selection);

            switch (action) {

            // The navbar highlights the expanded element, and peek is enabled or disabled to match
            // the controller that handles it.
            case EXPANDING:
                mCardNavbarViewController.updateAllSelectionsToSelectedElement(selection);
                updatePeekStatus(selection);
                break;
            case COLLAPSING:
                // A collapse clears the navbar selection only when the launcher reports
                // isLaunching(null).
                if (mXrayDetailViewLauncher.isLaunching(null)) {
                    mCardNavbarViewController.clearSelection();
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * The first controller whose canLaunch accepts the selection decides. If none accepts it, the
     * peek state stays unchanged.
     */
    private void updatePeekStatus(final XraySelection selection) {
        for (final XrayCardViewController<?> controller : mXrayDetailViewLauncher.getControllers()) {
            if (controller.canLaunch(selection)) {
                final boolean isPeekable = controller.isPeekable();
                mPeekTiltManager.setEnabled(isPeekable);
                break;
            }
        }
    }

    private final PeekTiltManager.OnPeekListener mOnPeekListener = new PeekTiltManager.OnPeekListener() {

        @Override
        public void onPeek(final PeekTiltManager.PeekEventData peekEventData) {
            // Peek events go only to the current detail controller and are dropped when there is
            // none.
            final XrayCardViewController<?> targetController = mXrayDetailViewLauncher.getCurrentController();

            if (targetController != null) {
                targetController.onPeek(peekEventData);
            }
        }
    };
}
