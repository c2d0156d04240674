package com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay;

import android.content.Context;

import com.amazon.avod.client.dialog.UnifiedDialogsFactory;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.stage.PlaybackStageChainFactory;
import com.amazon.avod.service.GetAsinDetailsServiceClient;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link NoPurchaseVideoPlayStateFactory}.
 */
public final class NoPurchaseVideoPlayStateFactory$$InjectAdapter extends Binding<NoPurchaseVideoPlayStateFactory> implements Provider<NoPurchaseVideoPlayStateFactory> {
  /**
   * Each binding is null until attach runs, and is filled by the linker from the requested key.
   */
  private Binding<Provider<PlaybackManager>> playbackManagerProvider;
  private Binding<Provider<PlaybackStageChainFactory>> stageChainFactoryProvider;
  private Binding<Provider<GetAsinDetailsServiceClient>> getAsinDetailsServiceClientProvider;
  private Binding<Provider<UnifiedDialogsFactory>> unifiedDialogsFactoryProvider;
  private Binding<Context> context;

  /**
   * The first key provides instances and the second injects members. false marks the binding as
   * not a singleton, so each get() builds a new factory.
   */
  public NoPurchaseVideoPlayStateFactory$$InjectAdapter() {
    super("com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay.NoPurchaseVideoPlayStateFactory", "members/com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay.NoPurchaseVideoPlayStateFactory", false, NoPurchaseVideoPlayStateFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are matched as exact type strings against the rest of the graph. A key that does not
    // match leaves this binding unlinked. The class argument names who required it.
    playbackManagerProvider = (Binding<Provider<PlaybackManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.playbackclient.PlaybackManager>", NoPurchaseVideoPlayStateFactory.class, getClass().getClassLoader());
    stageChainFactoryProvider = (Binding<Provider<PlaybackStageChainFactory>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.playbackclient.stage.PlaybackStageChainFactory>", NoPurchaseVideoPlayStateFactory.class, getClass().getClassLoader());
    getAsinDetailsServiceClientProvider = (Binding<Provider<GetAsinDetailsServiceClient>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.service.GetAsinDetailsServiceClient>", NoPurchaseVideoPlayStateFactory.class, getClass().getClassLoader());
    unifiedDialogsFactoryProvider = (Binding<Provider<UnifiedDialogsFactory>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.client.dialog.UnifiedDialogsFactory>", NoPurchaseVideoPlayStateFactory.class, getClass().getClassLoader());
    context = (Binding<Context>) linker.requestBinding("android.content.Context", NoPurchaseVideoPlayStateFactory.class, getClass().getClassLoader());
  }

  /**
   * Used internally to collect dependencies.
   * Returns a set of all of the {@link Binding} instances that this {@link Binding} depends on.
   * It may be called before any calls to {@link Binding#attach(Linker)}.
   *
   * @param getBindings    a collection to which requested bindings are added.
   * @param injectMembersBindings    a collection to which requested members injectors are added.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Must list the same five bindings that attach requests, so the graph checks each dependency
    // of this class.
    getBindings.add(playbackManagerProvider);
    getBindings.add(stageChainFactoryProvider);
    getBindings.add(getAsinDetailsServiceClientProvider);
    getBindings.add(unifiedDialogsFactoryProvider);
    getBindings.add(context);
  }


  /**
   * Used internally to obtain values for each parameter of the {@code @Inject}-annotated
   * constructor and return a new, fully constructed instance.
   */
  @Override
  public NoPurchaseVideoPlayStateFactory get() {
    // Arguments follow the @Inject constructor's order. The four Provider bindings hand over
    // providers, not instances, so those objects are fetched only when the states call get().
    NoPurchaseVideoPlayStateFactory result = new NoPurchaseVideoPlayStateFactory(playbackManagerProvider.get(), stageChainFactoryProvider.get(), getAsinDetailsServiceClientProvider.get(), unifiedDialogsFactoryProvider.get(), context.get());
    return result;
  }

}
