/*
 * Builds VideoDispatchStateFactory instances for Dagger's object graph. attach asks the linker for
 * four Provider bindings, getDependencies reports them to the graph, and get passes what they
 * yield to the factory's constructor. attach must run before get, since get reads the fields that
 * attach fills in.
 */
package com.amazon.avod.playbackclient.activity.dispatch.playback;

import com.amazon.avod.contentrestriction.FSKControls;
import com.amazon.avod.contentrestriction.ParentalControls;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay.VideoPlayStateFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that creates a new {@link VideoDispatchStateFactory} on each call to {@link #get()}.
 */
public final class VideoDispatchStateFactory$$InjectAdapter extends Binding<VideoDispatchStateFactory> implements Provider<VideoDispatchStateFactory> {
  /**
   * These stay null until attach runs.
   */
  private Binding<Provider<VideoPlayStateFactory>> videoPlayStateFactoryProvider;
  private Binding<Provider<PlaybackManager>> playbackManagerProvider;
  private Binding<Provider<ParentalControls>> parentalControlsProvider;
  private Binding<Provider<FSKControls>> fSKControlsProvider;

  public VideoDispatchStateFactory$$InjectAdapter() {
    super("com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchStateFactory", "members/com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchStateFactory", false, VideoDispatchStateFactory.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key names a Provider of the type rather than the type itself, so the factory gets
    // handles it can call later, and VideoDispatchStateFactory.class is given as the class that
    // needs them.
    videoPlayStateFactoryProvider = (Binding<Provider<VideoPlayStateFactory>>)linker.requestBinding("javax.inject.Provider<com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay.VideoPlayStateFactory>", VideoDispatchStateFactory.class, getClass().getClassLoader());
    playbackManagerProvider = (Binding<Provider<PlaybackManager>>)linker.requestBinding("javax.inject.Provider<com.amazon.avod.playbackclient.PlaybackManager>", VideoDispatchStateFactory.class, getClass().getClassLoader());
    parentalControlsProvider = (Binding<Provider<ParentalControls>>)linker.requestBinding("javax.inject.Provider<com.amazon.avod.contentrestriction.ParentalControls>", VideoDispatchStateFactory.class, getClass().getClassLoader());
    fSKControlsProvider = (Binding<Provider<FSKControls>>)linker.requestBinding("javax.inject.Provider<com.amazon.avod.contentrestriction.FSKControls>", VideoDispatchStateFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four bindings go into getBindings because get reads them; none go into
    // injectMembersBindings, since the factory has no member injection.
    getBindings.add(videoPlayStateFactoryProvider);
    getBindings.add(playbackManagerProvider);
    getBindings.add(parentalControlsProvider);
    getBindings.add(fSKControlsProvider);
  }

  @Override
  public VideoDispatchStateFactory get() {
    // Calling get on each Binding yields a Provider, not the dependency itself, so no
    // VideoPlayStateFactory, PlaybackManager or controls object is created at this point.
    VideoDispatchStateFactory result = new VideoDispatchStateFactory(videoPlayStateFactoryProvider.get(), playbackManagerProvider.get(), parentalControlsProvider.get(), fSKControlsProvider.get());
    return result;
  }

}
