package com.amazon.avod.playbackclient.views.subtitle;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Switching the subtitle edge to none takes away the edge shown before. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EdgeRendererTest {
    @Test
    public void noneAfterRaisedLeavesTheLayoutsShadow() {
        final TextView view = new TextView(RuntimeEnvironment.getApplication());
        final EdgeRenderer renderer = new EdgeRenderer();

        renderer.applyEdge(view, EdgeRenderer.EdgeType.RAISED);
        renderer.applyEdge(view, EdgeRenderer.EdgeType.NONE);

        assertEquals(0f, view.getShadowDx(), 0f);
        assertEquals(0f, view.getShadowDy(), 0f);
        assertEquals(2f, view.getShadowRadius(), 0f);
        assertEquals(Color.BLACK, view.getShadowColor());
    }
}
