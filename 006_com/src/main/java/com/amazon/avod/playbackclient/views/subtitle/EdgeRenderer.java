package com.amazon.avod.playbackclient.views.subtitle;

import android.graphics.Color;
import android.widget.TextView;

import com.amazon.avod.util.EnumUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/**
 * Class that is used to render edges for the subtitle styling.
 */
class EdgeRenderer {

    /**
     * Every EdgeType needs an entry here, because applyEdge calls the looked-up action without a
     * null check.
     */
    private static final ImmutableMap<EdgeType, EdgeRenderAction> EDGE_TO_ACTION_MAP =
            EnumUtils.checkFullMapping(EdgeType.class, ImmutableMap.<EdgeType, EdgeRenderAction>builder()
                    .put(EdgeType.NONE, new NoEdgeRenderAction())
                    .put(EdgeType.RAISED, new RaisedEdgeRenderAction())
                    .put(EdgeType.DEPRESSED, new DepressedEdgeRenderAction())
                    .put(EdgeType.UNIFORM, new UniformEdgeRenderAction())
                    .put(EdgeType.LEFT_DROP_SHADOW, new LeftDropShadowRenderAction())
                    .put(EdgeType.RIGHT_DROP_SHADOW, new RightDropShadowRenderAction())
                    .build());

    /**
     * An enum defining how to render subtitle text.
     */
    public static enum EdgeType {
        NONE,
        RAISED,
        DEPRESSED,
        UNIFORM,
        LEFT_DROP_SHADOW,
        RIGHT_DROP_SHADOW
    }

    /**
     * Apply an edge to a {@link TextView} using the provided edge rendering mechanism.
     * @param view The textView to apply the edge type to.
     * @param edgeType The edge type to apply.
     */
    public void applyEdge(@Nonnull final TextView view, @Nonnull final EdgeType edgeType) {
        Preconditions.checkNotNull(view);
        Preconditions.checkNotNull(edgeType);

        // Null for an EdgeType with no entry in the map.
        final EdgeRenderAction action = EDGE_TO_ACTION_MAP.get(edgeType);
        action.renderEdge(view);
    }

    /**
     * Restores the subtitle layout's own shadow, so switching to NONE removes a previous edge.
     */
    private static class NoEdgeRenderAction implements EdgeRenderAction {
        /**
         * The SubtitleView shadow in activity_playback.xml: black, 2 px blur, no offset.
         */
        private static final float SHADOW_RADIUS = 2f;

        @Override
        public void renderEdge(final TextView view) {
            view.setShadowLayer(SHADOW_RADIUS, 0f, 0f, Color.BLACK);
        }
    }

    /**
     * Render this edge using the {@link TextView#setShadowLayer(float, float, float, int)} method.
     */
    private static class RaisedEdgeRenderAction implements EdgeRenderAction {
        /**
         * A white shadow offset 1 px up and 1 px left gives a lit top-left edge.
         */
        private static final float SHADOW_RADIUS = 0.6f;
        private static final float SHADOW_DX = -1f;
        private static final float SHADOW_DY = -1f;

        @Override
        public void renderEdge(final TextView view) {
            view.setShadowLayer(SHADOW_RADIUS, SHADOW_DX, SHADOW_DY, Color.WHITE);
        }
    }

    /**
     * Render this edge using the {@link TextView#setShadowLayer(float, float, float, int)} method.
     */
    private static class DepressedEdgeRenderAction implements EdgeRenderAction {
        /**
         * A mirror of the raised edge: a white shadow offset 1 px down and 1 px right.
         */
        private static final float SHADOW_RADIUS = 0.6f;
        private static final float SHADOW_DX = 1f;
        private static final float SHADOW_DY = 1f;

        @Override
        public void renderEdge(final TextView view) {
            view.setShadowLayer(SHADOW_RADIUS, SHADOW_DX, SHADOW_DY, Color.WHITE);
        }
    }

    /**
     * Render this edge using the {@link TextView#setShadowLayer(float, float, float, int)} method.
     */
    private static class UniformEdgeRenderAction implements EdgeRenderAction {
        /**
         * No offset and a wider 4 px blur give a white halo on all sides.
         */
        private static final float SHADOW_RADIUS = 4f;
        private static final float SHADOW_DX = 0f;
        private static final float SHADOW_DY = 0f;

        @Override
        public void renderEdge(final TextView view) {
            view.setShadowLayer(SHADOW_RADIUS, SHADOW_DX, SHADOW_DY, Color.WHITE);
        }
    }

    /**
     * Render this edge using the {@link TextView#setShadowLayer(float, float, float, int)} method.
     */
    private static class LeftDropShadowRenderAction implements EdgeRenderAction {
        private static final float SHADOW_RADIUS = 1.5f;
        /**
         * Black shadow: dx -3 and dy 3 place it 3 px left of and 3 px below the glyphs.
         */
        private static final float SHADOW_DX = -3f;
        private static final float SHADOW_DY = 3f;

        @Override
        public void renderEdge(final TextView view) {
            view.setShadowLayer(SHADOW_RADIUS, SHADOW_DX, SHADOW_DY, Color.BLACK);
        }
    }

    /**
     * Render this edge using the {@link TextView#setShadowLayer(float, float, float, int)} method.
     */
    private static class RightDropShadowRenderAction implements EdgeRenderAction {
        private static final float SHADOW_RADIUS = 1.5f;
        /**
         * Black shadow placed 3 px right of and 3 px below the glyphs.
         */
        private static final float SHADOW_DX = 3f;
        private static final float SHADOW_DY = 3f;

        @Override
        public void renderEdge(final TextView view) {
            view.setShadowLayer(SHADOW_RADIUS, SHADOW_DX, SHADOW_DY, Color.BLACK);
        }
    }
}
