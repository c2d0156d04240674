package com.amazon.avod.guice;

import amazon.android.di.DependencyInjectorFactory;

import android.content.Context;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The older static facade of the app's injector: hands out instances from the object graph
 * that {@link DependencyInjectorFactory} holds.
 */
public final class DependencyInjector {
    private DependencyInjector() {
    }

    /**
     * @param context any context of the app
     * @param clazz the type wanted
     * @return an instance of the type, from the app's object graph
     */
    public static <T> T getInstance(@Nonnull final Context context, @Nonnull final Class<T> clazz) {
        Preconditions.checkNotNull(context, "context");
        Preconditions.checkNotNull(clazz, "clazz");
        return DependencyInjectorFactory.getDependencyInjector(context).getInstance(clazz);
    }
}
