/*
 * Dagger binding that builds a CompositeSmoothStreamingContentStore by passing a
 * FileBackedContentStore to its constructor, then runs the member injection that
 * AbstractDecoratingContentStore defines. attach must run before get or injectMembers, because it
 * fills both binding fields those methods use. getDependencies reports the constructor dependency
 * and the supertype members binding as separate kinds.
 */
package com.amazon.avod.content.smoothstream.storage;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@link Binding} for {@link CompositeSmoothStreamingContentStore}.
 */
public final class CompositeSmoothStreamingContentStore$$InjectAdapter extends Binding<CompositeSmoothStreamingContentStore> implements Provider<CompositeSmoothStreamingContentStore>, MembersInjector<CompositeSmoothStreamingContentStore> {
  private Binding<FileBackedContentStore> mFileBackedStore;
  private Binding<AbstractDecoratingContentStore> mSupertype;
  
  public CompositeSmoothStreamingContentStore$$InjectAdapter() {
    super("com.amazon.avod.content.smoothstream.storage.CompositeSmoothStreamingContentStore", "members/com.amazon.avod.content.smoothstream.storage.CompositeSmoothStreamingContentStore", false, CompositeSmoothStreamingContentStore.class);
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // A plain key, because this binding supplies a constructor argument that get() obtains through
    // mFileBackedStore.get().
    mFileBackedStore = (Binding<FileBackedContentStore>) linker.requestBinding("com.amazon.avod.content.smoothstream.storage.FileBackedContentStore", CompositeSmoothStreamingContentStore.class, getClass().getClassLoader());
    // The members/ key asks only for field injection into the inherited part of an existing
    // object, not for a new AbstractDecoratingContentStore.
    mSupertype = (Binding<AbstractDecoratingContentStore>) linker.requestBinding("members/com.amazon.avod.content.smoothstream.storage.AbstractDecoratingContentStore", CompositeSmoothStreamingContentStore.class, getClass().getClassLoader(), false, true);
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(mFileBackedStore);
    injectMembersBindings.add(mSupertype);
  }
  
  @Override
  public CompositeSmoothStreamingContentStore get() {
    // Members are injected after construction, so inherited injected fields are still unset while
    // the constructor runs.
    CompositeSmoothStreamingContentStore result = new CompositeSmoothStreamingContentStore(mFileBackedStore.get());
    injectMembers(result);
    return result;
  }
  
  @Override
  public void injectMembers(CompositeSmoothStreamingContentStore object) {
    // Delegates entirely to the supertype binding, because the composite class declares no
    // injected fields of its own.
    mSupertype.injectMembers(object);
  }
  
}
