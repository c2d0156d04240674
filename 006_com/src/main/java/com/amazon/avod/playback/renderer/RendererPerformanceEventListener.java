package com.amazon.avod.playback.renderer;

/**
 * Is told by a renderer when it detects that it performs poorly.
 */
public interface RendererPerformanceEventListener {
    /**
     * @param rendererPerformanceData the renderer's figures at the time
     */
    void onLowPerformanceReported(RendererPerformanceData rendererPerformanceData);
}
