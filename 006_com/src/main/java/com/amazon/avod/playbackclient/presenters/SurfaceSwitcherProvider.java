package com.amazon.avod.playbackclient.presenters;

import javax.annotation.Nullable;

/**
 * Provides access to a {@link SurfaceSwitcher}.
 */
public interface SurfaceSwitcherProvider {

    /**
     * Returns the SurfaceSwitcher, if any.
     *
     * @return The SurfaceSwitcher, or {@code null} if there is none.
     */
    @Nullable
    SurfaceSwitcher getSurfaceSwitcher();
}
