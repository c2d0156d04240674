package com.amazon.avod.playbackclient.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.amazon.avod.util.ProfiledLayoutInflater;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A Toast that lasts as long as requested.
 *
 * NOTE: To work, a Toast must be made by TimedToast.TimedToastBuilder.
 */
public class TimedToast extends Toast {
    
    /**
     * The countdown in startShowTimer covers only the part of a requested duration above this
     * value, and requests at or below it leave mDuration at this default.
     */
    private static int MIN_DURATION = 2000;
    /**
     * Time between re-shows while the countdown runs.
     */
    private static int COUNT_INTERVAL = 1*1000;
    
    private int mDuration = MIN_DURATION;
    private CountDownTimer mTimer = null;
    
    public TimedToast(Context context) {
        super(context);
    }

    /**
     * Sets the duration for this Toast in milliseconds.
     *  
     * NOTE: Durations not above the minimum duration are ignored.
     */
    @Override
    public void setDuration(int duration) {
        // Force override base class just in case the caller has ideas
        super.setDuration(0);
        
        // Strictly greater, so a request equal to MIN_DURATION is also ignored, which leaves the
        // same default in place.
        if (duration > MIN_DURATION) {
            this.mDuration = duration;
        }
    }
    
    @Override
    public void show() {
        super.show();
        
        // Re-shows from onTick and onFinish come back through here, and the null check keeps them
        // from starting a second countdown.
        if (this.mTimer == null) {
            startShowTimer();
        }
    }
    
    /**
     * Cancels the display of this Toast.
     */
    public void hide() {
        // The timer is cancelled before cancel() so no later tick can bring the toast back once it
        // is hidden.
        if (this.mTimer != null) {
            this.mTimer.cancel();
            this.mTimer = null;
        }
        
        cancel();
    }
    
    /**
     * Re-shows the toast every COUNT_INTERVAL ms for mDuration - MIN_DURATION ms, then once more
     * at the end. For example, a 5000 ms request counts down 3000 ms, re-showing about once a
     * second, and shows a last time at finish.
     */
    private void startShowTimer() {
        mTimer = new CountDownTimer(mDuration - MIN_DURATION, COUNT_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                TimedToast.this.show();
            }
            
            @Override
            public void onFinish() {
                // show() runs while mTimer is still set, so it does not start a new countdown.
                // Clearing the field first would restart the cycle.
                TimedToast.this.show();
                TimedToast.this.mTimer = null;
            }
        }.start();
    }
    
    public static class TimedToastBuilder {
        
        private int mDuration = MIN_DURATION;
        
        private int mGravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
        private int mXOffset = 0;
        private int mYOffset = 0;
        
        private final Context mContext;
        private final View mLayout;
        private TimedToast mToast;
        
        /**
         * Private, so instances come only from the createTimedToast factories. A null context or
         * layout throws NullPointerException.
         */
        private TimedToastBuilder(Context context, View toastLayout) {
            mContext = Preconditions.checkNotNull(context);
            mLayout = Preconditions.checkNotNull(toastLayout);
        }
        
        /**
         * @param context The context to be used for inflating the layout
         * @param layoutResId The XML layout for the contents of the toast
         */
        public static @Nonnull TimedToastBuilder createTimedToast(@Nonnull Context context, int layoutResId) {
            // Inflated with no parent, so layout parameters on the XML root element are not
            // applied.
            View layout = ProfiledLayoutInflater.from(context).inflate(layoutResId, null);
            return new TimedToastBuilder(context, layout);
        }
        
        /**
         * @param context The context to be used for inflating
         * @param layout The layout for the contents of the toast
         */
        public static @Nonnull TimedToastBuilder createTimedToast(@Nonnull Context context, @Nonnull View layout) {
            return new TimedToastBuilder(context, layout);
        }
        
        /**
         * Sets the duration for this Toast in milliseconds.
         *  
         * NOTE: Durations not above the minimum duration are ignored by the built Toast.
         */
        public @Nonnull TimedToastBuilder setDuration(int duration) {
            // Negative durations throw IllegalStateException. Values up to MIN_DURATION pass here
            // but are dropped by the built toast.
            Preconditions.checkState(duration >= 0);
            this.mDuration = duration;
            return this;
        }

        /**
         * Sets the gravity of the toast
         * 
         * @see Gravity
         */
        public @Nonnull TimedToastBuilder setGravity(int gravity) {
            // Like the offset setters below, negative values throw IllegalStateException rather
            // than IllegalArgumentException.
            Preconditions.checkState(gravity >= 0);
            this.mGravity = gravity;
            return this;
        }
        
        /**
         * Sets the x offset from the gravity (note this will not work w/o it)
         */
        public @Nonnull TimedToastBuilder setXOffset(int xOffset) {
            Preconditions.checkState(xOffset >= 0);
            this.mXOffset = xOffset;
            return this;
        }

        /**
         * Sets the y offset from the gravity (note this will not work w/o it)
         */
        public @Nonnull TimedToastBuilder setYOffset(int yOffset) {
            Preconditions.checkState(yOffset >= 0);
            this.mYOffset = yOffset;
            return this;
        }
        
        /**
         * Builds and configures the toast
         */
        public @Nonnull TimedToast build() {
            // Each call builds a new toast around the same layout view, and mToast keeps only the
            // latest one.
            mToast = new TimedToast(this.mContext);
            mToast.setView(this.mLayout);
            mToast.setDuration(this.mDuration);
            mToast.setGravity(this.mGravity, this.mXOffset, this.mYOffset);
            return this.mToast;
        }
    }
}
