package com.amazon.avod.playbackclient.buffering;

import android.os.CountDownTimer;

import com.amazon.avod.threading.ThreadUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * This class is responsible for notify the listener after a count down timer is triggered.
 * Users can use a customized timeout value to notify the listener after the timer elapsed.
 *
 */
@NotThreadSafe
public class CountDownNotifier {
    private final CountDownTimer mCountDownTimer;
    private final long mCountDownTimeInMillis;
    private final CountDownNotification mCountDownNotification;
    private  boolean mCountDownTimerRunning;

    /**
     * This interface serves as a listener callback to notify upon the elapsed of the count down timer.
     */
    public interface CountDownNotification {
        /**
         * This method notifies a callback after the count down interval.
         */
        void notifyListener();
    }

    /**
     * This is a notifier class for the count down timer.
     * User can specify the timeout value for notifying the listener.
     *
     * @param countDownTimeInMillis
     * Amount of time in milliseconds to notify the listener. <br>
     * users must ensure that countDownTimeInMillis is nonnegative.
     * @param countDownNotification
     * The countDownNotification to be notified after countDownTimeInMillis expires. It must not be null.
     */
    public CountDownNotifier(final long countDownTimeInMillis, @Nonnull final CountDownNotification countDownNotification) {
        // Timer and running flag are touched only on the UI thread; every public method checks
        // this.
        ThreadUtils.throwIfNotOnUIThread();

        // Zero is accepted.
        Preconditions.checkArgument(countDownTimeInMillis >= 0, String.format("CountDownTimeInMillis: %s must be positive", countDownTimeInMillis));

        mCountDownTimeInMillis = countDownTimeInMillis;
        mCountDownNotification = Preconditions.checkNotNull(countDownNotification,"CountDownNotification cannot be null");

        // Interval equals the total time, so ticks carry nothing and only onFinish matters.
        mCountDownTimer = new CountDownTimer(mCountDownTimeInMillis, mCountDownTimeInMillis) {
            @Override
            public void onTick(final long millisUntilFinished) {
                //Intentionally empty
            }

            @Override
            public void onFinish() {
                mCountDownNotification.notifyListener();
                // The flag is cleared after the listener returns. A listener that restarts the
                // timer from notifyListener therefore ends with the flag false while the timer
                // runs.
                mCountDownTimerRunning = false;
            }
        };

        mCountDownTimerRunning = false;
    }

    @VisibleForTesting
    boolean isCountDownTimerRunning() {
        return mCountDownTimerRunning;
    }

    /**
     * Starts the count down timer, restarting it if it is already running.
     */
    public void startCountdownTimer() {
        ThreadUtils.throwIfNotOnUIThread();

        // Cancelling first makes a restart begin a fresh full countdown.
        if (mCountDownTimerRunning) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer.start();
        mCountDownTimerRunning = true;
    }

    /**
     * Cancels the count down timer.
     */
    public void cancelCountdownTimer() {
        ThreadUtils.throwIfNotOnUIThread();

        // Cancelling a timer that is not running does nothing.
        if (mCountDownTimerRunning) {
            mCountDownTimer.cancel();
            mCountDownTimerRunning = false;
        }
    }
}
