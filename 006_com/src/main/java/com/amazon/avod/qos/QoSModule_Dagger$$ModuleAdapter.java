/*
 * Registers the QoSModule_Dagger bindings with the Dagger linker: one binding for
 * EventReporterFactory and one contribution to the Set of MediaComponent. Each nested adapter asks
 * the linker for its single dependency in attach, reports that dependency in getDependencies, and
 * in get passes a resolved instance of it to the matching module method. attach has to run before
 * get, because the dependency fields stay null until the linker fills them.
 */
package com.amazon.avod.qos;

import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.qos.internal.event.QosEventModelMediaComponent;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;
import dagger.internal.SetBinding;

import java.util.Set;

import javax.inject.Provider;

public final class QoSModule_Dagger$$ModuleAdapter extends ModuleAdapter<QoSModule_Dagger> {
  private static final String[] INJECTS = {
      "com.amazon.avod.media.playback.reporting.EventReporterFactory", };
  private static final Class<?>[] STATIC_INJECTIONS = {};
  private static final Class<?>[] INCLUDES = {};

  public QoSModule_Dagger$$ModuleAdapter() {
    // Passes no static injections and no included modules, so this module brings in only the
    // bindings added in getBindings.
    super(QoSModule_Dagger.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override 
  public QoSModule_Dagger newModule() {
    return new QoSModule_Dagger();
  }

  @Override 
  public void getBindings(BindingsGroup map, QoSModule_Dagger module) {
    // EventReporterFactory is registered as a single keyed binding, so one provider answers every
    // request for that key.
    map.contributeProvidesBinding("com.amazon.avod.media.playback.reporting.EventReporterFactory", new ProvideEventReporterFactoryProvidesAdapter(module));
    // The MediaComponent is added to a set keyed by the full Set type string, so components from
    // other modules can join the same injected set.
    SetBinding.add(map, "java.util.Set<com.amazon.avod.media.framework.MediaComponent>", new ProvideEventModelMediaComponentProvidesAdapter(module));
  }

  public static final class ProvideEventReporterFactoryProvidesAdapter extends ProvidesBinding<EventReporterFactory> implements Provider<EventReporterFactory> {
    private final QoSModule_Dagger module;
    private Binding<QosEventReporterFactory> reporterFactory;

    public ProvideEventReporterFactoryProvidesAdapter(QoSModule_Dagger module) {
      // The last two strings name the module class and method, and false marks the binding as not
      // a singleton, so each get calls the module method again.
      super("com.amazon.avod.media.playback.reporting.EventReporterFactory", false, "com.amazon.avod.qos.QoSModule_Dagger", "provideEventReporterFactory");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override 
    public void attach(Linker linker) {
      // The lookup returns an untyped Binding, hence the unchecked cast; the module class is
      // passed as the type that requires it.
      reporterFactory = (Binding<QosEventReporterFactory>) linker.requestBinding("com.amazon.avod.qos.reporter.QosEventReporterFactory", QoSModule_Dagger.class, getClass().getClassLoader());
    }

    @Override 
    public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
      get.add(reporterFactory);
    }

    @Override 
    public EventReporterFactory get() {
      // The factory is resolved on every call and handed straight to the module method.
      return module.provideEventReporterFactory(reporterFactory.get());
    }
  }

  public static final class ProvideEventModelMediaComponentProvidesAdapter extends ProvidesBinding<MediaComponent> implements Provider<MediaComponent> {
    private final QoSModule_Dagger module;
    private Binding<QosEventModelMediaComponent> component;

    public ProvideEventModelMediaComponentProvidesAdapter(QoSModule_Dagger module) {
      // The key here is the bare MediaComponent type, while getBindings files this adapter under
      // the Set key.
      super("com.amazon.avod.media.framework.MediaComponent", false, "com.amazon.avod.qos.QoSModule_Dagger", "provideEventModelMediaComponent");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override 
    public void attach(Linker linker) {
      component = (Binding<QosEventModelMediaComponent>) linker.requestBinding("com.amazon.avod.qos.internal.event.QosEventModelMediaComponent", QoSModule_Dagger.class, getClass().getClassLoader());
    }

    @Override 
    public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
      get.add(component);
    }

    @Override 
    public MediaComponent get() {
      return module.provideEventModelMediaComponent(component.get());
    }
  }
}
