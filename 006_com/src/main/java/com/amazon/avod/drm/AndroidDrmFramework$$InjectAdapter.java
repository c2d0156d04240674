/*
 * Supplies AndroidDrmFramework objects to a Dagger 1 object graph. The linker calls attach first,
 * which looks up bindings for the context, the profiler and the executor service by their
 * type-name keys. getDependencies then reports those three bindings, and get builds the object
 * from their current values, so attach must run before get.
 */
package com.amazon.avod.drm;

import android.content.Context;

import com.amazon.avod.media.framework.profiling.MediaProfiler;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

public final class AndroidDrmFramework$$InjectAdapter extends Binding<AndroidDrmFramework> implements Provider<AndroidDrmFramework> {
  private Binding<Context> context;
  private Binding<MediaProfiler> mediaProfiler;
  private Binding<ExecutorService> executorService;

  public AndroidDrmFramework$$InjectAdapter() {
    // The two keys name the provided type and its members-injection form; true marks the binding
    // as a singleton, which matches the class's @Singleton.
    super("com.amazon.avod.drm.AndroidDrmFramework", "members/com.amazon.avod.drm.AndroidDrmFramework", true, AndroidDrmFramework.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", AndroidDrmFramework.class, getClass().getClassLoader());
    mediaProfiler = (Binding<MediaProfiler>) linker.requestBinding("com.amazon.avod.media.framework.profiling.MediaProfiler", AndroidDrmFramework.class, getClass().getClassLoader());
    executorService = (Binding<ExecutorService>) linker.requestBinding("java.util.concurrent.ExecutorService", AndroidDrmFramework.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(mediaProfiler);
    getBindings.add(executorService);
  }

  @Override
  public AndroidDrmFramework get() {
    // Arguments are passed in the constructor's order: context, profiler, executor.
    AndroidDrmFramework result = new AndroidDrmFramework(context.get(), mediaProfiler.get(), executorService.get());
    return result;
  }
}
