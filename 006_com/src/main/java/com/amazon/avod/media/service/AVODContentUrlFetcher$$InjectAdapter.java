/*
 * Supplies AVODContentUrlFetcher instances to the Dagger object graph. attach asks the Linker for
 * the MediaProfiler and PlaybackSupportEvaluator bindings. getDependencies reports those two
 * bindings to the graph. get builds a new fetcher from their current values, so attach must run
 * before get while the binding fields are still null.
 */
package com.amazon.avod.media.service;

import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger Adapter for AVODContentUrlFetcher.
 */
public final class AVODContentUrlFetcher$$InjectAdapter extends Binding<AVODContentUrlFetcher>
    implements Provider<AVODContentUrlFetcher> {
    private Binding<MediaProfiler> mediaProfiler;
    private Binding<PlaybackSupportEvaluator> supportEvaluator;

    public AVODContentUrlFetcher$$InjectAdapter() {
        // The provide key is the fetcher's class name and the members key is that name prefixed
        // with "members/". The false flag marks the binding as not a singleton.
        super("com.amazon.avod.media.service.AVODContentUrlFetcher", "members/com.amazon.avod.media.service.AVODContentUrlFetcher", false,
                AVODContentUrlFetcher.class);
    }

    @Override
    public void attach(final Linker linker) {
        // The cast is unchecked because requestBinding returns a wildcard binding looked up by the
        // fully qualified type name.
        mediaProfiler = (Binding<MediaProfiler>) linker.requestBinding("com.amazon.avod.media.framework.profiling.MediaProfiler",
                AVODContentUrlFetcher.class, getClass().getClassLoader());
        supportEvaluator = (Binding<PlaybackSupportEvaluator>) linker.requestBinding("com.amazon.avod.media.playback.support.PlaybackSupportEvaluator",
                AVODContentUrlFetcher.class, getClass().getClassLoader());
        /* No members to inject. */
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        // Both bindings go into getBindings rather than injectMembersBindings because they are
        // constructor arguments, as attach notes there are no members to inject.
        getBindings.add(mediaProfiler);
        getBindings.add(supportEvaluator);
    }

    @Override
    public AVODContentUrlFetcher get() {
        // A fresh fetcher is constructed on every call, with each dependency resolved through its
        // binding at that moment.
        final AVODContentUrlFetcher result =
                new AVODContentUrlFetcher(mediaProfiler.get(), supportEvaluator.get());
        return result;
    }
}
