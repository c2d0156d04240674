/*
 * Lets Dagger build LinkActionResolver. attach must run first: it asks the Linker for the
 * ClickListenerFactory binding, which getDependencies then reports and get resolves. Each get call
 * constructs a new resolver through its injected constructor.
 */
package com.amazon.avod.client.clicklistener;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LinkActionResolver$$InjectAdapter extends Binding<LinkActionResolver>
    implements Provider<LinkActionResolver> {
  private Binding<ClickListenerFactory> clickListenerFactory;

  public LinkActionResolver$$InjectAdapter() {
    super("com.amazon.avod.client.clicklistener.LinkActionResolver", "members/com.amazon.avod.client.clicklistener.LinkActionResolver", false, LinkActionResolver.class);
  }

  @Override
  @SuppressWarnings({ "unchecked", "rawtype" })
  public void attach(final Linker linker) {
    // The binding is looked up by key string and requested on behalf of LinkActionResolver.
    this.clickListenerFactory = (Binding<ClickListenerFactory>) linker.requestBinding("com.amazon.avod.client.clicklistener.ClickListenerFactory", LinkActionResolver.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
    getBindings.add(clickListenerFactory);
  }

  @Override
  public LinkActionResolver get() {
    // Resolves the factory on every call, so no resolver instance is cached here.
    LinkActionResolver result = new LinkActionResolver(clickListenerFactory.get());
    return result;
  }
}
