/*
 * Dagger binding that builds PlaybackSdkService and fills its injected feature-support provider
 * field. attach must run first: it asks the linker for the provider's binding by key, and both get
 * and injectMembers read that binding. getDependencies lists it only as a members dependency,
 * since the service is built with its no-argument constructor and receives the value afterwards.
 */
package com.amazon.avod.playbackclient.sdk;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@link Binding} for {@link PlaybackSdkService}.
 */
public final class PlaybackSdkService$$InjectAdapter extends Binding<PlaybackSdkService> implements Provider<PlaybackSdkService>, MembersInjector<PlaybackSdkService> {
  private Binding<SdkFeatureSupportProvider> mFeatureSupportProvider;

  public PlaybackSdkService$$InjectAdapter() {
    // The first two strings are the provide and members keys; false marks the binding as not a
    // singleton, so each get builds a new service.
    super("com.amazon.avod.playbackclient.sdk.PlaybackSdkService", "members/com.amazon.avod.playbackclient.sdk.PlaybackSdkService", false, PlaybackSdkService.class);
  }

  @Override
  public void attach(Linker linker) {
    mFeatureSupportProvider = (Binding<SdkFeatureSupportProvider>)linker.requestBinding("com.amazon.avod.playbackclient.sdk.SdkFeatureSupportProvider", PlaybackSdkService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mFeatureSupportProvider);
  }

  @Override
  public PlaybackSdkService get() {
    PlaybackSdkService result = new PlaybackSdkService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PlaybackSdkService object) {
    object.mFeatureSupportProvider = mFeatureSupportProvider.get();
  }

}
