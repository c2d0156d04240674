/*
 * Dagger binding that builds a WatchlistButtonViewCreator through constructor injection from a
 * Context and a ClickListenerFactory. attach must run before get, because it resolves both
 * bindings through the linker. getDependencies reports the two bindings so the graph can link
 * them, and get creates a new instance on every call.
 */
package com.amazon.avod.client.views.buttons;

import android.content.Context;

import com.amazon.avod.client.clicklistener.ClickListenerFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class WatchlistButtonViewCreator$$InjectAdapter extends Binding<WatchlistButtonViewCreator>
    implements Provider<WatchlistButtonViewCreator> {
  private Binding<Context> context;
  private Binding<ClickListenerFactory> clickListenerFactory;

  public WatchlistButtonViewCreator$$InjectAdapter() {
    super("com.amazon.avod.client.views.buttons.WatchlistButtonViewCreator", "members/com.amazon.avod.client.views.buttons.WatchlistButtonViewCreator", false, WatchlistButtonViewCreator.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are the fully qualified type names of the constructor parameters, requested in
    // constructor order.
    context = (Binding<Context>) linker.requestBinding("android.content.Context", WatchlistButtonViewCreator.class, getClass().getClassLoader());
    clickListenerFactory = (Binding<ClickListenerFactory>) linker.requestBinding("com.amazon.avod.client.clicklistener.ClickListenerFactory", WatchlistButtonViewCreator.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(clickListenerFactory);
  }

  @Override
  public WatchlistButtonViewCreator get() {
    WatchlistButtonViewCreator result = new WatchlistButtonViewCreator(context.get(), clickListenerFactory.get());
    return result;
  }
}
