/*
 * Builds SimpleVideoPresentationEventReporter for the injector through its constructor. attach
 * looks up bindings for PlaybackEventReporter and ExecutorService, getDependencies declares both,
 * and get resolves each one and passes them to the constructor in that order.
 */
package com.amazon.avod.qos;

import com.amazon.avod.qos.reporter.PlaybackEventReporter;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

public final class SimpleVideoPresentationEventReporter$$InjectAdapter extends Binding<SimpleVideoPresentationEventReporter> implements Provider<SimpleVideoPresentationEventReporter> {
  private Binding<PlaybackEventReporter> qosReporter;
  private Binding<ExecutorService> executor;

  public SimpleVideoPresentationEventReporter$$InjectAdapter() {
    // The second key, with its members/ prefix, names members injection for the type, and false
    // marks the binding as not a singleton.
    super("com.amazon.avod.qos.SimpleVideoPresentationEventReporter", "members/com.amazon.avod.qos.SimpleVideoPresentationEventReporter", false, SimpleVideoPresentationEventReporter.class);
  }

  @SuppressWarnings("unchecked")
  @Override 
  public void attach(Linker linker) {
    qosReporter = (Binding<PlaybackEventReporter>) linker.requestBinding("com.amazon.avod.qos.reporter.PlaybackEventReporter", SimpleVideoPresentationEventReporter.class, getClass().getClassLoader());
    executor = (Binding<ExecutorService>) linker.requestBinding("java.util.concurrent.ExecutorService", SimpleVideoPresentationEventReporter.class, getClass().getClassLoader());
  }

  @Override 
  public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    get.add(qosReporter);
    get.add(executor);
  }

  @Override 
  public SimpleVideoPresentationEventReporter get() {
    // A new reporter is built on each call, so callers do not share instances.
    SimpleVideoPresentationEventReporter result = new SimpleVideoPresentationEventReporter(qosReporter.get(), executor.get());
    return result;
  }
}
