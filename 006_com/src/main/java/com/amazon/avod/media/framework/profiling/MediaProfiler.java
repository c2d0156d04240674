package com.amazon.avod.media.framework.profiling;

import javax.annotation.Nonnull;

/**
 * Times named stages of the media framework, such as downloading or parsing a manifest. Each
 * {@link #start(String)} is paired with a {@link #stop(String)} of the same name.
 */
public interface MediaProfiler {
    /**
     * Starts timing the stage of the given name.
     *
     * @param name The stage name.
     */
    void start(@Nonnull String name);

    /**
     * Stops timing the stage of the given name and records how long it took.
     *
     * @param name The stage name, as passed to {@link #start(String)}.
     */
    void stop(@Nonnull String name);
}
