package com.amazon.avod.playbackclient.fadeout;

import com.amazon.avod.playbackclient.fadeout.impl.NoopFadeoutContext;
import com.amazon.avod.playbackclient.fadeout.impl.UserControlsFadeoutContext;
import com.amazon.avod.playbackclient.fadeout.impl.UserControlsFaderController;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;

import javax.annotation.Nonnull;

/**
 * Factory for generating {@link FadeoutContext}s.
 */
public class FadeoutContextFactory {
    /**
     * One shared instance serves every caller that needs no fadeout handling.
     */
    public static final FadeoutContext NOOP_CONTEXT = new NoopFadeoutContext();

    private FadeoutContextFactory() { }

    /**
     * Each call builds a fresh controller and context. Fadeout does nothing until initialize is
     * called on the returned context.
     */
    public static @Nonnull UserControlsFadeoutContext createForPresenter(@Nonnull UserControlsPresenter userControlsPresenter) {
        // Create new fader controller to manage attaching to and detaching from the UserControlsPresenter
        final UserControlsFaderController faderController = new UserControlsFaderController(userControlsPresenter);

        // Finally create context to manage initializing and resetting the controller
        return new UserControlsFadeoutContext(faderController);
    }
}
