/*
 * Supplies DefaultAccountChangeWatcher instances to Dagger: attach resolves the Context binding
 * through the linker, getDependencies reports it so the graph can link and check it, and get
 * builds a new watcher from that Context on every call.
 */
package com.amazon.avod.client.activity.feature;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} implementation for classes which use constructor injection and no static injection.
 */
public final class DefaultAccountChangeWatcher$$InjectAdapter extends Binding<DefaultAccountChangeWatcher> implements Provider<DefaultAccountChangeWatcher> {
    private Binding<Context> appContext;

    public DefaultAccountChangeWatcher$$InjectAdapter() {
        super("com.amazon.avod.client.activity.feature.DefaultAccountChangeWatcher", "members/com.amazon.avod.client.activity.feature.DefaultAccountChangeWatcher", false, DefaultAccountChangeWatcher.class);
    }

    @Override
    public void attach(Linker linker) {
        // The key is the fully qualified type name with no qualifier. attach must run before get,
        // or appContext is still null.
        appContext = (Binding<Context>) linker.requestBinding("android.content.Context", DefaultAccountChangeWatcher.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(appContext);
    }

    @Override
    public DefaultAccountChangeWatcher get() {
        DefaultAccountChangeWatcher result = new DefaultAccountChangeWatcher(appContext.get());
        return result;
    }
}
