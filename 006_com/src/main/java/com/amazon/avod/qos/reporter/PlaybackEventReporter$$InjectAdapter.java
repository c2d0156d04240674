/*
 * Creates PlaybackEventReporter instances for a Dagger object graph. attach asks the linker for
 * bindings of the five constructor arguments and for the members binding of EventReporterBase,
 * getDependencies reports those bindings to the graph, and get builds the reporter from them.
 * attach must run before get or injectMembers, because every binding field stays null until then.
 */
package com.amazon.avod.qos.reporter;

import com.amazon.avod.identity.DeviceProperties;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.platform.ExternalDevices;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.capability.BatteryInfoProvider;
import com.amazon.avod.qos.reporter.internal.EventReporterBase;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PlaybackEventReporter$$InjectAdapter extends Binding<PlaybackEventReporter> implements Provider<PlaybackEventReporter>, MembersInjector<PlaybackEventReporter> {
  private Binding<MediaSystemSharedContext> sharedContext;
  private Binding<DeviceProperties> deviceProperties;
  private Binding<DataConnection> dataConnection;
  private Binding<ExternalDevices> externalDevices;
  private Binding<BatteryInfoProvider> batteryInfoProvider;
  private Binding<EventReporterBase> supertype;

  public PlaybackEventReporter$$InjectAdapter() {
    // The first key is used when the reporter is provided and the second when members are injected
    // into an existing instance; false means the binding is not a singleton.
    super("com.amazon.avod.qos.reporter.PlaybackEventReporter", "members/com.amazon.avod.qos.reporter.PlaybackEventReporter", false, PlaybackEventReporter.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    sharedContext = (Binding<MediaSystemSharedContext>) linker.requestBinding("com.amazon.avod.media.framework.MediaSystemSharedContext", PlaybackEventReporter.class, getClass().getClassLoader());
    deviceProperties = (Binding<DeviceProperties>) linker.requestBinding("com.amazon.avod.identity.DeviceProperties", PlaybackEventReporter.class, getClass().getClassLoader());
    dataConnection = (Binding<DataConnection>) linker.requestBinding("com.amazon.avod.network.DataConnection", PlaybackEventReporter.class, getClass().getClassLoader());
    externalDevices = (Binding<ExternalDevices>) linker.requestBinding("com.amazon.avod.media.framework.platform.ExternalDevices", PlaybackEventReporter.class, getClass().getClassLoader());
    batteryInfoProvider = (Binding<BatteryInfoProvider>) linker.requestBinding("com.amazon.avod.playback.capability.BatteryInfoProvider", PlaybackEventReporter.class, getClass().getClassLoader());
    // This requests the superclass members binding rather than a provider, because the reporter is
    // created here and only needs EventReporterBase fields filled in afterwards.
    supertype = (Binding<EventReporterBase>) linker.requestBinding("members/com.amazon.avod.qos.reporter.internal.EventReporterBase", PlaybackEventReporter.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(sharedContext);
    getBindings.add(deviceProperties);
    getBindings.add(dataConnection);
    getBindings.add(externalDevices);
    getBindings.add(batteryInfoProvider);
    // The supertype is listed as a members-injection dependency because it is never asked to
    // create an object.
    injectMembersBindings.add(supertype);
  }

  @Override
  public PlaybackEventReporter get() {
    // Each call creates a new reporter, fetching one value from each constructor binding.
    PlaybackEventReporter result = new PlaybackEventReporter(sharedContext.get(), deviceProperties.get(), dataConnection.get(), externalDevices.get(), batteryInfoProvider.get());
    // Members are injected after construction, so inherited fields are set before the caller sees
    // the instance.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PlaybackEventReporter object) {
    supertype.injectMembers(object);
  }
}
