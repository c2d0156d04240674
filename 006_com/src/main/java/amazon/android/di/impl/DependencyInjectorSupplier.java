/*
 * Defines a thread-safe contract for getting a DependencyInjector from an Android Context, and
 * holds the method-name constant getSingleton.
 */
package amazon.android.di.impl;

import amazon.android.di.DependencyInjector;

import android.content.Context;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public interface DependencyInjectorSupplier {
    String GET_SINGLETON_METHOD_NAME = "getSingleton";

    DependencyInjector get(@Nonnull Context context);
}
