/*
 * Dagger binding that builds ListViewController through its single-argument injected constructor.
 * attach resolves the EpisodeTitleAdapterCreator binding through the linker, and getDependencies
 * reports it for graph validation. get asks that binding for an instance and passes it in, so
 * attach must run before get, or the field is still null.
 */
package com.amazon.avod.client.controller;

import com.amazon.avod.widget.EpisodeTitleAdapter;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ListViewController$$InjectAdapter extends Binding<ListViewController> implements Provider<ListViewController> {
  private Binding<EpisodeTitleAdapter.EpisodeTitleAdapterCreator> episodeTitleAdapterCreator;

  public ListViewController$$InjectAdapter() {
    super("com.amazon.avod.client.controller.ListViewController", "members/com.amazon.avod.client.controller.ListViewController", false, ListViewController.class);
  }

  @Override
  public void attach(Linker linker) {
    episodeTitleAdapterCreator = (Binding<EpisodeTitleAdapter.EpisodeTitleAdapterCreator>) linker.requestBinding("com.amazon.avod.widget.EpisodeTitleAdapter$EpisodeTitleAdapterCreator", ListViewController.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(episodeTitleAdapterCreator);
  }

  @Override
  public ListViewController get() {
    // Each call creates a new controller; only the creator is injected, and the public constructor
    // fills the remaining collaborators itself.
    ListViewController result = new ListViewController(episodeTitleAdapterCreator.get());
    return result;
  }

}
