/*
 * Supplies OwnedEpisodeButtonViewDependencies objects to the Dagger object graph. attach asks the
 * Linker for bindings of the four constructor argument types. getDependencies reports those
 * bindings so the graph can link them. get then builds a new dependencies object from their
 * current values. attach must run before get, because the four binding fields stay null until
 * then.
 */
package com.amazon.avod.client.views;

import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.dialog.DownloadDialogFactory;
import com.amazon.avod.client.views.buttons.EpisodeDownloadButtonControllerFactory;
import com.amazon.avod.download.ClientDownloadManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class OwnedEpisodeButtonView$OwnedEpisodeButtonViewDependencies$$InjectAdapter extends Binding<OwnedEpisodeButtonView.OwnedEpisodeButtonViewDependencies> implements Provider<OwnedEpisodeButtonView.OwnedEpisodeButtonViewDependencies> {
  private Binding<ClickListenerFactory> clickListenerFactory;
  private Binding<EpisodeDownloadButtonControllerFactory> downloadButtonControllerFactory;
  private Binding<DownloadDialogFactory> downloadDialogFactory;
  private Binding<ClientDownloadManager> downloadManager;

  public OwnedEpisodeButtonView$OwnedEpisodeButtonViewDependencies$$InjectAdapter() {
    // The first key is the type itself and the second is its members key; false marks the binding
    // as not a singleton, so every get call constructs a fresh object.
    super("com.amazon.avod.client.views.OwnedEpisodeButtonView$OwnedEpisodeButtonViewDependencies", "members/com.amazon.avod.client.views.OwnedEpisodeButtonView$OwnedEpisodeButtonViewDependencies", false, OwnedEpisodeButtonView.OwnedEpisodeButtonViewDependencies.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request names the dependency by its type-name key, gives
    // OwnedEpisodeButtonViewDependencies as the requesting class for error reporting, and resolves
    // through this adapter's class loader.
    downloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager", OwnedEpisodeButtonView.OwnedEpisodeButtonViewDependencies.class, getClass().getClassLoader());
    downloadDialogFactory = (Binding<DownloadDialogFactory>) linker.requestBinding("com.amazon.avod.client.dialog.DownloadDialogFactory", OwnedEpisodeButtonView.OwnedEpisodeButtonViewDependencies.class, getClass().getClassLoader());
    clickListenerFactory = (Binding<ClickListenerFactory>) linker.requestBinding("com.amazon.avod.client.clicklistener.ClickListenerFactory", OwnedEpisodeButtonView.OwnedEpisodeButtonViewDependencies.class, getClass().getClassLoader());
    downloadButtonControllerFactory = (Binding<EpisodeDownloadButtonControllerFactory>) linker.requestBinding("com.amazon.avod.client.views.buttons.EpisodeDownloadButtonControllerFactory", OwnedEpisodeButtonView.OwnedEpisodeButtonViewDependencies.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only getBindings is filled: the type is built through its injected constructor and declares
    // no injected fields, so injectMembersBindings stays empty.
    getBindings.add(downloadManager);
    getBindings.add(downloadDialogFactory);
    getBindings.add(clickListenerFactory);
    getBindings.add(downloadButtonControllerFactory);
  }

  @Override
  public OwnedEpisodeButtonView.OwnedEpisodeButtonViewDependencies get() {
    // Argument order must match the @Inject constructor: download manager, dialog factory, click
    // listener factory, controller factory.
    OwnedEpisodeButtonView.OwnedEpisodeButtonViewDependencies result = new OwnedEpisodeButtonView.OwnedEpisodeButtonViewDependencies(downloadManager.get(), downloadDialogFactory.get(), clickListenerFactory.get(), downloadButtonControllerFactory.get());
    return result;
  }

}
