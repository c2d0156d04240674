package com.amazon.avod.media.playback.android;

import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.playback.VideoPlayerBase;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * ClassLoader InjectAdapter for:
 * {@link AndroidVideoPlayer#AndroidVideoPlayer(com.amazon.avod.media.framework.MediaSystemSharedContext)}
 */
public final class AndroidVideoPlayer$$InjectAdapter extends Binding<AndroidVideoPlayer> implements Provider<AndroidVideoPlayer>, MembersInjector<AndroidVideoPlayer> {
  /**
   * Bindings are filled in by attach before get or injectMembers can be used.
   */
  private Binding<MediaSystemSharedContext> sharedContext;
  private Binding<VideoPlayerBase> supertype;

  public AndroidVideoPlayer$$InjectAdapter() {
    // Keys the binding by the class name for provision and by the "members/" name for member
    // injection. It is not a singleton, so every get call builds a new player.
    super("com.amazon.avod.media.playback.android.AndroidVideoPlayer", "members/com.amazon.avod.media.playback.android.AndroidVideoPlayer", false, AndroidVideoPlayer.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    sharedContext = (Binding<MediaSystemSharedContext>) linker.requestBinding("com.amazon.avod.media.framework.MediaSystemSharedContext", AndroidVideoPlayer.class, getClass().getClassLoader());
    // Asked for as a library binding that need not have injections, so linking still succeeds when
    // the base class has no injected fields.
    supertype = (Binding<VideoPlayerBase>) linker.requestBinding("members/com.amazon.avod.media.playback.VideoPlayerBase", AndroidVideoPlayer.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(sharedContext);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully provisioned instance satisfying this binding.
   */
  @Override
  public AndroidVideoPlayer get() {
    // Construction goes through the MediaSystemSharedContext constructor. Injected base-class
    // fields are set only after it returns, so the constructor cannot use them.
    AndroidVideoPlayer result = new AndroidVideoPlayer(sharedContext.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * recursively injecting all of its superclasses and interfaces.
   */
  @Override
  public void injectMembers(AndroidVideoPlayer object) {
    supertype.injectMembers(object);
  }
}
