package com.amazon.avod.rightpanel;

import amazon.widget.SidePanel;

import android.app.Activity;

import com.amazon.avod.R;
import com.amazon.avod.client.activity.BaseClientActivity;
import com.amazon.avod.client.activity.WebViewActivity;
import com.amazon.avod.rightpanel.gclfallback.FallbackRightPanelController;
import com.amazon.avod.sections.viewcontrollers.CollectionViewControllerFactory;
import com.amazon.avod.sections.viewcontrollers.gclfallback.CollectionSectionViewControllerFactory;
import com.google.common.base.Optional;

import javax.inject.Inject;

/**
 * A factory for creating {@link RightPanelController} instances. An absent {@link Optional}
 * will be returned if the activity is ineligible for right panel support.
 * This class determines which {@link RightPanelController} to create based upon config.
 */
public class RightPanelControllerFactory {

    private final CollectionViewControllerFactory mCollectionViewControllerFactory;
    private final CollectionSectionViewControllerFactory mGclCollectionViewControllerFactory;
    private final RightPanelConfig mConfig;

    /**
     * Create a right panel controller factory.
     * @param collectionViewControllerFactory factory for right panel controller (if contextual).
     * @param gclCollectionViewControllerFactory factory for the right panel controller (if gcl fallback).
     */
    @Inject
    public RightPanelControllerFactory(final CollectionViewControllerFactory collectionViewControllerFactory,
            final CollectionSectionViewControllerFactory gclCollectionViewControllerFactory) {
        mCollectionViewControllerFactory = collectionViewControllerFactory;
        mGclCollectionViewControllerFactory = gclCollectionViewControllerFactory;
        // The config comes from the RightPanelConfig singleton rather than by injection. Its state
        // is queried on every create call, not cached here.
        mConfig = RightPanelConfig.getInstance();
    }

    /**
     * Creates a right panel controller for the provided activity and side panel. The kind of controller
     * created is derived from the configured RightPanelState.
     * @param activity The activity that could be holding a side panel
     * @param sidePanel The side panel associated with the activity
     * @return Optional Right Panel Controller, absent if the activity does not support a right panel
     */
    public Optional<RightPanelController> create(final Activity activity, final SidePanel sidePanel) {
        // This resource flag is checked before anything else, so where it is false no panel is
        // created whatever RightPanelState is configured. Being a resource, its value can differ
        // per resource configuration.
        final boolean isRightPanelSupported = activity.getResources().getBoolean(R.bool.isRightPanelSupported);
        final Optional<RightPanelController> rightPanelController;

        if (!isRightPanelSupported) {
            rightPanelController = Optional.absent();
        } else if (!(activity instanceof BaseClientActivity)) {
            // Only BaseClientActivity subclasses can host a controller. WebViewActivity is
            // excluded next, even though it passes this check.
            rightPanelController = Optional.absent();
        } else if (activity instanceof WebViewActivity) {
            // Right panel is not supported on the web view
            rightPanelController = Optional.absent();
        } else if (mConfig.getRightPanelState() == RightPanelConfig.RightPanelState.NONE) {
            // If the Right Panel is disabled, don't create a controller
            rightPanelController = Optional.absent();
        } else {
            // The instanceof checks above guarantee this cast succeeds.
            final BaseClientActivity baseClientActivity = BaseClientActivity.class.cast(activity);
            final RightPanelController rightPanelControllerToUse;
            if (mConfig.getRightPanelState() == RightPanelConfig.RightPanelState.GCL) {
                // Get the Right Panel from GCL
                rightPanelControllerToUse = new FallbackRightPanelController(baseClientActivity,
                        mGclCollectionViewControllerFactory,
                        sidePanel);
            } else if (mConfig.getRightPanelState() == RightPanelConfig.RightPanelState.CONTEXTUAL) {
                // Contextual Right Panel
                rightPanelControllerToUse = new ContextualRightPanelController(baseClientActivity,
                        this.mCollectionViewControllerFactory,
                        sidePanel);
            } else {
                // Reached for any RightPanelState other than NONE, GCL or CONTEXTUAL. A new state
                // needs its own branch here, or create throws for every eligible activity.
                throw new IllegalStateException("RightPanelState was not an expected value");
            }
            rightPanelController = Optional.of(rightPanelControllerToUse);
        }
        return rightPanelController;
    }
}
