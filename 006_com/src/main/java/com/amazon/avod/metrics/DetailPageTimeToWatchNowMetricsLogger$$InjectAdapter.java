/*
 * Dagger binding that supplies a DetailPageTimeToWatchNowMetricsLogger by constructor injection.
 * attach resolves the MetricsCollector and ExecutorService bindings through the linker, and
 * getDependencies reports them. get builds a new logger from their current values. attach must run
 * before get, since both fields start null.
 */
package com.amazon.avod.metrics;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

/**
 * A {@code Binding} to inject dependencies into a {@code DetailPageTimeToWatchNowMetricsLogger}.
 */
public final class DetailPageTimeToWatchNowMetricsLogger$$InjectAdapter extends Binding<DetailPageTimeToWatchNowMetricsLogger> implements Provider<DetailPageTimeToWatchNowMetricsLogger> {
    private Binding<MetricsCollector> mc;
    private Binding<ExecutorService> executor;

    public DetailPageTimeToWatchNowMetricsLogger$$InjectAdapter() {
        // The false flag marks the binding as not a singleton, matching get, which constructs a
        // fresh logger on each call.
        super("com.amazon.avod.metrics.DetailPageTimeToWatchNowMetricsLogger", "members/com.amazon.avod.metrics.DetailPageTimeToWatchNowMetricsLogger", false, DetailPageTimeToWatchNowMetricsLogger.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(final Linker linker) {
        // Keys are fully qualified type names, and the logger class is passed as the requesting
        // class.
        mc = (Binding<MetricsCollector>) linker.requestBinding("com.amazon.avod.metrics.MetricsCollector", DetailPageTimeToWatchNowMetricsLogger.class, getClass().getClassLoader());
        executor = (Binding<ExecutorService>) linker.requestBinding("java.util.concurrent.ExecutorService", DetailPageTimeToWatchNowMetricsLogger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        getBindings.add(mc);
        getBindings.add(executor);
    }

    @Override
    public DetailPageTimeToWatchNowMetricsLogger get() {
        final DetailPageTimeToWatchNowMetricsLogger result = new DetailPageTimeToWatchNowMetricsLogger(mc.get(), executor.get());
        return result;
    }
}
