// Stands in for another device on the network (a streaming stick that plays titles sent from this app), which
// cannot be had here: its player plays by advancing time.
package stubs.device;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player of the stand-in device. It plays by advancing a position with the clock: a start or a seek
 * buffers first and then plays, pause holds the position, stop ends the title, and the end of the title
 * stops it. Every change, and every {@link #getReportIntervalMillis()} while playing, is reported to the
 * {@link Listener} as a status event in the wire form the app parses (name, asin, timeCode and
 * videoDuration in milliseconds, sequenceNumber, bufferType for buffering).
 */
public final class StandInPlayer {
    /** The states the device reports, by their wire names. */
    public enum State {
        IDLE("idle"), BUFFERING("buffering"), PLAYING("playing"), PAUSED("paused"), STOPPED("stopped");

        private final String mWireName;

        State(final String wireName) {
            mWireName = wireName;
        }

        public String getWireName() {
            return mWireName;
        }
    }

    /** Buffer types as the wire carries them. */
    static final int BUFFER_INITIAL_LOADING = 0;
    static final int BUFFER_SEEK = 1;

    private static final long BUFFERING_MILLIS = 300L;
    private static final long REPORT_INTERVAL_MILLIS = 1000L;
    private static final int VIDEO_WIDTH = 1920;
    private static final int VIDEO_HEIGHT = 1080;

    /** Hears every status the player reports. */
    public interface Listener {
        void onStatus(JSONObject status);
    }

    /** Gives the running time of a title in milliseconds, 0 when unknown. */
    public interface DurationSource {
        long getDurationMillis(String asin);
    }

    private final Listener mListener;
    private final DurationSource mDurationSource;
    private final AtomicLong mSequenceNumber = new AtomicLong(0);
    private final ScheduledExecutorService mClock = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable runnable) {
            final Thread thread = new Thread(runnable, "StandInPlayer");
            thread.setDaemon(true);
            return thread;
        }
    });

    private State mState = State.IDLE;
    private String mAsin;
    private long mDurationMillis;
    private long mPositionMillis;
    private long mPlayingSinceMillis;
    private int mBufferType;
    private ScheduledFuture<?> mPending;
    private ScheduledFuture<?> mReporting;
    private JSONObject mLastStatus;

    public StandInPlayer(final Listener listener, final DurationSource durationSource) {
        mListener = listener;
        mDurationSource = durationSource;
        mLastStatus = idleStatus();
    }

    public long getReportIntervalMillis() {
        return REPORT_INTERVAL_MILLIS;
    }

    /** Loads the title and plays it from the position, after buffering. */
    public synchronized void start(final String asin, final long positionMillis) {
        mAsin = asin;
        final long duration = mDurationSource.getDurationMillis(asin);
        mDurationMillis = duration > 0 ? duration : Math.max(positionMillis, 0);
        mPositionMillis = clamp(positionMillis);
        buffer(BUFFER_INITIAL_LOADING);
    }

    /** Resumes a paused title. */
    public synchronized void play() {
        if (mState == State.PAUSED) {
            beginPlaying();
        }
    }

    /** Holds the position. */
    public synchronized void pause() {
        if (mState == State.PLAYING || mState == State.BUFFERING) {
            mPositionMillis = currentPosition();
            cancelTimers();
            report(State.PAUSED);
        }
    }

    /** Moves to the position and plays from there, after buffering. */
    public synchronized void seek(final long positionMillis) {
        if (mAsin != null && mState != State.IDLE) {
            mPositionMillis = clamp(positionMillis);
            buffer(BUFFER_SEEK);
        }
    }

    /** Ends the title at the position it has reached. */
    public synchronized void stop() {
        if (mAsin != null && mState != State.IDLE && mState != State.STOPPED) {
            mPositionMillis = currentPosition();
            cancelTimers();
            report(State.STOPPED);
        }
    }

    public synchronized State getState() {
        return mState;
    }

    public synchronized String getAsin() {
        return mAsin;
    }

    /** @return the position the player has reached now, in milliseconds */
    public synchronized long getPositionMillis() {
        return currentPosition();
    }

    /** @return the status as it stands now (a playing status carries the position reached) */
    public synchronized JSONObject getStatus() {
        if (mState == State.PLAYING) {
            return status(State.PLAYING);
        }
        return mLastStatus;
    }

    public long getLastSequenceNumber() {
        return mSequenceNumber.get();
    }

    public synchronized void shutdown() {
        cancelTimers();
        mClock.shutdownNow();
    }

    private void buffer(final int bufferType) {
        cancelTimers();
        mBufferType = bufferType;
        report(State.BUFFERING);
        mPending = mClock.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (StandInPlayer.this) {
                    if (mState == State.BUFFERING) {
                        beginPlaying();
                    }
                }
            }
        }, BUFFERING_MILLIS, TimeUnit.MILLISECONDS);
    }

    private void beginPlaying() {
        cancelTimers();
        mPlayingSinceMillis = System.currentTimeMillis();
        report(State.PLAYING);
        mReporting = mClock.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                synchronized (StandInPlayer.this) {
                    if (mState != State.PLAYING) {
                        return;
                    }
                    if (currentPosition() >= mDurationMillis) {
                        mPositionMillis = mDurationMillis;
                        cancelTimers();
                        report(State.STOPPED);
                    } else {
                        report(State.PLAYING);
                    }
                }
            }
        }, REPORT_INTERVAL_MILLIS, REPORT_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
    }

    private void cancelTimers() {
        if (mPending != null) {
            mPending.cancel(false);
            mPending = null;
        }
        if (mReporting != null) {
            mReporting.cancel(false);
            mReporting = null;
        }
    }

    private long currentPosition() {
        if (mState != State.PLAYING) {
            return mPositionMillis;
        }
        return Math.min(mDurationMillis, mPositionMillis + System.currentTimeMillis() - mPlayingSinceMillis);
    }

    private long clamp(final long positionMillis) {
        return Math.max(0, Math.min(positionMillis, mDurationMillis));
    }

    private void report(final State state) {
        if (state == State.PLAYING && mState == State.PLAYING) {
            // A periodic report: the position moves on, the clock restarts from it.
            mPositionMillis = currentPosition();
            mPlayingSinceMillis = System.currentTimeMillis();
        }
        mState = state;
        mLastStatus = status(state);
        mListener.onStatus(mLastStatus);
    }

    private JSONObject status(final State state) {
        try {
            final JSONObject status = new JSONObject();
            status.put("name", state.getWireName());
            status.put("asin", mAsin);
            status.put("timeCode", (int) currentPosition());
            status.put("videoDuration", (int) mDurationMillis);
            status.put("isClosedCaptioningEnabled", false);
            status.put("isSurroundSound", false);
            final JSONObject resolution = new JSONObject().put("videoWidth", VIDEO_WIDTH).put("videoHeight", VIDEO_HEIGHT);
            status.put("currentResolution", resolution);
            status.put("availableResolutions", new JSONArray().put(resolution));
            status.put("subtitleLanguage", "");
            status.put("subEventList", new JSONArray());
            if (state == State.BUFFERING) {
                status.put("bufferType", mBufferType);
            }
            status.put("sequenceNumber", mSequenceNumber.incrementAndGet());
            return status;
        } catch (final JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject idleStatus() {
        try {
            return new JSONObject().put("name", State.IDLE.getWireName()).put("sequenceNumber", mSequenceNumber.incrementAndGet());
        } catch (final JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
