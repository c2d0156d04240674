/*
 * Builds MediaCodecRenderer objects for Dagger by calling its injected constructor. The linker
 * first resolves bindings for MediaSystemSharedContext and BaseDrmSystem in attach, and
 * getDependencies reports those two bindings back to the graph. get then reads both bindings to
 * build a renderer, so attach must have run before any call to get.
 */
package com.amazon.avod.playback.renderer.mediacodec;

import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.media.framework.MediaSystemSharedContext;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides {@link MediaCodecRenderer} instances.
 */
public final class MediaCodecRenderer$$InjectAdapter extends Binding<MediaCodecRenderer> implements Provider<MediaCodecRenderer> {
    private Binding<MediaSystemSharedContext> mediaSystemContext;
    private Binding<BaseDrmSystem> drmFramework;

    public MediaCodecRenderer$$InjectAdapter() {
        // The false argument marks the binding as not a singleton, so the graph asks get for a new
        // renderer each time one is needed.
        super(
                "com.amazon.avod.playback.renderer.mediacodec.MediaCodecRenderer",
                "members/com.amazon.avod.playback.renderer.mediacodec.MediaCodecRenderer",
                false,
                MediaCodecRenderer.class);
    }

    @Override
    public void attach(final Linker linker) {
        // Each dependency is requested by its key string, with the renderer class named as the
        // requester and this adapter's class loader passed to the linker.
        mediaSystemContext =
                (Binding<MediaSystemSharedContext>)
                        linker.requestBinding(
                                "com.amazon.avod.media.framework.MediaSystemSharedContext",
                                MediaCodecRenderer.class,
                                getClass().getClassLoader());
        drmFramework =
                (Binding<BaseDrmSystem>)
                        linker.requestBinding(
                                "com.amazon.avod.drm.BaseDrmSystem",
                                MediaCodecRenderer.class,
                                getClass().getClassLoader());
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings,
            final Set<Binding<?>> injectMembersBindings) {
        // Only constructor dependencies are listed; the members set stays empty because the
        // renderer has no injected fields.
        getBindings.add(mediaSystemContext);
        getBindings.add(drmFramework);
    }

    @Override
    public MediaCodecRenderer get() {
        // Both fields are null until attach runs, and each call creates a separate renderer with
        // its own executor and surface.
        final MediaCodecRenderer result =
                new MediaCodecRenderer(mediaSystemContext.get(), drmFramework.get());
        return result;
    }
}
