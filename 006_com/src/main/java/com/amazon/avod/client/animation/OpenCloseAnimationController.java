package com.amazon.avod.client.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.xray.model.OpenCloseState;
import com.google.common.base.Preconditions;

import edu.umd.cs.findbugs.annotations.NonNull;

/**
 * Controls animations (such as open and close) and manages interchanging between LayoutParam height 0 or X for the animated view and 
 * managing the associated animation to that state. The object is used by calling {@link #openView() } or {@link #closeView()} to start the animation.
 * The durations can be changed via {@link #setOpenDuration(int) } and {@link #setCloseDuration(int) } respectively.
 * <p>
 * This controller works by holding on to one view to control the size of during a state. It handles height from height X to height 0,
 * visibility, saving the state and other time dependent tasks.
 * <p>
 * This controller is highly dependent on the LayoutParams of the associated view. When calling {@link #forceOpen() } or {@link #forceClosed() } it
 * will modify and overwrite the height param of the view's layout. If a closed visibility is set, the view is made visible when opening and
 * the closed visibility is applied after closing.
 */
public class OpenCloseAnimationController implements Animation.AnimationListener, View.OnClickListener {
    /**
     * A sentinel meaning "leave visibility alone"; -1 is none of View.VISIBLE (0), INVISIBLE (4)
     * or GONE (8).
     */
    public static final int NO_VISIBILITY_STATE_CHANGES = -1;

    /**
     * Durations are in milliseconds and are read each time an animation is built.
     */
    private int mOpenDuration = 300;
    private int mCloseDuration = 300;
    private final View mAnimatingView;

    private final OpenCloseAnimationFactory mAnimationFactory;

    private ViewState mState;
    private int mClosedVisibility = NO_VISIBILITY_STATE_CHANGES;
    private OpenCloseState mOpenCloseState;
    private Animation.AnimationListener mDelegateListener;

    //CHECKSTYLE:OFF EnumConstantNameCheck : Enum constants need uppercase
    private enum ViewState {
    	OPEN,
    	CLOSED,
    	/**
    	 * While in either ANIMATING state, openView, closeView and clicks are ignored until
    	 * onAnimationEnd settles the state.
    	 */
    	ANIMATING_OPEN,
    	ANIMATING_CLOSED
    }
    //CHECKSTYLE:ON
    
    /**
     * Creates a controller for an animator to manage animations between a closed and opened state by managing the associated 
     * layout's height parameter.
     * 
     * @param animatingView The view that will be being transformed but also to set states to.
     * @param animationfactory An animator to generate animations for the {@code animatingView}.
     */
    public OpenCloseAnimationController(@NonNull final View animatingView, @NonNull final OpenCloseAnimationFactory animationfactory) {
    	mAnimatingView = Preconditions.checkNotNull(animatingView);
    	mAnimationFactory = Preconditions.checkNotNull(animationfactory);

    	// The state starts as OPEN without the layout being touched; call forceClosed or
    	// setOpenCloseState to match the view's real state.
    	mState = ViewState.OPEN;
    }
    
    /**
     * Allows for the open duration to be set. The default instance duration is 300 ms.
     * 
     * @param openDuration The open duration. 
     */
    public void setOpenDuration(final int openDuration) {
    	mOpenDuration = openDuration;
    }

    /**
     * Allows for the close duration to be set. The default instance duration is 300 ms.
     * 
     * @param closeDuration The close duration. 
     */
    public void setCloseDuration(final int closeDuration) {
    	mCloseDuration = closeDuration;
    }
    
    /**
     * Allows setting a {@code AnimationListener} for when animation progresses (Think the open and closing animations).
     */
    public void setAnimationListener(final Animation.AnimationListener delegate) {
        mDelegateListener = delegate;
    }
    
    /**
     * Sets the closed visibility for the associated view, this is visibility to set when the view is closed, thus its opened visibility will be
     * View.VISIBLE. The default value is unset.
     * 
     * @param visibility The visibility to set when the view is closed, this should be one of View.GONE and View.INVISIBLE
     */
    public void setClosedVisibility(final int visibility) {
        mClosedVisibility = visibility;
    }
    
    /**
     * Sets the state to track the open and close state.
     * <p>
     * Use this to save the state of an open and close controller. It will set the saved state to be
     * opened or closed during the controllers lifecycle. Set to null to release the current state or if the lifecycle is over.
     * <p>
     * Setting this will force the view into an opened or closed state matching the given state.
     * @param openCloseState The state to set, or null to disable the state keeping.
     */
    public void setOpenCloseState(final OpenCloseState openCloseState) {
        // Passing null only detaches the saved state; the view keeps whatever state it has.
        mOpenCloseState = openCloseState;
        
        // Restoring is forced, not animated, and writes the same value back to the state object.
        if (openCloseState != null) {
            if (openCloseState.isOpen()) {
                forceOpen();
            } else {
                forceClosed();
            }
        }
    }
    
    /**
     * Animate the view if the view is closed to go open. If the state is invalid then the transition won't occur. Invalid states are defined as 
     * currently running through a transition, or is already opened. The state will be updated after the transition has completed.
     */
    public void openView() {
        // Only acts from CLOSED; it is ignored while open or during either animation.
        if (mState == ViewState.CLOSED) {
        	Animation animation = mAnimationFactory.getOpenAnimation(mAnimatingView, mOpenDuration);
        	
        	doAnimation(animation, ViewState.ANIMATING_OPEN);
        }
    }

    /**
     * Animate the view if the view is open to go closed. If the states is invalid then the transition won't occur. Invalid states are defined as 
     * currently running through a transition, or is already closed. The state will be updated after the transition has completed. 
     */    
    public void closeView() {
        // Only acts from OPEN; it is ignored while closed or during either animation.
        if (mState == ViewState.OPEN) {
        	Animation animation = mAnimationFactory.getCloseAnimation(mAnimatingView, mCloseDuration);
        
        	doAnimation(animation, ViewState.ANIMATING_CLOSED);
        }
    }
    
    private void doAnimation(Animation animation, final ViewState newState) {
    	// The controller listens itself, so that onAnimationEnd can turn the ANIMATING state into
    	// its final state.
    	animation.setAnimationListener(this);
        
    	// set state before calling
        mState = newState;
        
        // From here until the end callback, clicks and open/close calls see an ANIMATING state and
        // do nothing.
        mAnimatingView.startAnimation(animation);
        
        View parent = CastUtils.castTo(mAnimatingView.getParent(), View.class);
        
        if (parent != null) {
        	// The parent is redrawn while the child's height changes. It is skipped when the view
        	// has no parent that is a View.
        	parent.postInvalidate();
        }
    }

    /**
     * Sets up the view to be shown. This both sets the layout height/visibility, and updates the state. 
     * This method recommended when not a user action, or an animation cannot be used.
     */
    public void forceOpen() {
        // WRAP_CONTENT lets the opened view take its natural height. It is made VISIBLE only when
        // a closed visibility was configured; otherwise visibility is untouched.
        setViewVisibility(ViewGroup.LayoutParams.WRAP_CONTENT, mClosedVisibility != NO_VISIBILITY_STATE_CHANGES ? View.VISIBLE : NO_VISIBILITY_STATE_CHANGES, ViewState.OPEN);
        
        if (mOpenCloseState != null) {
            mOpenCloseState.setIsOpen(true);
        }
    }

    /**
     * Sets up the view to be hidden. This both sets the layout height/visibility, and updates the state. 
     * This method recommended when not a user action, or an animation cannot be used.
     */
    public void forceClosed() {
        // Height 0 collapses the view. If no closed visibility was set, the sentinel is passed and
        // visibility stays as it is.
        setViewVisibility(0, mClosedVisibility, ViewState.CLOSED);

        if (mOpenCloseState != null) {
            mOpenCloseState.setIsOpen(false);
        }
    }

    /**
     * newValue is a layout height, either a pixel size or WRAP_CONTENT. Without layout params,
     * only the state and visibility change.
     */
    private void setViewVisibility(final int newValue, final int visibility, final ViewState newState) {
    	ViewGroup.LayoutParams params = mAnimatingView.getLayoutParams();
    	
    	// the view may not have layout params yet
    	if (params != null) {
	        params.height = newValue;
	        mAnimatingView.setLayoutParams(params);
    	}
        
        mState = newState;
        
        if (visibility != NO_VISIBILITY_STATE_CHANGES) {
            mAnimatingView.setVisibility(visibility);
        }
    }

    /**
     * Delegates to the Clickstream aware click listener, which toggles the view between opened and closed.
     */
    @Override
    @SuppressClickstreamReason("We have already reported Clickstream using ClickstreamAwareViewClickListener")
    public void onClick(final View view) {
    	// The toggling itself lives in the wrapped listener below.
    	mClickstreamAwareClickListener.onClick(view);
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // The final layout change and the delegate callback are deferred through the view's queue,
        // so they run after this callback returns.
        mAnimatingView.post(new Runnable() {
            
            @Override
            public void run() {
                // The state is read when the runnable runs. If forceOpen or forceClosed already
                // settled it, the default case leaves the view alone.
                switch (mState) {
                case ANIMATING_CLOSED:
                    forceClosed();
                    break;
                case ANIMATING_OPEN:
                    forceOpen();
                    break;
                default:
                }
                
                if (mDelegateListener != null) {
                    mDelegateListener.onAnimationEnd(animation);
                }
            }
        });
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
        if (mDelegateListener != null) {
            mDelegateListener.onAnimationRepeat(animation);
        }
    }

    @Override
    public void onAnimationStart(final Animation animation) {
        // Makes a GONE or INVISIBLE view visible so the opening animation can be seen; this
        // applies only when a closed visibility is configured.
        if (mClosedVisibility != NO_VISIBILITY_STATE_CHANGES) {
            mAnimatingView.setVisibility(View.VISIBLE);
        }
        
        if (mDelegateListener != null) {
            mDelegateListener.onAnimationStart(animation);
        }
    }
    
	/**
	 * Toggles only from a settled state; a click during an animation falls to the default case and
	 * is ignored.
	 */
	private final View.OnClickListener mClickstreamAwareClickListener = Clickstream.newOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(final View clickedView) {
			switch (mState) {
				case OPEN:
					closeView();
					break;
				case CLOSED:
					openView();
					break;
				default:
			}
		}
	});

}
