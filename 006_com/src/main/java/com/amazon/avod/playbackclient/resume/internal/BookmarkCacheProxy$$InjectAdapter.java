/*
 * Dagger binding that builds BookmarkCacheProxy through its injectable constructor. The linker
 * calls attach to resolve the DBOpenHelperFactory binding, getDependencies reports that binding,
 * and get then constructs the proxy from it.
 */
package com.amazon.avod.playbackclient.resume.internal;

import com.amazon.avod.db.DBOpenHelperFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a {@link BookmarkCacheProxy}.
 */
public final class BookmarkCacheProxy$$InjectAdapter extends Binding<BookmarkCacheProxy> implements Provider<BookmarkCacheProxy> {
  private Binding<DBOpenHelperFactory> helperFactory;

  public BookmarkCacheProxy$$InjectAdapter() {
    // The true flag marks this binding as a singleton, so instances are reused.
    super("com.amazon.avod.playbackclient.resume.internal.BookmarkCacheProxy", "members/com.amazon.avod.playbackclient.resume.internal.BookmarkCacheProxy", true, BookmarkCacheProxy.class);
  }

  @Override
  public void attach(Linker linker) {
    // This field stays null until attach runs, so get must not be called before linking.
    helperFactory = (Binding<DBOpenHelperFactory>)linker.requestBinding("com.amazon.avod.db.DBOpenHelperFactory", BookmarkCacheProxy.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(helperFactory);
  }

  @Override
  public BookmarkCacheProxy get() {
    BookmarkCacheProxy result = new BookmarkCacheProxy(helperFactory.get());
    return result;
  }

}
