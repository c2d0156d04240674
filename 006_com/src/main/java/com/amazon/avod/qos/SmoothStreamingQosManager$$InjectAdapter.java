/*
 * Dagger provider binding that builds the SmoothStreamingQosManager singleton. attach resolves the
 * three constructor dependencies through the linker, getDependencies reports them to the graph,
 * and get constructs the manager from their current values. attach must run before get, because
 * the binding fields stay null until then.
 */
package com.amazon.avod.qos;

import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code javax.inject.Provider}-binding for {@link SmoothStreamingQosManager}.
 */
public final class SmoothStreamingQosManager$$InjectAdapter extends Binding<SmoothStreamingQosManager> implements Provider<SmoothStreamingQosManager> {
  private Binding<QosEventReporterFactory> reporterFactory;
  private Binding<DownloadManager> downloadManager;
  private Binding<DataConnection> dataConnection;

  public SmoothStreamingQosManager$$InjectAdapter() {
    // The third argument, true, marks this binding as singleton-scoped, which matches the
    // @Singleton annotation on the manager.
    super("com.amazon.avod.qos.SmoothStreamingQosManager", "members/com.amazon.avod.qos.SmoothStreamingQosManager", true, SmoothStreamingQosManager.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    reporterFactory = (Binding<QosEventReporterFactory>) linker.requestBinding("com.amazon.avod.qos.reporter.QosEventReporterFactory", SmoothStreamingQosManager.class, getClass().getClassLoader());
    downloadManager = (Binding<DownloadManager>) linker.requestBinding("com.amazon.avod.media.download.DownloadManager", SmoothStreamingQosManager.class, getClass().getClassLoader());
    dataConnection = (Binding<DataConnection>) linker.requestBinding("com.amazon.avod.network.DataConnection", SmoothStreamingQosManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only constructor dependencies go into getBindings. injectMembersBindings stays empty because
    // the manager has no injected fields.
    getBindings.add(reporterFactory);
    getBindings.add(downloadManager);
    getBindings.add(dataConnection);
  }

  @Override
  public SmoothStreamingQosManager get() {
    // The arguments follow the constructor's parameter order: reporter factory, download manager,
    // data connection.
    SmoothStreamingQosManager result = new SmoothStreamingQosManager(reporterFactory.get(), downloadManager.get(), dataConnection.get());
    return result;
  }

}
