/*
 * Supplies ClickListenerFactory to the Dagger object graph: attach asks the Linker for one binding
 * per constructor dependency, getDependencies reports those same bindings so the graph can be
 * validated and linked, and get builds the factory from their current values. attach must run
 * before get, because every binding field is null until the Linker fills it in and get
 * dereferences all thirteen. The set of fields requested in attach, the set added in
 * getDependencies and the argument list in get have to stay in step with the ClickListenerFactory
 * constructor whenever it changes.
 */
package com.amazon.avod.client.clicklistener;

import android.content.Context;

import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogsFactory;
import com.amazon.avod.client.dialog.UnifiedDialogsFactory;
import com.amazon.avod.client.dialog.YVLDownloadDialogBuilderFactory;
import com.amazon.avod.device.IDeviceCapability;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.resume.LibraryItemBasedWatchOptionGenerator;
import com.amazon.avod.resume.WatchOptionGenerator;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.BlackCurtainTimer;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides {@link ClickListenerFactory} instances.
 */
public final class ClickListenerFactory$$InjectAdapter
    extends Binding<ClickListenerFactory>
    implements Provider<ClickListenerFactory> {
  /**
   * Each field is a handle to another binding, resolved in attach, rather than the dependency
   * itself; the value is only read through get() when the factory is built.
   */
  private Binding<Context> appContext;
  private Binding<DataConnection> dataConnection;
  private Binding<UnifiedDialogsFactory> unifiedDialogsFactory;
  private Binding<DialogsFactory> dialogsFactory;
  private Binding<ClientDownloadManager> downloadManager;
  private Binding<YVLDownloadDialogBuilderFactory> downloadDialogBuilderFactory;
  private Binding<DialogBuilderFactory> dialogBuilderFactory;
  private Binding<GetAsinDetailsServiceClient> getAsinDetailsServiceClient;
  private Binding<BlackCurtainTimer> blackCurtainTimer;
  private Binding<IDeviceCapability> deviceCapability;
  private Binding<WatchOptionGenerator> watchOptionGenerator;
  private Binding<LibraryItemBasedWatchOptionGenerator> libraryItemBasedWatchOptionGenerator;
  private Binding<PersonalVideosClickListenerFactory> personalVideosClickListener;

  public ClickListenerFactory$$InjectAdapter() {
    // The first key is the provider key used for injection by type, the second the
    // members-injection key; the boolean flag marks the binding as a singleton, so the graph is
    // expected to build at most one ClickListenerFactory.
    super("com.amazon.avod.client.clicklistener.ClickListenerFactory", "members/com.amazon.avod.client.clicklistener.ClickListenerFactory", true, ClickListenerFactory.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are plain fully-qualified class names, so a dependency bound under a qualifier would
    // not be matched; ClickListenerFactory.class is passed as the requesting type so a missing
    // binding can be reported against it.
    appContext = (Binding<Context>) linker.requestBinding("android.content.Context", ClickListenerFactory.class, getClass().getClassLoader());
    dataConnection = (Binding<DataConnection>) linker.requestBinding("com.amazon.avod.network.DataConnection", ClickListenerFactory.class, getClass().getClassLoader());
    unifiedDialogsFactory = (Binding<UnifiedDialogsFactory>) linker.requestBinding("com.amazon.avod.client.dialog.UnifiedDialogsFactory", ClickListenerFactory.class, getClass().getClassLoader());
    dialogsFactory = (Binding<DialogsFactory>) linker.requestBinding("com.amazon.avod.client.dialog.DialogsFactory", ClickListenerFactory.class, getClass().getClassLoader());
    downloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager", ClickListenerFactory.class, getClass().getClassLoader());
    downloadDialogBuilderFactory = (Binding<YVLDownloadDialogBuilderFactory>) linker.requestBinding("com.amazon.avod.client.dialog.YVLDownloadDialogBuilderFactory", ClickListenerFactory.class, getClass().getClassLoader());
    dialogBuilderFactory = (Binding<DialogBuilderFactory>) linker.requestBinding("com.amazon.avod.client.dialog.DialogBuilderFactory", ClickListenerFactory.class, getClass().getClassLoader());
    getAsinDetailsServiceClient = (Binding<GetAsinDetailsServiceClient>) linker.requestBinding("com.amazon.avod.service.GetAsinDetailsServiceClient", ClickListenerFactory.class, getClass().getClassLoader());
    blackCurtainTimer = (Binding<BlackCurtainTimer>) linker.requestBinding("com.amazon.avod.util.BlackCurtainTimer", ClickListenerFactory.class, getClass().getClassLoader());
    deviceCapability = (Binding<IDeviceCapability>) linker.requestBinding("com.amazon.avod.device.IDeviceCapability", ClickListenerFactory.class, getClass().getClassLoader());
    watchOptionGenerator = (Binding<WatchOptionGenerator>) linker.requestBinding("com.amazon.avod.resume.WatchOptionGenerator", ClickListenerFactory.class, getClass().getClassLoader());
    libraryItemBasedWatchOptionGenerator = (Binding<LibraryItemBasedWatchOptionGenerator>) linker.requestBinding("com.amazon.avod.resume.LibraryItemBasedWatchOptionGenerator", ClickListenerFactory.class, getClass().getClassLoader());
    personalVideosClickListener = (Binding<PersonalVideosClickListenerFactory>) linker.requestBinding("com.amazon.avod.client.clicklistener.PersonalVideosClickListenerFactory", ClickListenerFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding requested in attach is added here as a get-time dependency and none as a
    // members-injection dependency, since the factory receives everything through its constructor.
    getBindings.add(appContext);
    getBindings.add(dataConnection);
    getBindings.add(unifiedDialogsFactory);
    getBindings.add(dialogsFactory);
    getBindings.add(downloadManager);
    getBindings.add(downloadDialogBuilderFactory);
    getBindings.add(dialogBuilderFactory);
    getBindings.add(getAsinDetailsServiceClient);
    getBindings.add(blackCurtainTimer);
    getBindings.add(deviceCapability);
    getBindings.add(watchOptionGenerator);
    getBindings.add(libraryItemBasedWatchOptionGenerator);
    getBindings.add(personalVideosClickListener);
  }

  @Override
  public ClickListenerFactory get() {
    // Arguments are positional and must follow the constructor's parameter order exactly; two
    // bindings of compatible types swapped here would still compile but wire the wrong objects.
    ClickListenerFactory result = new ClickListenerFactory(appContext.get(), dataConnection.get(), unifiedDialogsFactory.get(), dialogsFactory.get(), downloadManager.get(), downloadDialogBuilderFactory.get(), dialogBuilderFactory.get(), getAsinDetailsServiceClient.get(), blackCurtainTimer.get(), deviceCapability.get(), watchOptionGenerator.get(), libraryItemBasedWatchOptionGenerator.get(), personalVideosClickListener.get());
    return result;
  }

}
