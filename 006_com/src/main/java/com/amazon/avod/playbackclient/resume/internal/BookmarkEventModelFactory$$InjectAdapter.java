/*
 * Dagger binding that builds BookmarkEventModelFactory from two linked dependencies, a
 * DataConnection and an UpdateStreamNoRetryServiceClient. The linker first calls attach to resolve
 * both bindings by their class-name keys. It then collects them through getDependencies, and get
 * passes their current instances to the injectable constructor.
 */
package com.amazon.avod.playbackclient.resume.internal;

import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.UpdateStreamNoRetryServiceClient;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a {@link BookmarkEventModelFactory}.
 */
public final class BookmarkEventModelFactory$$InjectAdapter extends Binding<BookmarkEventModelFactory> implements Provider<BookmarkEventModelFactory> {
  private Binding<DataConnection> dataConnection;
  private Binding<UpdateStreamNoRetryServiceClient> updateStreamNoRertryServiceClient;

  public BookmarkEventModelFactory$$InjectAdapter() {
    // The true flag marks the binding as a singleton, so Dagger reuses the instance that get
    // builds.
    super("com.amazon.avod.playbackclient.resume.internal.BookmarkEventModelFactory", "members/com.amazon.avod.playbackclient.resume.internal.BookmarkEventModelFactory", true, BookmarkEventModelFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    dataConnection = (Binding<DataConnection>)linker.requestBinding("com.amazon.avod.network.DataConnection", BookmarkEventModelFactory.class, getClass().getClassLoader());
    // The field name is spelled as the constructor parameter is.
    updateStreamNoRertryServiceClient = (Binding<UpdateStreamNoRetryServiceClient>)linker.requestBinding("com.amazon.avod.service.UpdateStreamNoRetryServiceClient", BookmarkEventModelFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(dataConnection);
    getBindings.add(updateStreamNoRertryServiceClient);
  }

  @Override
  public BookmarkEventModelFactory get() {
    // Arguments go in the constructor's order, connection first and service client second.
    BookmarkEventModelFactory result = new BookmarkEventModelFactory(dataConnection.get(), updateStreamNoRertryServiceClient.get());
    return result;
  }

}
