/*
 * Dagger binding that builds QoSEventManagerFactory through its constructor. attach asks the
 * linker for the DataConnection and QosEventReporterFactory bindings, getDependencies lists both,
 * and get resolves each and passes them in. attach must run before get, since the binding fields
 * stay null until then.
 */
package com.amazon.avod.qos.listeners;

import com.amazon.avod.network.DataConnection;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<QoSEventManagerFactory>} implementation which satisfies
 * Dagger's requirements for creating and injecting instances of the
 * QoSEventManagerFactory class.
 */
public final class QoSEventManagerFactory$$InjectAdapter extends Binding<QoSEventManagerFactory> implements Provider<QoSEventManagerFactory> {
  private Binding<DataConnection> dataConnection;
  private Binding<QosEventReporterFactory> qosEventReporterFactory;

  public QoSEventManagerFactory$$InjectAdapter() {
    // The provide key is the class name and the members key adds the "members/" prefix; the
    // boolean is true, matching the class's @Singleton annotation.
    super("com.amazon.avod.qos.listeners.QoSEventManagerFactory", "members/com.amazon.avod.qos.listeners.QoSEventManagerFactory", true, QoSEventManagerFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    // Keys are the fully qualified type names; the factory class is passed as the requester, along
    // with this class's loader.
    dataConnection = (Binding<DataConnection>) linker.requestBinding("com.amazon.avod.network.DataConnection", QoSEventManagerFactory.class, getClass().getClassLoader());
    qosEventReporterFactory = (Binding<QosEventReporterFactory>) linker.requestBinding("com.amazon.avod.qos.reporter.QosEventReporterFactory", QoSEventManagerFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(dataConnection);
    getBindings.add(qosEventReporterFactory);
  }

  @Override
  public QoSEventManagerFactory get() {
    QoSEventManagerFactory result = new QoSEventManagerFactory(dataConnection.get(), qosEventReporterFactory.get());
    return result;
  }

}
