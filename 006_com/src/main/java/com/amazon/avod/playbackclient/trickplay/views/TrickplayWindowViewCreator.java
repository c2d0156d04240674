package com.amazon.avod.playbackclient.trickplay.views;

import android.widget.RelativeLayout;

import com.amazon.avod.playbackclient.R;
import com.amazon.avod.util.ViewUtils;
import com.google.common.annotations.VisibleForTesting;

/**
 * Looks up the Trickplay window view in the user controls layout.
 */
@VisibleForTesting
public class TrickplayWindowViewCreator {
    /**
     * Find the Trickplay window view, given a user control root view.
     *
     * @param userControlRootView A container view for all user controls.
     * @return The Trickplay window view instance.
     */
    public TrickplayWindow create(final RelativeLayout userControlRootView) {
        // The user controls layout must contain a TrickplayWindow with the id TrickplayWindow.
        return ViewUtils.findViewById(userControlRootView, R.id.TrickplayWindow, TrickplayWindow.class);
    }
}
