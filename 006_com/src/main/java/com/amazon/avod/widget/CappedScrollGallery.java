package com.amazon.avod.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;

import com.amazon.avod.util.Config;
import com.amazon.avod.util.DLog;

/**
 * This is a customized version of the android gallery
 * with capped scrolling and auto scroll. See {@link InfiniteGallery}.
 * 
 *
 */
public class CappedScrollGallery extends InfiniteGallery {
    private static final int ANIMATION_DURATION_DEFAULT = 500;
    private static final float UNSELECTED_ITEMS_ALPHA_DEFAULT = 1f;
    /**
     * Horizontal fling speeds at or below this are not handled, and the fling does not change the
     * selection.
     */
    private static final float MIN_FLING_VELOCITY = 300;
    
    /**
     * Flag for disabling auto scroll.
     */
    private static final long NO_AUTO_SCROLL = -1;
    
    /**
     * Whether an item was selected since the last touch down; a fling is ignored once it has.
     */
    private boolean mSelectionAlreadyChanged;
    
    /**
     * Starts at NO_AUTO_SCROLL, so nothing is posted until resume sets a timeout. Any negative
     * value keeps the timer from being posted.
     */
    private long mAutoScrollTimeoutMillis = NO_AUTO_SCROLL;
    private boolean isAutoScrollEnabled = true;
   
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener;
    
    /**
     * Internal listener that records selection changes and forwards them
     * to the externally set listener.
     */
    private final AdapterView.OnItemSelectedListener mOnItemSelectedListenerInternal = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Set by every selection, including auto-scroll and key selections, and cleared only
            // in onDown. A fling is ignored once the selection has changed during the current
            // gesture.
            mSelectionAlreadyChanged = true;
            if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemSelected(parent, view, position, id);
            }
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {
            if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onNothingSelected(parent);
            }
        }
    };
    
    /**
     * Each run selects the item to the right and posts itself again, so auto scroll repeats every
     * timeout until it is disabled.
     */
    private final Runnable mAutoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            DLog.dev("Auto Rotating capped scroll gallery to right child.");
            animatedSelect(Direction.RIGHT);
            startAutoScrollTimer();
        }
    };
    
    private final AccessibilityManager mAccessibilityManager;

    /**
     *  
     * @param context {@link Context}
     * @param attrs {@link AttributeSet}
     * @param defStyle {@link Integer} 
     */
    public CappedScrollGallery(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setDoLock(true);
        setUnselectedAlpha(UNSELECTED_ITEMS_ALPHA_DEFAULT);
        setAnimationDuration(ANIMATION_DURATION_DEFAULT);
        mAccessibilityManager = (AccessibilityManager) this.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);

        // The base class always holds the internal listener. The override below only stores the
        // external one, so selection tracking cannot be replaced.
        super.setOnItemSelectedListener(mOnItemSelectedListenerInternal);
    }

    /**
     * 
     * @param context {@link Context}
     */
    public CappedScrollGallery(final Context context) {
        this(context, null);
    }

    /**
     * 
     * @param context {@link Context}
     * @param attrs {@link AttributeSet}
     */
    public CappedScrollGallery(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Resume capped scroll gallery.
     */
    public void resume() {
        // Auto scroll stays off while accessibility is enabled. This is checked again on every
        // resume.
        if(mAccessibilityManager.isEnabled()) {
            mAutoScrollTimeoutMillis = NO_AUTO_SCROLL;
        } else {
            mAutoScrollTimeoutMillis = Config.getInstance().getHeroCarouselAutoScrollMillis();
        }
        enableAutoScrollTimer();
    }
    
    /**
     * Pause capped scroll gallery.
     */
    public void pause() {
        disableAutoScrollTimer();
    }
    
    /**
     * Finish capped scroll gallery.
     */
    public void finish() {
        disableAutoScrollTimer();
    }
    
    /**
     * Starting timer for auto scroll in capped Gallery, if auto scroll is enabled.
     */
    private void startAutoScrollTimer() {
        // Removing the pending callback first keeps at most one auto-scroll post queued, and
        // restarts the full timeout.
        removeCallbacks(mAutoScrollRunnable);
        // A timeout of 0 posts at once; NO_AUTO_SCROLL posts nothing.
        if (isAutoScrollEnabled && mAutoScrollTimeoutMillis >= 0) {
            postDelayed(mAutoScrollRunnable, mAutoScrollTimeoutMillis);
        }
    }
    
    /**
     * Stopping timer for auto scroll of capped scroll gallery.
     */
    private void stopAutoScrollTimer() {
        removeCallbacks(mAutoScrollRunnable);
    }
    
    /**
     * Disable auto scroll for capped scroll gallery.
     */
    private void disableAutoScrollTimer() {
        isAutoScrollEnabled = false;
        stopAutoScrollTimer();
    }
    
    /**
     * Enable auto scroll for capped scroll gallery.
     */
    private void enableAutoScrollTimer() {
        isAutoScrollEnabled = true;
        startAutoScrollTimer();
    }

    /**
     * This is a public method to set OnItemSelectedListener to CappedScroll gallery.
     * @param listener {@link AdapterView.OnItemSelectedListener}
     */
    @Override
    public void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        // Keep the unselected items opaque while scrolling
        setUnselectedAlpha(UNSELECTED_ITEMS_ALPHA_DEFAULT);
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        boolean handled = false;
        // Positive velocityX selects the item to the left. For example, 450 selects LEFT, -450
        // selects RIGHT, and 200 is not handled. super.onFling is never called.
        if (Math.abs(velocityX) > MIN_FLING_VELOCITY && !selectionAlreadyChanged()) {
            Direction direction = Direction.RIGHT;
            if (velocityX > 0) {
                direction = Direction.LEFT;
            }
            handled = animatedSelect(direction);
        }
        return handled;
    }
    
    private boolean selectionAlreadyChanged() {
    	return mSelectionAlreadyChanged;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final int action = event.getAction();
        // Up and cancel both restart the timer, so auto scroll waits a full timeout after the
        // finger lifts.
        if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
            setUnselectedAlpha(UNSELECTED_ITEMS_ALPHA_DEFAULT);
            enableAutoScrollTimer();
            DLog.devf("Touch event ended, enable auto scroll. %s", action);
        } else if (action == MotionEvent.ACTION_DOWN) {
            disableAutoScrollTimer();
            DLog.devf("Touch event started, disable auto scroll. %s", action);
        }
        
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(final MotionEvent e) {
    	// Reset on every new touch, so each gesture may fling once before a selection change.
    	mSelectionAlreadyChanged = false;
    	return super.onDown(e);
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean handled = false;
        // Every key press stops auto scroll and every key release restarts it. DPAD left and right
        // are consumed here and never reach super.
        disableAutoScrollTimer();
        DLog.dev("Key event started, disable auto scroll.");
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            Direction direction = Direction.RIGHT;
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                direction = Direction.LEFT;
            }
            animatedSelect(direction);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
    
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        setUnselectedAlpha(UNSELECTED_ITEMS_ALPHA_DEFAULT);
        enableAutoScrollTimer();
        DLog.dev("Key event ended, enable auto scroll.");
        return super.onKeyUp(keyCode, event);
    }
    

}
