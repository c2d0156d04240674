/*
 * Dagger adapter that builds QueryExpiredContentHelper. attach resolves the DialogsFactory
 * binding, getDependencies reports it, and get constructs a new helper on every call from that
 * binding's current value.
 */
package com.amazon.avod.client.activity.feature;

import com.amazon.avod.client.dialog.DialogsFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger Implementation of QueryExpiredContentHelper
 */
public final class QueryExpiredContentHelper$$InjectAdapter extends Binding<QueryExpiredContentHelper> implements Provider<QueryExpiredContentHelper> {
  private Binding<DialogsFactory> dialogsFactory;

  public QueryExpiredContentHelper$$InjectAdapter() {
    // The false argument marks this binding as not a singleton, so no instance is cached.
    super("com.amazon.avod.client.activity.feature.QueryExpiredContentHelper", "members/com.amazon.avod.client.activity.feature.QueryExpiredContentHelper", false, QueryExpiredContentHelper.class);
  }

  @Override
  public void attach(Linker linker) {
    // The binding is looked up by class name, and get dereferences this field, so attach must run
    // before get.
    dialogsFactory = (Binding<DialogsFactory>) linker.requestBinding("com.amazon.avod.client.dialog.DialogsFactory", QueryExpiredContentHelper.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(dialogsFactory);
  }

  @Override
  public QueryExpiredContentHelper get() {
    QueryExpiredContentHelper result = new QueryExpiredContentHelper(dialogsFactory.get());
    return result;
  }
}
