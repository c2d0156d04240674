package com.amazon.avod.playbackclient;

import android.app.Activity;
import android.content.Intent;

import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An overall result of a {@link PlaybackActivity}.
 */
public class PlaybackResult {
    /**
     * All fields are final; an instance never changes after construction.
     */
    private final int mResultCode;
    private final String mRefMarker;
    private final String mPlayedAsin;

    /**
     * @param resultCode The result code provided to the {@link PlaybackActivity} parent.
     * @param intentData The {@link Intent} data from an activity result.
     * @return A new {@link PlaybackResult} if valid, null otherwise.
     */
    @Nullable
    public static PlaybackResult parse(final int resultCode, @Nullable final Intent intentData) {
        // Stays null when there is no intent, or when the intent lacks the ref marker extra.
        PlaybackResult result = null;

        if (intentData != null) {
            final String refMarker = intentData.getStringExtra(PlaybackResult.IntentExtras.REF_MARKER);
            final String playedAsin = intentData.getStringExtra(PlaybackResult.IntentExtras.PLAYED_ASIN);

            // The ref marker alone decides whether a result exists; a missing played ASIN still
            // yields a result with a null ASIN.
            if (refMarker != null) {
                result = new PlaybackResult(resultCode, refMarker, playedAsin);
            }
        }
        return result;
    }

    /**
     * @param resultCode The result code provided to the {@link PlaybackActivity} parent.
     * @param refMarker The ref marker of the content that was played.
     * @param playedAsin The ASIN of the content that was played.
     * @return A new {@link ResultBuilder} to build the result to pass it back to the parent.
     */
    @Nonnull
    public static PlaybackResult.ResultBuilder newResult(final int resultCode, @Nonnull final String refMarker, @Nullable final String playedAsin) {
        return new ResultBuilder(resultCode, refMarker, playedAsin);
    }

    /**
     * @param resultCode The result code provided to the {@link PlaybackActivity} parent.
     * @param refMarker The ref marker of the content that was played.
     * @param playedAsin The ASIN of the content that was played.
     */
    private PlaybackResult(final int resultCode, @Nonnull final String refMarker, @Nullable final String playedAsin) {
        mResultCode = resultCode;
        // Throws NullPointerException on a null ref marker; the played ASIN may be null.
        mRefMarker = Preconditions.checkNotNull(refMarker, "null refMarker");
        mPlayedAsin = playedAsin;
    }

    /**
     * @return The result code to be passed to the {@link PlaybackActivity} parent.
     */
    public int getResultCode() {
        return mResultCode;
    }

    /**
     * @return The ref marker of the content that was played.
     */
    @Nonnull
    public String getRefMarker() {
        return mRefMarker;
    }

    /**
     * @return The ASIN of the content that was played.
     */
    @Nullable
    public String getPlayedAsin() {
        return mPlayedAsin;
    }

    @Override
    public String toString() {
        // Produces, e.g., "result{resultCode=-1, refMarker=abc, playedAsin=null}".
        return MoreObjects.toStringHelper("result")
                .add("resultCode", mResultCode)
                .add("refMarker", mRefMarker)
                .add("playedAsin", mPlayedAsin)
                .toString();
    }

    /**
     * Builder pattern to generate the {@link PlaybackResult} and pass back to the {@link PlaybackActivity} parent.
     */
    public static class ResultBuilder {

        /**
         * Carries the same three values that applyResult writes and parse later reads back.
         */
        private final int mResultCode;
        private final String mRefMarker;
        private final String mPlayedAsin;

        /**
         * @param resultCode The result code to pass to the parent.
         * @param refMarker The ref marker of the content.
         * @param playedAsin The ASIN of the content played.
         */
        ResultBuilder(final int resultCode, @Nonnull final String refMarker, @Nullable final String playedAsin) {
            // Package-private; callers obtain builders through newResult.
            mResultCode = resultCode;
            mRefMarker = Preconditions.checkNotNull(refMarker, "null refMarker");
            mPlayedAsin = playedAsin;
        }

        @Override
        public String toString() {
            // Allow tracing before applying the result
            return MoreObjects.toStringHelper("result")
                    .add("resultCode", mResultCode)
                    .add("refMarker", mRefMarker)
                    .add("playedAsin", mPlayedAsin)
                    .toString();
        }

        /**
         * Apply the result to the {@link Activity} instance as the expected result.
         * Does not finish the activity. For that, use {@link #applyAndFinish(Activity)}.
         *
         * @param activity The activity to apply the result to.
         */
        public void applyTo(@Nonnull final Activity activity) {
            // Once the activity is finishing, the result is neither logged nor applied.
            if (!activity.isFinishing()) {
                DLog.logf("Applying [%s].", this);
                applyResult(activity);
            }
        }

        /**
         * Apply the result to the {@link Activity} instance as the expected result and finish it.
         *
         * @param activity The activity to finish with the applied result.
         */
        public void applyAndFinish(@Nonnull final Activity activity) {
            // setResult runs before finish so the parent receives this result. A second call on a
            // finishing activity does nothing.
            if (!activity.isFinishing()) {
                DLog.logf("Applying [%s].", this);
                applyResult(activity);
                activity.finish();
            }
        }

        /**
         * Create the full expected result intent and set it on the parent {@link Activity}.
         *
         * @param activity The activity to apply the result to.
         */
        private void applyResult(@Nonnull final Activity activity) {
            // The extra keys must match the ones parse reads. Renaming either side breaks the
            // round trip, and parse then returns null.
            final Intent result = new Intent();
            result.putExtra(PlaybackResult.IntentExtras.REF_MARKER, mRefMarker);
            result.putExtra(PlaybackResult.IntentExtras.PLAYED_ASIN, mPlayedAsin);
            activity.setResult(mResultCode, result);
        }
    }

    /**
     * Extra names for the result {@link android.content.Intent}. Shouldn't be used from outside {@link PlaybackResult}.
     */
    @VisibleForTesting
    /* package */static class IntentExtras {
        /**  Extra name for the REF_MARKER. */
        public static final String REF_MARKER = "refMarker";

        /**  Extra name for the PLAYED_ASIN. */
        public static final String PLAYED_ASIN = "playedAsin";
    }
}
