package com.amazon.avod.playback.renderer;

import javax.annotation.concurrent.Immutable;

/**
 * This class contains performance data for a video renderer.
 */
@Immutable
public class RendererPerformanceData {
    /**
     * A negative value marks the frame rate or dropped count as unset. The getters then derive it
     * from mPerformanceData. Any negative value passed to a public constructor is treated the same
     * way.
     */
    private static final int UNDEFINED = -1;
    private final double mFramesPerSecond;
    private final int mTotalDroppedFrames;
    /**
     * Every constructor builds a new MutableRendererPerformanceData. The getters only read from
     * it.
     */
    private final MutableRendererPerformanceData mPerformanceData;

    /**
     * Constructor with zero frames per second and zero dropped frames.
     */
    public RendererPerformanceData() {
        // Both values are explicit zeros, so neither getter falls back to mPerformanceData.
        this(0, 0, new MutableRendererPerformanceData());
    }

    /**
     * Constructor for the object with the given average frames per second.
     *
     * @param framesPerSecond Average frames per second.
     */
    public RendererPerformanceData(final double framesPerSecond) {
        // The dropped count is fixed at 0 rather than read from mPerformanceData.
        this(framesPerSecond, 0, new MutableRendererPerformanceData());
    }

    /**
     * Constructor for the object with the given average frames per second and total dropped frames count.
     *
     * @param framesPerSecond Average frames per second.
     * @param droppedFramesCount Total number of dropped frames.
     */
    public RendererPerformanceData(final double framesPerSecond, final int droppedFramesCount) {
        this(framesPerSecond, droppedFramesCount, new MutableRendererPerformanceData());
    }

    /**
     * Constructor for the object from a copy of the given mutable performance data.
     *
     * @param performanceData Mutable performance data.
     */
    public RendererPerformanceData(final MutableRendererPerformanceData performanceData) {
        // Both values are left UNDEFINED, so the frame rate and the total dropped count are
        // derived from the given data.
        this(UNDEFINED, UNDEFINED, new MutableRendererPerformanceData(performanceData));
    }

    /**
     * Private constructor for the object.
     *
     * @param framesPerSecond Average frames per second.
     * @param droppedFramesCount Total number of dropped frames.
     * @param performanceData Mutable performance data.
     */
    private RendererPerformanceData(final double framesPerSecond,
            final int droppedFramesCount,
            final MutableRendererPerformanceData performanceData) {
        mFramesPerSecond = framesPerSecond;
        mTotalDroppedFrames = droppedFramesCount;
        mPerformanceData = performanceData;
    }

    /**
     * Returns the average frames per second. If the value was not explicitly set, it is calculated
     * from the total rendered frames and the total playback duration.
     *
     * @return Average frames per second.
     */
    public double getAverageFramesPerSecond() {
        double value = 0;
        // An explicit value of 0 or more wins, including 0 itself.
        if (mFramesPerSecond >= 0) {
            value = mFramesPerSecond;
        } else if (mPerformanceData.getTotalPlaybackDuration() != 0) {
            // The duration is in milliseconds and is converted to seconds. For example, 300 frames
            // over 12000 ms gives 300 / 12.0 = 25.0 fps.
            value = mPerformanceData.getTotalRenderNum() / (mPerformanceData.getTotalPlaybackDuration() / 1000.0);
        }
        return value;
    }

    /**
     * Returns the total number of dropped frames. If the value was not explicitly set, it is taken from the mutable performance data.
     *
     * @return Total number of dropped frames.
     */
    public int getTotalRenderDropNum() {
        // Same rule as the frame rate: a non-negative explicit count wins, otherwise the total
        // comes from mPerformanceData.
        return (mTotalDroppedFrames >= 0) ? mTotalDroppedFrames : mPerformanceData.getTotalRenderDropNum();
    }

    /**
     * Returns the timestamp of the last frame.
     *
     * @return Timestamp of the last frame.
     */
    public int getLastTime() {
        // This getter and those below always read from mPerformanceData, whichever constructor was
        // used.
        return mPerformanceData.getLastTime();
    }

    /**
     * Returns the number of frames dropped in the source.
     *
     * @return Number of frames dropped in the source.
     */
    public int getSourceDropNum() {
        return mPerformanceData.getSourceDropNum();
    }

    /**
     * Returns the number of frames dropped in the codec.
     *
     * @return Number of frames dropped in the codec.
     */
    public int getCodecDropNum() {
        return mPerformanceData.getCodecDropNum();
    }

    /**
     * Returns the number of frames dropped in the renderer.
     *
     * @return Number of frames dropped in the renderer.
     */
    public int getRenderDropNum() {
        return mPerformanceData.getRenderDropNum();
    }

    /**
     * Returns the number of decoded frames.
     *
     * @return Number of frames which were decoded.
     */
    public int getDecodedNum() {
        return mPerformanceData.getDecodedNum();
    }

    /**
     * Returns the number of frames actually rendered.
     *
     * @return Number of frames actually rendered.
     */
    public int getRenderNum() {
        return mPerformanceData.getRenderNum();
    }

    /**
     * Returns the source's timestamp difference with the last frame.
     *
     * @return Source's timestamp difference with the last frame.
     */
    public int getSourceTimeNum() {
        return mPerformanceData.getSourceTimeNum();
    }

    /**
     * Returns the codec's timestamp difference with the last frame.
     *
     * @return Codec's timestamp difference with the last frame.
     */
    public int getCodecTimeNum() {
        return mPerformanceData.getCodecTimeNum();
    }

    /**
     * Returns the renderer's timestamp difference with the last frame.
     *
     * @return Renderer's timestamp difference with the last frame.
     */
    public int getRenderTimeNum() {
        return mPerformanceData.getRenderTimeNum();
    }

    public int getJitterNum() {
        return mPerformanceData.getJitterNum();
    }

    public int getCodecErrorsNum() {
        return mPerformanceData.getCodecErrorsNum();
    }

    public int getCpuLoad() {
        return mPerformanceData.getCpuLoad();
    }

    public int getFrequency() {
        return mPerformanceData.getFrequency();
    }

    public int getMaxFrequency() {
        return mPerformanceData.getMaxFrequency();
    }

    public int getWorstDecodeTime() {
        return mPerformanceData.getWorstDecodeTime();
    }

    public int getWorstRenderTime() {
        return mPerformanceData.getWorstRenderTime();
    }

    public int getAverageDecodeTime() {
        return mPerformanceData.getAverageDecodeTime();
    }

    public int getAverageRenderTime() {
        return mPerformanceData.getAverageRenderTime();
    }

    public int getTotalCPULoad() {
        return mPerformanceData.getTotalCPULoad();
    }

    public int getTotalPlaybackDuration() {
        return mPerformanceData.getTotalPlaybackDuration();
    }

    public int getTotalSourceDropNum() {
        return mPerformanceData.getTotalSourceDropNum();
    }

    public int getTotalCodecDropNum() {
        return mPerformanceData.getTotalCodecDropNum();
    }

    public int getTotalDecodedNum() {
        return mPerformanceData.getTotalDecodedNum();
    }

    public int getTotalRenderNum() {
        return mPerformanceData.getTotalRenderNum();
    }

    public boolean IsLowPerformanceDetected() {
        return mPerformanceData.isLowPerformanceDetected();
    }
}
