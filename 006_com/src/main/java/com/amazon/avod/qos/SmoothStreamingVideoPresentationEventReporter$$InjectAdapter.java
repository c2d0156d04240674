/*
 * Dagger provider binding that builds a new SmoothStreamingVideoPresentationEventReporter on each
 * get call. attach looks up the reporter factory, download manager, data connection and media
 * system shared context through the linker. getDependencies exposes those four bindings to the
 * graph, and get passes their values to the injectable constructor in that order.
 */
package com.amazon.avod.qos;

import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code javax.inject.Provider}-binding for {@link SmoothStreamingVideoPresentationEventReporter}.
 */
public final class SmoothStreamingVideoPresentationEventReporter$$InjectAdapter extends Binding<SmoothStreamingVideoPresentationEventReporter> implements Provider<SmoothStreamingVideoPresentationEventReporter> {
  private Binding<QosEventReporterFactory> reporterFactory;
  private Binding<DownloadManager> downloadManager;
  private Binding<DataConnection> dataConnection;
  private Binding<MediaSystemSharedContext> context;

  public SmoothStreamingVideoPresentationEventReporter$$InjectAdapter() {
    // The third argument, false, makes the binding unscoped, so every injection receives a fresh
    // reporter with its own listeners, unlike the singleton QoS manager.
    super("com.amazon.avod.qos.SmoothStreamingVideoPresentationEventReporter", "members/com.amazon.avod.qos.SmoothStreamingVideoPresentationEventReporter", false, SmoothStreamingVideoPresentationEventReporter.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    reporterFactory = (Binding<QosEventReporterFactory>) linker.requestBinding("com.amazon.avod.qos.reporter.QosEventReporterFactory", SmoothStreamingVideoPresentationEventReporter.class, getClass().getClassLoader());
    downloadManager = (Binding<DownloadManager>) linker.requestBinding("com.amazon.avod.media.download.DownloadManager", SmoothStreamingVideoPresentationEventReporter.class, getClass().getClassLoader());
    dataConnection = (Binding<DataConnection>) linker.requestBinding("com.amazon.avod.network.DataConnection", SmoothStreamingVideoPresentationEventReporter.class, getClass().getClassLoader());
    // The shared context is requested so that the reporter's constructor can take its executor
    // service for the playback listener.
    context = (Binding<MediaSystemSharedContext>) linker.requestBinding("com.amazon.avod.media.framework.MediaSystemSharedContext", SmoothStreamingVideoPresentationEventReporter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(reporterFactory);
    getBindings.add(downloadManager);
    getBindings.add(dataConnection);
    // All four bindings go into getBindings and none into injectMembersBindings, because only
    // constructor injection is used.
    getBindings.add(context);
  }

  @Override
  public SmoothStreamingVideoPresentationEventReporter get() {
    // Each call reads the dependency bindings again and constructs a new instance.
    SmoothStreamingVideoPresentationEventReporter result = new SmoothStreamingVideoPresentationEventReporter(reporterFactory.get(), downloadManager.get(), dataConnection.get(), context.get());
    return result;
  }

}
