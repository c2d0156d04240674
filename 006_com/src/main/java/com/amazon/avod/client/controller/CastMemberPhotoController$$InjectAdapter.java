package com.amazon.avod.client.controller;

import com.amazon.avod.graphics.cache.PlaceholderImageCache;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated to help Dagger inject instances of "CastMemberPhotoController".
 **/
public final class CastMemberPhotoController$$InjectAdapter extends Binding<CastMemberPhotoController>
        implements Provider<CastMemberPhotoController> {
  private Binding<PlaceholderImageCache> placeholderImageCache;

  public CastMemberPhotoController$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so each get() builds a new controller.
    super("com.amazon.avod.client.controller.CastMemberPhotoController", "members/com.amazon.avod.client.controller.CastMemberPhotoController", false, CastMemberPhotoController.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.  This method is called only once.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key is the fully qualified class name Dagger binds PlaceholderImageCache under; it must
    // match exactly.
    placeholderImageCache = (Binding<PlaceholderImageCache>) linker.requestBinding("com.amazon.avod.graphics.cache.PlaceholderImageCache", CastMemberPhotoController.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's dependencies via the
   * {@code getBindings} parameter.  This
   * method is normally called after {@link #attach} but
   * before {@link #get}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(placeholderImageCache);
  }

  /**
   * Returns a fully injected instance of "CastMemberPhotoController".
   */
  @Override
  public CastMemberPhotoController get() {
    // Only constructor injection is used, so no member injection follows construction.
    CastMemberPhotoController result = new CastMemberPhotoController(placeholderImageCache.get());
    return result;
  }

}
