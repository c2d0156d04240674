package com.amazon.avod.playback.renderer;

import javax.annotation.Nonnull;

/**
 * The performance figures a renderer keeps while it plays: counts of frames decoded, rendered and
 * dropped (by the source, the codec or the renderer), counts of late frames, timings and CPU load,
 * for the last statistics interval and in total. {@link RendererPerformanceData} gives an
 * unchanging copy of them.
 */
public class MutableRendererPerformanceData {
    protected int mLastTime;
    protected int mSourceDropNum;
    protected int mCodecDropNum;
    protected int mRenderDropNum;
    protected int mDecodedNum;
    protected int mRenderNum;
    protected int mSourceTimeNum;
    protected int mCodecTimeNum;
    protected int mRenderTimeNum;
    protected int mJitterNum;
    protected int mCodecErrorsNum;
    protected int mCpuLoad;
    protected int mFrequency;
    protected int mMaxFrequency;
    protected int mWorstDecodeTime;
    protected int mWorstRenderTime;
    protected int mAverageDecodeTime;
    protected int mAverageRenderTime;
    protected int mTotalCPULoad;
    protected int mTotalCodecDropNum;
    protected int mTotalDecodedNum;
    protected int mTotalPlaybackDuration;
    protected int mTotalRenderNum;
    protected int mTotalRenderDropNum;
    protected int mTotalSourceDropNum;
    protected boolean mIsLowPerformanceDetected;

    public MutableRendererPerformanceData() {
    }

    /**
     * Copies the figures of another instance.
     */
    public MutableRendererPerformanceData(@Nonnull final MutableRendererPerformanceData other) {
        synchronized (other) {
            mLastTime = other.mLastTime;
            mSourceDropNum = other.mSourceDropNum;
            mCodecDropNum = other.mCodecDropNum;
            mRenderDropNum = other.mRenderDropNum;
            mDecodedNum = other.mDecodedNum;
            mRenderNum = other.mRenderNum;
            mSourceTimeNum = other.mSourceTimeNum;
            mCodecTimeNum = other.mCodecTimeNum;
            mRenderTimeNum = other.mRenderTimeNum;
            mJitterNum = other.mJitterNum;
            mCodecErrorsNum = other.mCodecErrorsNum;
            mCpuLoad = other.mCpuLoad;
            mFrequency = other.mFrequency;
            mMaxFrequency = other.mMaxFrequency;
            mWorstDecodeTime = other.mWorstDecodeTime;
            mWorstRenderTime = other.mWorstRenderTime;
            mAverageDecodeTime = other.mAverageDecodeTime;
            mAverageRenderTime = other.mAverageRenderTime;
            mTotalCPULoad = other.mTotalCPULoad;
            mTotalCodecDropNum = other.mTotalCodecDropNum;
            mTotalDecodedNum = other.mTotalDecodedNum;
            mTotalPlaybackDuration = other.mTotalPlaybackDuration;
            mTotalRenderNum = other.mTotalRenderNum;
            mTotalRenderDropNum = other.mTotalRenderDropNum;
            mTotalSourceDropNum = other.mTotalSourceDropNum;
            mIsLowPerformanceDetected = other.mIsLowPerformanceDetected;
        }
    }

    /** @return the time, in milliseconds of playback, the figures were last updated at */
    public int getLastTime() {
        return mLastTime;
    }

    public int getSourceDropNum() {
        return mSourceDropNum;
    }

    public int getCodecDropNum() {
        return mCodecDropNum;
    }

    public int getRenderDropNum() {
        return mRenderDropNum;
    }

    public int getDecodedNum() {
        return mDecodedNum;
    }

    public int getRenderNum() {
        return mRenderNum;
    }

    public int getSourceTimeNum() {
        return mSourceTimeNum;
    }

    public int getCodecTimeNum() {
        return mCodecTimeNum;
    }

    public int getRenderTimeNum() {
        return mRenderTimeNum;
    }

    public int getJitterNum() {
        return mJitterNum;
    }

    public int getCodecErrorsNum() {
        return mCodecErrorsNum;
    }

    public int getCpuLoad() {
        return mCpuLoad;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public int getMaxFrequency() {
        return mMaxFrequency;
    }

    public int getWorstDecodeTime() {
        return mWorstDecodeTime;
    }

    public int getWorstRenderTime() {
        return mWorstRenderTime;
    }

    public int getAverageDecodeTime() {
        return mAverageDecodeTime;
    }

    public int getAverageRenderTime() {
        return mAverageRenderTime;
    }

    public int getTotalCPULoad() {
        return mTotalCPULoad;
    }

    public int getTotalCodecDropNum() {
        return mTotalCodecDropNum;
    }

    public int getTotalDecodedNum() {
        return mTotalDecodedNum;
    }

    /** @return the total time played, in milliseconds */
    public int getTotalPlaybackDuration() {
        return mTotalPlaybackDuration;
    }

    public int getTotalRenderNum() {
        return mTotalRenderNum;
    }

    public int getTotalRenderDropNum() {
        return mTotalRenderDropNum;
    }

    public int getTotalSourceDropNum() {
        return mTotalSourceDropNum;
    }

    public boolean isLowPerformanceDetected() {
        return mIsLowPerformanceDetected;
    }
}
