/*
 * Dagger binding that builds MultiNetworkHistoryManager from an Android Context. The linker must
 * call attach first to resolve the Context binding. getDependencies then reports that binding, and
 * get asks it for a Context on each construction.
 */
package com.amazon.avod.media.framework.network;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Factory for creating MultiNetworkHistoryManager instances.
 */
public final class MultiNetworkHistoryManager$$InjectAdapter extends Binding<MultiNetworkHistoryManager> implements Provider<MultiNetworkHistoryManager> {
    private Binding<Context> context;

    public MultiNetworkHistoryManager$$InjectAdapter() {
        // The true flag marks the binding as a singleton, matching the @Singleton class.
        super("com.amazon.avod.media.framework.network.MultiNetworkHistoryManager", "members/com.amazon.avod.media.framework.network.MultiNetworkHistoryManager", true, MultiNetworkHistoryManager.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        context = (Binding<Context>) linker.requestBinding("android.content.Context", MultiNetworkHistoryManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(context);
    }

    @Override
    public MultiNetworkHistoryManager get() {
        // Uses the binding resolved in attach, so calling get before attach would fail on a null
        // field.
        MultiNetworkHistoryManager result = new MultiNetworkHistoryManager(context.get());
        return result;
    }
}
