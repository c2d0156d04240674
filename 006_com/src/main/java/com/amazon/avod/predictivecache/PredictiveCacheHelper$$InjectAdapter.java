package com.amazon.avod.predictivecache;

import com.amazon.avod.core.ItemFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * The Class PredictiveCacheHelper$$InjectAdapter is used to construct {@link PredictiveCacheHelper} using Dagger.
 */
public final class PredictiveCacheHelper$$InjectAdapter extends Binding<PredictiveCacheHelper> implements Provider<PredictiveCacheHelper> {
/**
 * itemFactoryProvider binding provided by Dagger
 */
  private Binding<Provider<ItemFactory>> itemFactoryProvider;

/** 
 * Instantiates a new  PredictiveCacheHelper$$InjectAdapter.
 */
  public PredictiveCacheHelper$$InjectAdapter() {
    // Key strings must match the class name. With false the binding is unscoped, so every get()
    // builds a new helper.
    super("com.amazon.avod.predictivecache.PredictiveCacheHelper", "members/com.amazon.avod.predictivecache.PredictiveCacheHelper", false, PredictiveCacheHelper.class);
  }
/**
 * Requests the binding for the constructor's dependency.
 */
  @Override
  public void attach(Linker linker) {
    // Requests a Provider, so the ItemFactory is resolved only when the helper constructor calls
    // get().
    itemFactoryProvider = (Binding<Provider<ItemFactory>>)linker.requestBinding("javax.inject.Provider<com.amazon.avod.core.ItemFactory>", PredictiveCacheHelper.class, getClass().getClassLoader());
  }

/**
 * Adds the constructor's binding to the dependencies set.
 */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(itemFactoryProvider);
  }

/**
 * Injects and provides the {@link PredictiveCacheHelper} instance.
 */
  @Override
  public PredictiveCacheHelper get() {
    // Valid only after attach has run; before that itemFactoryProvider is null.
    PredictiveCacheHelper result = new PredictiveCacheHelper(itemFactoryProvider.get());
    return result;
  }

}
