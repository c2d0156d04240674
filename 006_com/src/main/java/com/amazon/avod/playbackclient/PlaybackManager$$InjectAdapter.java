package com.amazon.avod.playbackclient;

import com.amazon.avod.media.ads.AdEnabledVideoPresentationFactory;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.network.DataConnection;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@code Binding<PlaybackManager>} for injecting
 * {@link javax.inject.Inject @Inject} constructors.
 * <p>
 * See {@link PlaybackManager}.
 *
 * @see javax.inject.Inject @Inject
 */
public final class PlaybackManager$$InjectAdapter extends Binding<PlaybackManager>
    implements Provider<PlaybackManager> {
  private Binding<VideoPresentationFactory> factory;
  private Binding<DownloadManager> downloadManager;
  private Binding<DataConnection> dataConnection;
  private Binding<AdEnabledVideoPresentationFactory> adFactory;

  /**
   * Creates a new {@code Binding<PlaybackManager>} for constructor injection from a
   * {@link javax.inject.Inject @Inject} constructor.
   */
  public PlaybackManager$$InjectAdapter() {
    // The key strings must match PlaybackManager's fully qualified name. The true flag marks the
    // binding as a singleton, matching @Singleton.
    super("com.amazon.avod.playbackclient.PlaybackManager", "members/com.amazon.avod.playbackclient.PlaybackManager", true, PlaybackManager.class);
  }

  /**
   * Initializes fields for constructor bindings.
   */
  @Override public void attach(Linker linker) {
    // Each key must equal the fully qualified name of a constructor parameter type. Renaming one
    // of those types breaks the lookup.
    factory = (Binding<VideoPresentationFactory>) linker.requestBinding("com.amazon.avod.media.playback.VideoPresentationFactory", PlaybackManager.class, getClass().getClassLoader());
    downloadManager = (Binding<DownloadManager>) linker.requestBinding("com.amazon.avod.media.download.DownloadManager", PlaybackManager.class, getClass().getClassLoader());
    dataConnection = (Binding<DataConnection>) linker.requestBinding("com.amazon.avod.network.DataConnection", PlaybackManager.class, getClass().getClassLoader());
    adFactory = (Binding<AdEnabledVideoPresentationFactory>) linker.requestBinding("com.amazon.avod.media.ads.AdEnabledVideoPresentationFactory", PlaybackManager.class, getClass().getClassLoader());
  }

  /**
   * Adds direct and transitive dependency bindings to the requiredBindings set or the getBindings and injectMembersBindings sets. Should be a no-op for injections without fields or methods.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are constructor dependencies. There are no injected fields or methods, so nothing
    // goes into injectMembersBindings.
    getBindings.add(factory);
    getBindings.add(downloadManager);
    getBindings.add(dataConnection);
    getBindings.add(adFactory);
  }

  /**
   * Returns a fully injected instance of the {@link com.amazon.avod.playbackclient.PlaybackManager} class. Values are injected by the following steps.
   * <ul>
   * <li>Use the injectable constructor to create an instance.</li>
   * <li>Inject its fields.</li>
   * <li>Inject its methods.</li>
   * <li>Return the instance.</li>
   * </ul>
   */
  @Override public PlaybackManager get() {
    // Argument order must match the @Inject constructor. The tracker and listener proxy factory
    // come from that constructor's defaults, not from the graph.
    PlaybackManager result = new PlaybackManager(factory.get(), downloadManager.get(), dataConnection.get(), adFactory.get());
    return result;
  }

}
