/*
 * Holds what every image state graph shares: five fixed internal states, the resolver that stores
 * the edges, a cache for images in drawable form, and the rendering mode chosen at construction.
 * Subclasses register edges through the two add methods. One adds a transition keyed by its own
 * endpoints; the other adds a multi-hop route that reuses an edge already registered. Construction
 * registers an inspector with the inspector tool and shutdown unregisters it, so the two calls
 * belong together.
 */
package com.amazon.sics;

import android.util.Log;

import com.amazon.sau.Utils;
import com.amazon.sau.inspector.InspectorTool;
import com.amazon.sau.logging.Logger;

import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The image state graph (consists of many transitions).  This class acts more or less as a shell for the
 * actual graph implementation which will be internal.
 */
abstract class SicsGraph {
    /**
     * The last argument numbers the states 0 to 4 in declaration order. Downloaded and Cold Start
     * Ready map to the same public image state, as do the two Available states, and within each
     * pair the boolean is true only for the cold start ready one.
     */
    static final SicsInternalState STATE_NOTLOADED = new SicsInternalState("NL", "Not Loaded", SicsInternalState.Artifact.NOTHING, SicsImageState.NotLoaded, false, 0);
    static final SicsInternalState STATE_DOWNLOADED = new SicsInternalState("DL", "Downloaded", SicsInternalState.Artifact.NOTHING, SicsImageState.Downloaded, false, 1);
    static final SicsInternalState STATE_COLDSTARTREADY = new SicsInternalState("CSR", "Cold Start Ready", SicsInternalState.Artifact.NOTHING, SicsImageState.Downloaded, true, 2);
    static final SicsInternalState STATE_AVAILABLE = new SicsInternalState("A", "Available", SicsInternalState.Artifact.DRAWABLE, SicsImageState.Available, false, 3);
    static final SicsInternalState STATE_AVAILABLECSR = new SicsInternalState("A+CSR", "Available and Cold Start Ready", SicsInternalState.Artifact.DRAWABLE, SicsImageState.Available, true, 4);

    private static final String INTERNAL_TAG = Utils.getTag(SicsGraph.class);

    /**
     * Added to the configured available-cache size, so a configured size of 10 builds the cache
     * with 14.
     */
    private static final int AVAILABLE_OVERFLOW_LENIENCY = 4;

    private final Logger log;
    private final SicsTransitionResolver resolver;
    private final IImageBufferCache availableCache;
    private final SicsInternalConfig config;
    private final SicsMode modeUsed;
    private final SicsGraphInspector inspector;

    public SicsGraph(final SicsTransitionResolver resolver, final SicsInternalConfig config) {
        this.log = new Logger(INTERNAL_TAG, config.getName(), config.getLogLevel());
        this.resolver = resolver;
        this.availableCache = new ImageBufferCache(new ReentrantLock(), config.getName()+"Available", config.getACacheSize() + AVAILABLE_OVERFLOW_LENIENCY, config);
        this.config = config;
        // Must come after log is assigned, because resolveMode can log an error.
        this.modeUsed = resolveMode(config);
        this.inspector = new SicsGraphInspector(this);

        InspectorTool.registerInspector(this.config.getContext(), inspector);
        Log.i(INTERNAL_TAG, "SICS graph constructed for instance " + config.getName() + " using mode: " + modeUsed);
    }

    /**
     * A Bitmap request always wins. Otherwise direct texture is used whenever the platform
     * supports it. When it is not supported, Bitmap is used, and an error is logged only if
     * DirectTexture was asked for explicitly.
     */
    private SicsMode resolveMode(SicsInternalConfig config) {
        if (config.getMode() == SicsMode.Bitmap) {
            return SicsMode.Bitmap;
        } else if (!SicsUtils.isDirectTextureAvailable(config.getContext())) {
            if (config.getMode() == SicsMode.DirectTexture) {
                log.e("Direct Texture not available but requested: defaulting back to Bitmap mode.");
            }

            return SicsMode.Bitmap;
        } else {
            return SicsMode.DirectTexture;
        }
    }

    protected final void add(final SicsTransitionBase transition) {
        this.resolver.add(transition.getFrom(), transition.getTo(), transition);
    }

    /**
     * Adds an edge from `from` to `to` that is carried out by the already registered transition
     * from `from` to nextState, so that first hop must be added earlier or this throws. For
     * example, NOTLOADED to COLDSTARTREADY reuses the NOTLOADED to DOWNLOADED transition.
     */
    protected final void add(
            final SicsInternalState from,
            final SicsInternalState to,
            final SicsInternalState nextState) {
        final SicsTransitionBase transition = resolver.get(from, nextState);
        if (transition == null) {
            throw new IllegalArgumentException("There is no direct edge between " + from.getLongName() + " and " + nextState.getLongName());
        }
        resolver.add(from, to, transition);
    }

    final SicsTransitionResolver getResolver() {
        return this.resolver;
    }

    final SicsInternalConfig getConfig() {
        return this.config;
    }

    final IImageBufferCache getAvailableImageBuffer() {
        return availableCache;
    }

    /**
     * Tests the configured mode, not modeUsed. It returns RGBA only when Bitmap was configured and
     * null otherwise, and allocators treat null as keeping the caller's requested format.
     */
    final SicsImageFormat getOverrideFormat() {
        SicsImageFormat overrideFormat = null;
        if (config.getMode() == SicsMode.Bitmap) {
            overrideFormat = SicsImageFormat.RGBA;
        }
        return overrideFormat;
    }

    final SicsMode getModeUsed() {
        return this.modeUsed;
    }

    void shutdown() {
        InspectorTool.unregisterInspector(this.config.getContext(), inspector);
    }

    /**
     * Subclasses use this to load any persisted images into the given state trackers before use.
     */
    abstract void initialize(ISicsInternalStateTrackerFactory imageStates);
    abstract void trimMemory();

    abstract void writeInspectionContent(Writer writer) throws IOException;
}
