/*
 * Dagger binding that constructs VideoDispatchContext from three Provider dependencies:
 * TimecodeResolver, ClientDownloadManager and EventReporterFactory. attach resolves the three
 * bindings by their Provider keys, getDependencies lists them as instance dependencies, and get
 * calls the constructor with the resolved providers. No members binding is requested, so get does
 * no member injection afterward.
 */
package com.amazon.avod.playbackclient.activity.dispatch.playback;

import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger generated class for injection.
 */
public final class VideoDispatchContext$$InjectAdapter extends Binding<VideoDispatchContext> implements Provider<VideoDispatchContext> {
  private Binding<Provider<TimecodeResolver>> timecodeResolverProvider;
  private Binding<Provider<ClientDownloadManager>> clientDownloadManagerProvider;
  private Binding<Provider<EventReporterFactory>> eventReporterFactoryProvider;

  public VideoDispatchContext$$InjectAdapter() {
    super("com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchContext", "members/com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchContext", false, VideoDispatchContext.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key names javax.inject.Provider of its type, so the context receives providers and
    // calls get on each one only when it needs that dependency, for example the timecode resolver
    // inside getTimecode.
    timecodeResolverProvider = (Binding<Provider<TimecodeResolver>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.playbackclient.resume.TimecodeResolver>", VideoDispatchContext.class, getClass().getClassLoader());
    clientDownloadManagerProvider = (Binding<Provider<ClientDownloadManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.download.ClientDownloadManager>", VideoDispatchContext.class, getClass().getClassLoader());
    eventReporterFactoryProvider = (Binding<Provider<EventReporterFactory>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.media.playback.reporting.EventReporterFactory>", VideoDispatchContext.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only get-bindings are reported; the members set is left untouched because nothing is
    // injected into fields.
    getBindings.add(timecodeResolverProvider);
    getBindings.add(clientDownloadManagerProvider);
    getBindings.add(eventReporterFactoryProvider);
  }

  @Override
  public VideoDispatchContext get() {
    // Arguments must follow the VideoDispatchContext constructor's order: timecode resolver, then
    // download manager, then event reporter factory.
    VideoDispatchContext result = new VideoDispatchContext(timecodeResolverProvider.get(), clientDownloadManagerProvider.get(), eventReporterFactoryProvider.get());
    return result;
  }

}
