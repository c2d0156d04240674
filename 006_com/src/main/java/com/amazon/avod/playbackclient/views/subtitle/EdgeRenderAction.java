package com.amazon.avod.playbackclient.views.subtitle;

import android.widget.TextView;

/**
 * Draws one kind of edge around subtitle text.
 */
interface EdgeRenderAction {
    /**
     * Applies the edge to the text view.
     */
    void renderEdge(TextView view);
}
