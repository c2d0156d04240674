/*
 * Builds VideoDispatchStateMachine instances for Dagger's object graph. attach asks the linker for
 * one binding per argument of the machine's injecting constructor, keyed by type name.
 * getDependencies reports those same bindings so the graph can link and check them. get then
 * resolves each binding and calls the constructor in its parameter order. attach must run before
 * get, because every binding field stays null until then.
 */
package com.amazon.avod.playbackclient.activity.dispatch.playback;

import android.content.Context;

import com.amazon.avod.contentrestriction.FSKControls;
import com.amazon.avod.contentrestriction.ParentalControls;
import com.amazon.avod.playbackclient.activity.MobileVideoInfoActivityProvider;
import com.amazon.avod.service.GetAsinDetailsServiceClient;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representation of VideoDispatchStateMachine class which can create dagger objects.
 */
public final class VideoDispatchStateMachine$$InjectAdapter extends Binding<VideoDispatchStateMachine> implements Provider<VideoDispatchStateMachine> {
  /**
   * Each field holds the binding the linker returned for one constructor argument, and stays null
   * until attach runs.
   */
  private Binding<VideoDispatchContext> dispatchContext;
  private Binding<VideoDispatchStateFactory> dispatchStateFactory;
  private Binding<MobileVideoInfoActivityProvider> mobileVideoInfoActivityProvider;
  private Binding<Provider<ParentalControls>> parentalControlsProvider;
  private Binding<Provider<FSKControls>> fskControlsProvider;
  private Binding<Provider<GetAsinDetailsServiceClient>> getAsinDetailsServiceClientProvider;
  private Binding<Context> context;

  public VideoDispatchStateMachine$$InjectAdapter() {
    // The two keys identify this binding for provision and for members injection. The false flag
    // marks it as not a singleton, so each get call builds a new machine.
    super("com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchStateMachine", "members/com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchStateMachine", false, VideoDispatchStateMachine.class);
  }

  @Override
  public void attach(final Linker linker) {
    // Every request names VideoDispatchStateMachine as the requiring type and uses this class's
    // loader. The three Provider keys carry their generic type, so a provider binding is linked
    // rather than the plain type.
    dispatchContext = (Binding<VideoDispatchContext>) linker.requestBinding("com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchContext", VideoDispatchStateMachine.class, getClass().getClassLoader());
    dispatchStateFactory = (Binding<VideoDispatchStateFactory>) linker.requestBinding("com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchStateFactory", VideoDispatchStateMachine.class, getClass().getClassLoader());
    mobileVideoInfoActivityProvider = (Binding<MobileVideoInfoActivityProvider>) linker.requestBinding("com.amazon.avod.playbackclient.activity.MobileVideoInfoActivityProvider", VideoDispatchStateMachine.class, getClass().getClassLoader());
    parentalControlsProvider = (Binding<Provider<ParentalControls>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.contentrestriction.ParentalControls>", VideoDispatchStateMachine.class, getClass().getClassLoader());
    fskControlsProvider = (Binding<Provider<FSKControls>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.contentrestriction.FSKControls>", VideoDispatchStateMachine.class, getClass().getClassLoader());
    getAsinDetailsServiceClientProvider = (Binding<Provider<GetAsinDetailsServiceClient>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.service.GetAsinDetailsServiceClient>", VideoDispatchStateMachine.class, getClass().getClassLoader());
    context = (Binding<Context>) linker.requestBinding("android.content.Context", VideoDispatchStateMachine.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
    // Only get-time dependencies are added. injectMembersBindings is left untouched because the
    // machine receives everything through its constructor.
    getBindings.add(dispatchContext);
    getBindings.add(dispatchStateFactory);
    getBindings.add(mobileVideoInfoActivityProvider);
    getBindings.add(parentalControlsProvider);
    getBindings.add(fskControlsProvider);
    getBindings.add(getAsinDetailsServiceClientProvider);
    getBindings.add(context);
  }

  @Override
  public VideoDispatchStateMachine get() {
    // The argument order must match the injecting constructor: dispatch context, state factory,
    // info activity provider, parental, FSK and details-client providers, then Context.
    VideoDispatchStateMachine result = new VideoDispatchStateMachine(dispatchContext.get(), dispatchStateFactory.get(), mobileVideoInfoActivityProvider.get(), parentalControlsProvider.get(), fskControlsProvider.get(), getAsinDetailsServiceClientProvider.get(), context.get());
    return result;
  }
}
