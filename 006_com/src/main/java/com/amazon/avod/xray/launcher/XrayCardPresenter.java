package com.amazon.avod.xray.launcher;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.amazon.avod.R;
import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.PeekTiltManager;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.card.controller.XrayCardViewController;
import com.amazon.avod.xray.card.controller.XrayDetailCardController;
import com.amazon.avod.xray.navbar.controller.XrayCardNavbarViewController;
import com.amazon.avod.xray.navbar.controller.XrayNavigationController;
import com.amazon.avod.xray.navbar.launcher.XrayCardLauncher;
import com.amazon.avod.xray.navbar.launcher.XrayDetailCardLauncher;
import com.amazon.avod.xray.navbar.launcher.XrayDetailViewLauncher;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Connects an X-Ray detail card launcher with an X-Ray detail card controller.
 */
public class XrayCardPresenter {

    /**
     * Stays null until initialize sets it. The card action listener forwards to it, so that
     * listener is added to the launcher only as the last step of initialize.
     */
    private XrayPresenter.XrayEventListener mEventListener = null;
    private final XrayDetailCardLauncher mXrayDetailCardLauncher;
    /**
     * Both controllers are set only by initialize. register, hideAll, onTouchEvent and
     * onBackPressed dereference them, so initialize must run before any of those.
     */
    private XrayDetailCardController mXrayDetailCardController;
    private XrayNavigationController mXrayNavigationController;
    private final XrayCardLauncher.CardActionListener mCardActionListener = new XrayCardLauncher.CardActionListener() {

        @Override
        public void onCardAction(XrayCardLauncher.CardActionListener.CardAction cardAction, XraySelection selection) {
            // The selection is dropped; only the action reaches the event listener.
            mEventListener.onCardAction(cardAction);
        }
    };

    /**
     * Construct an instance of {@link XrayCardPresenter}.
     *
     * @param xrayDetailCardLauncher The {@link XrayDetailCardLauncher} instance associated with this presenter.
     */
    public XrayCardPresenter(@Nonnull final XrayDetailCardLauncher xrayDetailCardLauncher) {
        mXrayDetailCardLauncher = Preconditions.checkNotNull(xrayDetailCardLauncher);
    }

    /**
     * Sets up the detail card views and controllers and registers a {@link XrayPresenter.XrayEventListener}
     * for receiving card action notifications.
     *
     * @param activity The {@link Activity} this presenter should attach to.
     * @param viewRoot The root {@link RelativeLayout} of the layout this presenter should attach to.
     * @param eventListener A {@link XrayPresenter.XrayEventListener} this presenter should notify.
     * @param xrayNavigationController The {@link XrayNavigationController} instance associated to
     *            this presenter.
     * @param peekTiltManager The {@link PeekTiltManager} instance associated to this presenter.
     */
    @SuppressWarnings({"PMD.AvoidDuplicateLiterals"})
    public void initialize(
            @Nonnull final Activity activity,
            @Nonnull final RelativeLayout viewRoot,
            @Nonnull final XrayPresenter.XrayEventListener eventListener,
            @Nonnull final XrayNavigationController xrayNavigationController,
            @Nonnull final PeekTiltManager peekTiltManager
            ) {
        Preconditions.checkNotNull(activity, "Activity was null");
        Preconditions.checkNotNull(viewRoot, "RelativeLayout was null");
        mEventListener = Preconditions.checkNotNull(eventListener, "Xray Events listener was null");
        mXrayNavigationController = Preconditions.checkNotNull(xrayNavigationController, "Navigation controller was null");

        // The card layout must exist under viewRoot. The card navbar is looked up inside it, not
        // inside viewRoot.
        final ViewGroup cardLayout = (ViewGroup) viewRoot.findViewById(R.id.xray_detail_card_view);

        final XrayDetailViewLauncher viewLauncher = new XrayDetailViewLauncher(xrayNavigationController);

        final ViewGroup cardNavbarLayout = (ViewGroup) cardLayout.findViewById(R.id.xray_card_navbar_view);
        // The activity's hierarchy is searched first, and viewRoot only when the activity has no
        // such view. If neither has it, null is passed on to the header controller.
        ViewGroup navbarButtonContainerView = (ViewGroup) activity.findViewById(R.id.NavbarButtonContainer);
        if (navbarButtonContainerView == null) {
            navbarButtonContainerView = (ViewGroup) viewRoot.findViewById(R.id.NavbarButtonContainer);
        }
        // Returning true consumes every touch on the header, so it is not passed on to parent
        // views.
        cardNavbarLayout.setOnTouchListener(new View.OnTouchListener() {
            // Always consume touch events on the card navbar header.
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return true;
            }
        });
        final XrayCardNavbarViewController cardHeaderController = new XrayCardNavbarViewController(cardNavbarLayout,
                navbarButtonContainerView, viewLauncher);

        // The same viewLauncher is shared by the navigation controller, the header controller and
        // the detail card controller.
        xrayNavigationController.register(mXrayDetailCardLauncher, viewLauncher, cardHeaderController);

        // Create the detail card controller for the card layout
        mXrayDetailCardController =
                new XrayDetailCardController(activity, cardLayout, viewRoot, viewLauncher,
                                                cardHeaderController, peekTiltManager);

        // Register the detail card controller with the launcher
        mXrayDetailCardLauncher.register(mXrayDetailCardController);

        // Register event listener
        mXrayDetailCardLauncher.addListener(mCardActionListener);
    }

    /**
     * Registers an {@link XrayCardViewController} with the detail card controller.
     *
     * @param xrayCardViewController The {@link XrayCardViewController} to register.
     */
    public void register(final XrayCardViewController<? extends View> xrayCardViewController) {
        // Requires initialize to have created the detail card controller.
        mXrayDetailCardController.register(xrayCardViewController);
    }

    /**
     * Registers the provided {@link XrayCardViewController} with the detail card controller for the
     * provided view, ref marker and card type.
     *
     * @param xrayCardViewController The {@link XrayCardViewController} to register.
     * @param viewId The ID of the associated view.
     * @param refMarker Reference tag for clickstream.
     * @param cardType The {@link XraySelectableType} of the associated card.
     */
    public void register(final XrayCardViewController<? extends View> xrayCardViewController,
                          final int viewId, final String refMarker, final XraySelectableType cardType) {
        mXrayDetailCardController.register(xrayCardViewController, viewId, refMarker, cardType);
    }

    /**
     * Notify the {@link XrayDetailCardLauncher} when Internet connectivity changes.
     *
     * @param hasConnectivity {@code true} if data connectivity is available,
     *                         {@code false} otherwise.
     */
    public void onConnectivityChange(final boolean hasConnectivity) {
        mXrayDetailCardLauncher.onConnectivityChange(hasConnectivity);
    }

    /**
     * Resets the {@link XrayDetailCardLauncher} managed by this presenter.
     */
    public void reset() {
        mXrayDetailCardLauncher.reset();
    }

    /**
     * Notify the {@link XrayDetailCardLauncher} to release resources.
     */
    public void destroy() {
        mXrayDetailCardLauncher.destroy();
    }

    /**
     * Requests the navigation controller to hide immediately.
     *
     * @param refMarker Reference tag for clickstream.
     */
    public void hideAll(String refMarker) {
        mXrayNavigationController.onImmediateHideRequested(refMarker);
    }

    /**
     * Notify this presenter that a user-launched event occurred.
     *
     * @param event A {@link MotionEvent} encapsulating details on the user event.
     * @return {@code true} if the event was handled by the {@link XrayCardPresenter}.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return mXrayNavigationController.onTouchEvent(event);
    }

    /**
     * Notify this presenter that device's {@code #onBackPressed} occurred.
     *
     * @return {@code true} if the event was handled by the {@link XrayCardPresenter}.
     */
    public boolean onBackPressed() {
        return mXrayNavigationController.onBackPressed();
    }

    /**
     * Sets the X-Ray data to be used by the {@link XrayDetailCardLauncher}.
     *
     * @param xrayIndex {@link XrayIndex} containing data associated with the movie registered with this presenter.
     */
    public void setDataSource(@Nonnull final XrayIndex xrayIndex) {
        // Logged on every call, including when the index is set again.
        DLog.log("Completed downloading IMDb X-Ray data");
        mXrayDetailCardLauncher.setXrayIndex(xrayIndex);
    }
}
