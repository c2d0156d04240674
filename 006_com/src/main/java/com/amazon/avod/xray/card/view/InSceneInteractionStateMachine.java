package com.amazon.avod.xray.card.view;

import android.content.Context;
import android.support.v4.view.ViewPagerGallery;
import android.support.v4.view.ViewPagerGallery.ViewPagerGalleryObserver;
import android.support.v4.view.ViewPagerGallery.ViewPagerGalleryObserver.StopPosition;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.amazon.avod.R;
import com.amazon.avod.util.DLog;
import com.amazon.avod.widget.ViewPagerGalleryScrollStateMachine;
import com.amazon.avod.widget.ViewPagerGalleryScrollStateMachine.ScrollState;
import com.amazon.avod.widget.ViewPagerGalleryScrollStateMachine.ScrollType;
import com.amazon.avod.widget.ViewPagerGalleryScrollStateMachine.WhenToRunCommand;
import com.amazon.avod.xray.card.controller.XrayInSceneViewController;
import com.amazon.avod.xray.model.XrayInSceneAbstractViewModel;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * <p>
 * This class controls the interaction between the scene updates that occur during playback,
 * the gestures that users make to navigate from scene to scene on their own,
 * the animations that occur for tiles, and the state of the catchup button.
 */
public class InSceneInteractionStateMachine implements ViewPagerGalleryObserver, AnimationListener {

    // Reasons why we need to update to given scene number.
    public static enum UpdateType {
        TICK,
        SKIP_BACK,
        SCRUB
    }

    private ViewPagerGallery mViewPager;
    private final XrayInSceneAdapter mAdapter;
    private final ViewPagerGalleryScrollStateMachine mScrollStateMachine;
    private final XrayInSceneViewController mViewController;

    /**
     * Starts at the end, so the first updates go through updateAtEnd and follow playback.
     */
    private InteractionState mInteractionState = InteractionState.IS_AT_END;
    private boolean mIsEndItemShown;

    private Animation mFadeOutAnimation;
    private int mSceneInAdapter;
    private int mSceneInUpdate;
    private List<XrayInSceneAbstractViewModel> mPendingUpdate;
    private UpdateType mPendingUpdateType;
    
    //Scene at which the user last interacted with the pager (dragging or flinging)
    private int mSceneLastInteraction;

    public static final int NO_SCROLL_TARGET = -1;

    @VisibleForTesting
    InSceneInteractionStateMachine(@Nonnull final XrayInSceneAdapter adapter,
            @Nonnull final XrayInSceneViewController viewController,
            @Nonnull final ViewPagerGalleryScrollStateMachine scrollStateMachine) {
        mAdapter = Preconditions.checkNotNull(adapter);
        mViewController = Preconditions.checkNotNull(viewController);
        mScrollStateMachine = Preconditions.checkNotNull(scrollStateMachine);
    }

    /**
     * Sets the view pager to track for interaction.
     */
    public void setViewPager(@Nonnull final ViewPagerGallery viewPager) {
        mViewPager = Preconditions.checkNotNull(viewPager);
    }

    /**
     * Updates the adapter to the new scene if and only if circumstances allow it.
     *
     * @param scene Scene we are updating to.
     * @param resultList List of view models to display with scene.
     * @param updateType Type of update that is occurring.
     * @param listContainsChanges Controls whether the provided list contains any changes.
     * @return <code>true</code> if the adapter was updated.
     */
    public boolean updateTo(final int scene, 
            @Nonnull final List<XrayInSceneAbstractViewModel> resultList,
            @Nonnull final UpdateType updateType,
            final boolean listContainsChanges) {
        Preconditions.checkNotNull(resultList);
        Preconditions.checkNotNull(updateType);
        
        boolean wasUpdated = false;
        
        //For cases when notifications are dropped
        validateInteractionState();
        
        // Only IS_AT_END, IS_IDLE and IS_INTERACTING allow updates; during a fade or scroll-to-end
        // the update is refused and false is returned.
        if (this.mInteractionState.canUpdateAdapter()) {
            // An unchanged list still counts as handled, but neither the adapter nor the state is
            // touched.
            if (!listContainsChanges) {
                //nothing to do but this early-out wasn't wrong
                wasUpdated = true;
            } else {
                // Recorded before dispatch because deferred steps (fade end, skip-back stop) and
                // interaction tracking read the requested scene from here.
                this.mSceneInUpdate = scene;

                switch (this.mInteractionState) {
                case FADING_TILES_AT_SCENE_CHANGE:
                case FADING_TILES_WHILE_SCROLLING_BACK:
                case SCROLLING_TO_END:
                    if (updateType == UpdateType.SCRUB) {
                        //At least an upstream Scrub event was dropped. Changes here will correspond
                        //to the scene we scrubbed to.
                        setInteractionState(InteractionState.IS_AT_END, 
                                UpdateCatchupOnStateChange.DONT_UPDATE_CATCHUP_BUTTON);
                        wasUpdated = updateAtEnd(scene, resultList, updateType);
                    }
                    break;
                case IS_AT_END:
                    wasUpdated = updateAtEnd(scene, resultList, updateType);
                    break;
                case IS_IDLE:
                    wasUpdated = updateIdle(scene, resultList, updateType);
                    break;
                case IS_INTERACTING:
                    wasUpdated = updateInteracting(scene, resultList, updateType);
                    break;
                default:
                }
            }
        }
        return wasUpdated;
    }

    /**
     * Onscreen notifications can be dropped. If we are in a state where we are expecting notifications
     * from the pager, this checks against obvious signs we have been in this state too long.
     * <p>
     * When a scrolling state is set but the pager is neither scrolling nor has a scroll action pending,
     * the stop notification is assumed to have been dropped and is handled here.
     */
    private void validateInteractionState() {
        boolean isStateExpectingScroll;
        if (this.mInteractionState == InteractionState.SCROLLING_TO_END ||
                this.mInteractionState == InteractionState.FADING_TILES_WHILE_SCROLLING_BACK) {
            isStateExpectingScroll = true;
        } else {
            isStateExpectingScroll = false;
        }
        
        // A queued scroll command counts as busy, so a scroll that has been requested but not yet
        // laid out is not treated as finished.
        boolean isPagerBusy = this.mViewPager.isScrolling() || this.mScrollStateMachine.isScrollActionPending();
        
        if (isStateExpectingScroll && !isPagerBusy) {
            DLog.devf("Scrolling state %s while pager not scrolling", this.mInteractionState);
            // Acts on the stop the pager reports now, as if the notification had arrived. Needs
            // setViewPager to have been called first.
            onStopScrolling(this.mViewPager.determineStopPosition());
        }
    }
    
    /**
     * @return Scene number that is currently populated in adapter.
     */
    public int getSceneNumberInAdapter() {
        return this.mSceneInAdapter;
    }
    
    /**
     * We are at the end of the list of items. If an item is inserted, we need to either fade it in
     * or scroll towards it.
     *
     * @param scene Scene we are updating to.
     * @param resultList List of view models to display with scene.
     * @param updateType Type of update that is occurring.
     * @return <code>true</code> if the adapter update occurred.
     */
    private boolean updateAtEnd(final int scene, @Nonnull final List<XrayInSceneAbstractViewModel> resultList, final UpdateType updateType) {
        //Dynamic update for enabling/disabling button
        showCatchupButton(false);

        if (updateType == UpdateType.SCRUB) {
            this.doUpdate(scene, resultList, updateType, ScrollType.JUMP);
        } else {
            // Copied and kept because the adapter update may be deferred until the fade animation
            // ends or the scroll stops; later changes to the caller's list do not reach it.
            this.mPendingUpdate = ImmutableList.copyOf(resultList);
            this.mPendingUpdateType = updateType;
            // A new scene fades out the old tiles first. The same scene either adds items with a
            // smooth scroll (TICK) or removes items while scrolling back (SKIP_BACK).
            if (this.mSceneInAdapter != scene) {
                if (updateType == UpdateType.TICK) {
                    this.setEndSceneFadeTiles();    
                } else if (updateType == UpdateType.SKIP_BACK) {
                    this.setSkipBackFadeTiles();
                }
            } else {
                switch (updateType) {
                case TICK:
                    if (this.doUpdate(scene, resultList, updateType, ScrollType.SMOOTH)) {
                        this.setInteractionState(InteractionState.SCROLLING_TO_END, 
                                UpdateCatchupOnStateChange.DONT_UPDATE_CATCHUP_BUTTON);
                    }
                    break;
                    
                case SKIP_BACK:
                    this.setSkipBackFadeTiles();
                    break;
                    
                default:
                }
            }
        }

        // Returns true even when the adapter update is deferred to a later callback.
        return true;
    }

    /**
     * We are waiting for the user to select a new item, so update if we can.
     *
     * @param scene Scene we are updating to.
     * @param resultList List of view models to display with scene.
     * @param updateType Type of update that is occurring.
     * @return <code>true</code> if the adapter update occurred.
     */
    private boolean updateIdle(final int scene, @Nonnull final List<XrayInSceneAbstractViewModel> resultList, final UpdateType updateType) {
        this.showCatchupButton(true);

        boolean wasUpdated = false;
        // Browsing gives way to playback when the user scrubbed or skipped back, or when playback
        // moved at least two scenes past the last interaction. Example: last interaction at scene
        // 5, a tick for scene 6 leaves the user browsing, but a tick for scene 7 syncs back to the
        // end.
        if ((updateType == UpdateType.SCRUB || updateType == UpdateType.SKIP_BACK ||
                (this.mSceneInAdapter != scene && scene > this.mSceneLastInteraction + 1))) {
            //Need to sync browse to watch
            this.setInteractionState(InteractionState.IS_AT_END,
                    UpdateCatchupOnStateChange.DONT_UPDATE_CATCHUP_BUTTON);
            wasUpdated = this.updateAtEnd(scene, resultList, updateType);
        } else if (mSceneInAdapter == scene) {
            this.doUpdate(scene, resultList, updateType, ScrollType.NONE);
            wasUpdated = true;
        }
        return wasUpdated;
    }

    /**
     * While the user is interacting with the view they should not see it change. So don't do
     * anything. The one exception is a tick update for the scene already shown, which is applied
     * without scrolling.
     *
     * @param scene Scene we are updating to.
     * @param resultList List of view models to display with scene.
     * @param updateType Type of update that is occurring.
     * @return <code>true</code> if the adapter update occurred.
     */
    private boolean updateInteracting(final int scene, @Nonnull final List<XrayInSceneAbstractViewModel> resultList, final UpdateType updateType) {
        boolean didUpdate = false;
        // Only a same-scene tick is applied, with no scroll, so the visible position stays where
        // the user put it.
        if (updateType == UpdateType.TICK && mSceneInAdapter == scene) {
            this.doUpdate(scene, resultList, updateType, ScrollType.NONE);
            didUpdate = true;
        }

        return didUpdate;
    }
    
    /**
     * Updates the state such that the UI reflects the new state.
     *
     * @param newState New state that we are moving to.
     */
    private void setInteractionState(InteractionState newState, 
            UpdateCatchupOnStateChange updateCatchupButton) {
        
        boolean enableDraggable = false;
        boolean enableCatchupButton = false;
        boolean shouldTrackInteraction = false;
        
        //When catchup button is disabled, force any calls to set state to IS_IDLE or IS_INTERACTING back to IS_AT_END
        if (!XrayInSceneViewController.isCatchupButtonEnabled() 
                && (newState == InteractionState.IS_IDLE || newState == InteractionState.IS_INTERACTING)) {
            newState = InteractionState.IS_AT_END;
            updateCatchupButton = UpdateCatchupOnStateChange.DONT_UPDATE_CATCHUP_BUTTON;
        }
        
        boolean updateEnablement = updateCatchupButton == UpdateCatchupOnStateChange.UPDATE_CATCHUP_BUTTON;
        
        DLog.devf("InteractionState: %s -> %s", this.mInteractionState, newState);

        this.mInteractionState = newState;

        // The fading and scrolling-to-end states leave dragging off, so the pager is locked until
        // they finish.
        switch (mInteractionState) {
        case IS_AT_END:
            enableDraggable = true;
            break;
            
        // IS_INTERACTING gets everything IS_IDLE gets, plus interaction tracking.
        case IS_INTERACTING:
            shouldTrackInteraction = true;
            //fall through
            
        case IS_IDLE:
            enableCatchupButton = true;
            enableDraggable = true;
            break;

        default:
        }

        if(shouldTrackInteraction) {
            // Uses the last requested scene, not the scene in the adapter; updateIdle compares
            // later ticks against it.
            this.mSceneLastInteraction = this.mSceneInUpdate;
        }

        // The global dragging switch overrides every state.
        if (!XrayInSceneViewController.isUserDraggingEnabled()) {
            enableDraggable = false;
        }
        
        mViewPager.setDraggable(enableDraggable);

        if (updateEnablement) {
            showCatchupButton(enableCatchupButton);
        }
    }

    /**
     * Fades out the shown tiles; once the animation ends the adapter is refilled with the pending
     * update and scrolled to the end. Without tiles to fade, this happens immediately.
     */
    private void setEndSceneFadeTiles() {

        // True means a fade animation started. Its listener is this object, so onAnimationEnd
        // continues the scene change.
        if (this.mAdapter.fadeOutShownTiles(this.loadFadeOutAnimation())) {
            this.mViewPager.setDraggable(false);
            this.setInteractionState(InteractionState.FADING_TILES_AT_SCENE_CHANGE,
                    UpdateCatchupOnStateChange.DONT_UPDATE_CATCHUP_BUTTON);
        } else {
            this.doPostAnimationEndSceneFadeTiles();
        }
    }

    /**
     * Any items not in the required set of items will be faded out. If there are no updates in the
     * updated set of items that do not exist in the cached set, the fade out will occur immediately
     * and the scroll will start.
     *
     */
    private void setSkipBackFadeTiles() {
        if (this.mAdapter.markRemovedItems(this.mSceneInUpdate,
                this.mPendingUpdate,
                this.mPendingUpdateType,
                this.loadFadeOutAnimation())) {
            this.mViewPager.setDraggable(false);
            // Moving forward to a non-empty list brings its last item to the right edge. Otherwise
            // item 0 is scrolled off the right edge. The stop of this scroll ends the skip-back in
            // onStopScrolling.
            if (this.mSceneInUpdate >= this.mSceneInAdapter && this.mPendingUpdate.size() != 0) {
                this.mScrollStateMachine.scrollItemToRightEdge(
                        WhenToRunCommand.ON_LAYOUT, 
                        this.mPendingUpdate.size() - 1, 
                        ScrollType.SMOOTH, 
                        true);
            } else {
                this.mScrollStateMachine.scrollItemOffRightEdge(WhenToRunCommand.ON_LAYOUT,
                        0,
                        ScrollType.SMOOTH,
                        true);
            }
            this.setInteractionState(InteractionState.FADING_TILES_WHILE_SCROLLING_BACK,
                    UpdateCatchupOnStateChange.DONT_UPDATE_CATCHUP_BUTTON);
        } else {
            // Nothing to fade: finish at once. That sets IS_AT_END, and the lines below then
            // replace it based on whether the end item is visible.
            this.doPostStopSkipBackFadeTiles();
            if(this.mIsEndItemShown) {
                this.setInteractionState(InteractionState.IS_AT_END,
                        UpdateCatchupOnStateChange.UPDATE_CATCHUP_BUTTON);
            } else {
                this.setInteractionState(InteractionState.IS_IDLE,
                        UpdateCatchupOnStateChange.UPDATE_CATCHUP_BUTTON);
            }
        }
    }

    /**
     * Clear out Tile markings left over from onAnimationEnd or SkipBack code and return
     * the view pager to it's default state.
     */
    private void doPostStopSkipBackFadeTiles() {
        // remove items based on the marking from markRemoveItems else clear all the items.
        this.mAdapter.sweepRemovedItems();
        this.setInteractionState(InteractionState.IS_AT_END, 
                UpdateCatchupOnStateChange.UPDATE_CATCHUP_BUTTON);
        //if update is stale the list major changes as such we need to just update to the current scene.
        if (this.mSceneInUpdate != this.mSceneInAdapter) {
            this.doUpdate(this.mSceneInUpdate, this.mPendingUpdate, this.mPendingUpdateType, ScrollType.JUMP);
        } else {
            // An empty adapter gives -1, so no scroll is queued.
            int itemIndex = this.mAdapter.getCount() - 1;
            if (itemIndex >= 0) {
                this.mScrollStateMachine.scrollItemToRightEdge(
                        WhenToRunCommand.ON_LAYOUT,
                        itemIndex, 
                        ScrollType.JUMP, 
                        false);
            }
        }
    }

    /**
     * This function fires after the fade out animation has finished.
     * At a scene change, the adapter is then refilled and scrolled to the end.
     * While scrolling back, the removed items are hidden.
     */
    @Override
    public void onAnimationEnd(final Animation animation) {
        switch (this.mInteractionState) {
        case FADING_TILES_AT_SCENE_CHANGE:
            //Don't call this in onAnimationEnd or it causes a visual frame hang
            mViewPager.post(new Runnable(){
                @Override
                public void run() {
                    InSceneInteractionStateMachine.this.doPostAnimationEndSceneFadeTiles();
                }
            });
            break;

        case FADING_TILES_WHILE_SCROLLING_BACK:
            this.mAdapter.hideRemovedItems();
            break;
        default:
        }
        // The animation instance is shared and cached; detaching keeps it from calling back on
        // later reuse. loadFadeOutAnimation attaches it again each time.
        animation.setAnimationListener(null);
    }

    /**
     * Calls into the adapter to do the update, including model update, view update, and scrolling
     * to the desired item if the screen isn't moving.
     *
     * @param scene Scene we are updating to.
     * @param resultList List of view models to display with scene.
     * @param updateType Type of update that is occurring.
     * @param scrollType Type of scroll to do after the update.
     * @return <code>true</code> if scrolled to a new position.
     */
    private boolean doUpdate(final int scene, @Nonnull final List<XrayInSceneAbstractViewModel> resultList,
            @Nonnull final UpdateType updateType, @Nonnull final ScrollType scrollType) {

        boolean scrolled = false;
        // Count before the update, used to find the first new item. Example: 3 items grow to 5,
        // firstNewItem = min(3, 4) = 3; item 3 is jumped just off the right edge, then the smooth
        // scroll reveals items 3 and 4. If the list shrinks to 2, it becomes min(3, 1) = 1.
        int startingCount = this.mAdapter.getCount();
        this.mSceneInAdapter = scene;
        this.mAdapter.doUpdate(scene, resultList, updateType);
        this.mAdapter.notifyDataSetChanged();

        if (resultList.size() == 0) {
            //we aren't going to scroll anywhere, don't sync anything
            scrolled = false;
        } else {

            if (scrollType == ScrollType.SMOOTH) {
                int firstNewItem = Math.min(startingCount, this.mAdapter.getCount() - 1);
                this.mScrollStateMachine.scrollItemOffRightEdge(WhenToRunCommand.ON_LAYOUT,
                        firstNewItem,
                        ScrollType.JUMP,
                        true);
            }

            // Targets the last entry of resultList.
            int scrollTarget = resultList.size() - 1;
            scrolled = this.scrollToItem(scrollTarget, scrollType);

            // A JUMP or a suppressed scroll also counts as not scrolled, so reset() runs after
            // those too.
            if (!scrolled) {
                this.mScrollStateMachine.reset();
            }
        }

        // Callers enter SCROLLING_TO_END only on true and leave it in onStopScrolling.
        return scrolled;
    }

    /**
     * Clears the adapter after the fade out at a scene change and applies the pending update,
     * scrolling to the end if possible.
     */
    private void doPostAnimationEndSceneFadeTiles() {
        // Emptied first, so doUpdate below measures new items from zero and the smooth scroll
        // starts at item 0.
        this.mAdapter.clear();
        this.mAdapter.notifyDataSetChanged();
        this.setInteractionState(InteractionState.IS_AT_END, 
                UpdateCatchupOnStateChange.UPDATE_CATCHUP_BUTTON);

        if (this.doUpdate(this.mSceneInUpdate, 
                this.mPendingUpdate, 
                this.mPendingUpdateType, 
                ScrollType.SMOOTH)) {
            this.setInteractionState(InteractionState.SCROLLING_TO_END,
                    UpdateCatchupOnStateChange.DONT_UPDATE_CATCHUP_BUTTON);
        }
    }

    /**
     * If the scene is already in the adapter, smoothly scrolls to its last item. Otherwise the
     * state is returned to the end and the adapter is updated to the desired scene.
     *
     * @param scene Scene we are updating to.
     * @param mResultList list of view models to display for this scene
     */
    public void doCatchUp(final int scene, 
            final List<XrayInSceneAbstractViewModel> mResultList) {
        // The same scene only needs a smooth scroll to its last item. The state is left as is and
        // changes when the scroll stops.
        if (scene == this.mSceneInAdapter) {
            this.scrollToItem(this.mAdapter.getCount() - 1, ScrollType.SMOOTH);
        } else {
            this.setInteractionState(InteractionState.IS_AT_END, 
                    UpdateCatchupOnStateChange.DONT_UPDATE_CATCHUP_BUTTON);
            // Goes straight to the adapter instead of doUpdate, so no scroll is queued and
            // notifyDataSetChanged is not called here.
            final boolean updateWasApplied = this.mAdapter.updateTo(scene, mResultList, UpdateType.TICK);

            // Don't update scene in adapter if the update wasn't applied
            if (updateWasApplied) {
                this.mSceneInAdapter = scene;
            }
        }
    }

    /**
     * Check to ensure the state machine is in a state to scroll.
     *
     * @param scrollType ScrollType that is requested. This might not be what is actually done.
     * @return Scroll Type that will be done.
     */
    @VisibleForTesting
    ScrollType checkScrollingPreconditions(final ScrollType scrollType) {
        ScrollType actualScrollType = scrollType;
        
        // Before layout the pager has zero width, so every scroll is suppressed.
        if (mViewPager == null || mViewPager.getMeasuredWidth() == 0) {
            // Disable animation and scrolling as it can cause issues.
            actualScrollType = ScrollType.NONE;
        } else {
            final ScrollState scrollState = mScrollStateMachine.getScrollState();
            //If we try to do things on top of a user scroll, then the user scroll locks up
            //could also leave the ViewPager gallery in a state that is not draggable            
            if (scrollState == ScrollState.DRAGGING || scrollState == ScrollState.FLINGING) {
                //No scroll of any kind
                actualScrollType = ScrollType.NONE;
            }
        }
        
        return actualScrollType;
    }

    /**
     * Scroll to the desired item with the given type of animation.
     *
     * @param scrollTarget index of the item to which we wish to scroll.
     * @param scrollType Type of Animation for the scroll.
     * @return <code>true</code> if scrolled.
     */
    public boolean scrollToItem(final int scrollTarget, final ScrollType scrollType) {
        boolean actuallyScrolled = false;
        //If we try to do things on top of a user scroll, then the user scroll locks up
        //could also leave the ViewPager gallery in a state that is not draggable
        ScrollType actualScrollType = checkScrollingPreconditions(scrollType);
        
        if (actualScrollType != ScrollType.NONE) {
            this.mScrollStateMachine.scrollItemToRightEdge(
                    WhenToRunCommand.ON_LAYOUT,
                    scrollTarget, 
                    actualScrollType,
                    true);

            // Only a smooth scroll reports true; a jump is queued but returns false.
            actuallyScrolled = (actualScrollType == ScrollType.SMOOTH);
        }
        
        return actuallyScrolled;
    }
    
    /**
     * Update the state of the catchup button visibility based on a boolean input. This boolean should
     * be true if it is accurate to be able to catch up and false otherwise.
     *
     * @param enable indicates that a catchup would be appropriate if the button is enabled
     */
    private void showCatchupButton(final boolean enable) {
        this.mViewController.showCatchupButton(enable);
    }

    /**
     * Loads the fade out animation so that it can be attached to the state machine.
     *
     * @return The fade out animation.
     */
    private Animation loadFadeOutAnimation() {
        // Loaded once and reused for every fade.
        if (mFadeOutAnimation == null) {
            Context context = this.mViewPager.getContext();
            mFadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.xray_in_scene_tile_fade_out);
        }
        // Reattached on every call because onAnimationEnd detaches it.
        mFadeOutAnimation.setAnimationListener(this);
        
        return mFadeOutAnimation;
    }

    @Override
    public void onStartDragging() {
        this.setInteractionState(InteractionState.IS_INTERACTING,
                UpdateCatchupOnStateChange.DONT_UPDATE_CATCHUP_BUTTON);
    }

    @Override
    public void onStartFlinging() {
        this.setInteractionState(InteractionState.IS_INTERACTING,
                UpdateCatchupOnStateChange.DONT_UPDATE_CATCHUP_BUTTON);

    }

    @Override
    public void onRestorePosition(final int savedItem, final int savedScreenPosX) { }

    @Override
    public void onStopScrolling(final StopPosition stoppedAt) {
        // A stop while fading during a skip-back completes that skip-back instead of the normal
        // stop handling.
        if (this.mInteractionState == InteractionState.FADING_TILES_WHILE_SCROLLING_BACK) {
            this.doPostStopSkipBackFadeTiles();
        } else {
            // Stopping at the right edge means the newest items are visible, which counts as being
            // at the end.
            this.setInteractionState(
                    stoppedAt == StopPosition.RIGHT ? InteractionState.IS_AT_END : InteractionState.IS_IDLE,
                    UpdateCatchupOnStateChange.UPDATE_CATCHUP_BUTTON);
        }
    }

    /**
     * Since we moved to a new item, check if we are at the end of the list.
     */
    @Override
    public void onEndItemVisibilityChanged(final boolean isVisible) {
       // Stored even in the fading and scrolling states, because setSkipBackFadeTiles reads it to
       // choose the final state.
       this.mIsEndItemShown = isVisible;
        
        boolean updateCatchup = false;
        
        // During fades and scroll-to-end the button is left as is; the state change that ends them
        // updates it.
        switch (mInteractionState) {
        case IS_INTERACTING:
        case IS_IDLE:
        case IS_AT_END:
            updateCatchup = true;
            break;
        default:
            break;
        }

        // While the adapter still lags the requested scene, catching up stays possible, so the
        // button is not hidden.
        if (updateCatchup && mSceneInAdapter == mSceneInUpdate) {
            //Only disable catchup button if user is looking at newest scene
            showCatchupButton(!isVisible);
        }
    }

    /**
     * The state of the interaction can help determine whether we can do updates (via querying
     * {@link #canUpdateAdapter()}) and determine what actions to take during said updates.
     */
    enum InteractionState {
        /**
         * The flag gives the rule for updateTo: only the first three states accept adapter
         * updates.
         */
        IS_AT_END(true),
        IS_IDLE(true),
        IS_INTERACTING(true),
        FADING_TILES_AT_SCENE_CHANGE(false),
        FADING_TILES_WHILE_SCROLLING_BACK(false),
        SCROLLING_TO_END(false);

        private final boolean canUpdateAdapter;

        /**
         * @param canUpdate <code>true</code> if the adapter can be updated at this time.
         */
        private InteractionState(final boolean canUpdate) {
            this.canUpdateAdapter = canUpdate;
        }

        /**
         * @return <code>true</code> if the adapter can be updated at this time.
         */
        public boolean canUpdateAdapter() {
            return this.canUpdateAdapter;
        }
    }
    
    /**
     * The enum determines whether to update the button when we change state.
     */
    private enum UpdateCatchupOnStateChange {
        UPDATE_CATCHUP_BUTTON,
        DONT_UPDATE_CATCHUP_BUTTON
    }
    
    public static class InSceneInteractionStateMachineFactory {
        private final XrayInSceneViewController mViewController;
        
        public InSceneInteractionStateMachineFactory(final XrayInSceneViewController viewController) {
            this.mViewController = Preconditions.checkNotNull(viewController);
        }
        
        public InSceneInteractionStateMachine createInteractionStateMachine(@Nonnull final XrayInSceneAdapter adapter,
                @Nonnull final ViewPagerGalleryScrollStateMachine scrollStateMachine) {
            return new InSceneInteractionStateMachine(adapter, this.mViewController, scrollStateMachine);
        }
    }
    
    @Override
    public void onLayout() { }

    @Override
    public void onAnimationRepeat(final Animation animation) { }

    @Override
    public void onAnimationStart(final Animation animation) { }
}
