/*
 * Registers the eight bindings of EdModule_Dagger with a Dagger 1 object graph by wrapping each
 * provider method in a small binding class. The constructor hands the module's entry points,
 * included modules and flags to ModuleAdapter, and getBindings contributes one binding per key. A
 * binding that needs another object asks the Linker for it in attach and reports it in
 * getDependencies so graph validation can see it. On each get it passes the resolved value to the
 * matching module method. No binding is marked singleton, so each get calls the module method
 * again.
 */
package com.amazon.avod.guice;

import android.content.Context;

import com.amazon.avod.client.clicklistener.PersonalVideosClickListenerFactory;
import com.amazon.avod.client.dialog.BigScreenUnifiedDialogsUnavailableFactory;
import com.amazon.avod.client.dialog.PrimeDialogBuilderFactory;
import com.amazon.avod.client.dialog.UnifiedDialogsFactory;
import com.amazon.avod.contentrestriction.FSKControls;
import com.amazon.avod.contentrestriction.ParentalControls;
import com.amazon.avod.contentrestriction.impl.NoParentalControls;
import com.amazon.avod.device.ISoftkeysBuilder;
import com.amazon.avod.playback.contentrestriction.impl.DefaultFSKControls;
import com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay.NoPurchaseVideoPlayStateFactory;
import com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay.VideoPlayStateFactory;
import com.amazon.avod.prime.PrimeSignUpLauncher;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

public final class EdModule_Dagger$$ModuleAdapter extends ModuleAdapter<EdModule_Dagger> {
  /**
   * Keys prefixed with "members/" name classes whose injectable members this graph must be able to
   * fill, mirroring the module's injects list.
   */
  private static final String[] INJECTS = { "members/com.amazon.avod.TVApplication", "members/com.amazon.avod.playbackclient.EdPlaybackActivity", "members/com.amazon.avod.playbackclient.test.EdTestPlaybackActivity", "members/com.amazon.avod.syncservice.AndroidTVNetworkInfoIntentService", "members/com.amazon.avod.purchase.PurchaseResolver", "members/com.amazon.avod.syncservice.SyncService", "members/com.amazon.avod.core.ItemCache", "members/com.amazon.avod.service.AddToWatchlistServiceClient", "members/com.amazon.avod.service.RemoveFromWatchlistServiceClient", };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  /**
   * Building this module's graph also pulls in the bindings of these modules, one of which is the
   * overrides module.
   */
  private static final Class<?>[] INCLUDES = { ApplicationModule_Dagger.class, EdModule_DaggerOverrides.class, };

  public EdModule_Dagger$$ModuleAdapter() {
    // Arguments in order are: module class, entry keys, static injections, overrides false,
    // includes, complete false so unresolved keys may be left to other modules, and library true
    // so unused bindings raise no error. The module's only constructor takes a Context, so callers
    // supply an instance rather than letting the adapter create one.
    super(EdModule_Dagger.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  /**
   * Each key is the fully qualified name of the bound type and must exactly match the key
   * consumers request, or the binding is never found.
   */
  @Override public void getBindings(BindingsGroup map, EdModule_Dagger module) {
    map.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.client.dialog.UnifiedDialogsFactory", new ProvideUnifiedDialogsFactoryProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.contentrestriction.ParentalControls", new ProvideParentalControlsProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.contentrestriction.FSKControls", new ProvideFSKControlsProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.device.ISoftkeysBuilder", new ProvideISoftkeysBuilderProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay.VideoPlayStateFactory", new ProvideVideoPlayStateFactoryProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.client.clicklistener.PersonalVideosClickListenerFactory", new ProvidePersonalVideosClickListenerFactoryProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.prime.PrimeSignUpLauncher", new ProvidePrimeSignUpLauncherProvidesAdapter(module));
  }

  /**
   * Binds Context to the instance the module was constructed with; it has no dependencies, so
   * attach and getDependencies are not overridden.
   */
  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final EdModule_Dagger module;

    public ProvideContextProvidesAdapter(EdModule_Dagger module) {
      // The false marks the binding as unscoped, and the last two strings identify the providing
      // module class and method in this binding's description.
      super("android.content.Context", false, "com.amazon.avod.guice.EdModule_Dagger", "provideContext");
      this.module = module;
      // The library marking keeps Dagger from flagging this binding as unused when no injection
      // point needs it.
      setLibrary(true);
    }

    @Override public Context get() {
      return module.provideContext();
    }
  }

  public static final class ProvideUnifiedDialogsFactoryProvidesAdapter extends ProvidesBinding<UnifiedDialogsFactory> implements Provider<UnifiedDialogsFactory> {
    private final EdModule_Dagger module;
    /**
     * This field is filled in attach, so it stays null until the linker has linked this binding,
     * and a get before that would throw a NullPointerException.
     */
    private Binding<BigScreenUnifiedDialogsUnavailableFactory> factory;

    public ProvideUnifiedDialogsFactoryProvidesAdapter(EdModule_Dagger module) {
      super("com.amazon.avod.client.dialog.UnifiedDialogsFactory", false, "com.amazon.avod.guice.EdModule_Dagger", "provideUnifiedDialogsFactory");
      this.module = module;
      setLibrary(true);
    }

    /**
     * requestBinding resolves the key across the whole graph with EdModule_Dagger as the
     * requester, and the unchecked cast relies on the key matching the field's type.
     */
    @Override public void attach(Linker linker) {
      factory = (Binding<BigScreenUnifiedDialogsUnavailableFactory>) linker.requestBinding("com.amazon.avod.client.dialog.BigScreenUnifiedDialogsUnavailableFactory", EdModule_Dagger.class, getClass().getClassLoader());
    }

    /**
     * Listing the dependency lets the graph check that BigScreenUnifiedDialogsUnavailableFactory
     * is bound before this binding is used.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(factory);
    }

    /**
     * Obtains the dialogs factory through its own binding and hands it to the module, which
     * returns it unchanged as the UnifiedDialogsFactory.
     */
    @Override public UnifiedDialogsFactory get() {
      return module.provideUnifiedDialogsFactory(factory.get());
    }
  }

  /**
   * This follows the same three steps as the dialogs binding: link NoParentalControls, report it,
   * and return it through provideParentalControls as ParentalControls.
   */
  public static final class ProvideParentalControlsProvidesAdapter extends ProvidesBinding<ParentalControls> implements Provider<ParentalControls> {
    private final EdModule_Dagger module;
    private Binding<NoParentalControls> controls;

    public ProvideParentalControlsProvidesAdapter(EdModule_Dagger module) {
      super("com.amazon.avod.contentrestriction.ParentalControls", false, "com.amazon.avod.guice.EdModule_Dagger", "provideParentalControls");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      controls = (Binding<NoParentalControls>) linker.requestBinding("com.amazon.avod.contentrestriction.impl.NoParentalControls", EdModule_Dagger.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(controls);
    }

    @Override public ParentalControls get() {
      return module.provideParentalControls(controls.get());
    }
  }

  /**
   * Maps FSKControls onto whatever the graph provides for DefaultFSKControls, using the same
   * attach, dependency and get steps.
   */
  public static final class ProvideFSKControlsProvidesAdapter extends ProvidesBinding<FSKControls> implements Provider<FSKControls> {
    private final EdModule_Dagger module;
    private Binding<DefaultFSKControls> controls;

    public ProvideFSKControlsProvidesAdapter(EdModule_Dagger module) {
      super("com.amazon.avod.contentrestriction.FSKControls", false, "com.amazon.avod.guice.EdModule_Dagger", "provideFSKControls");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      controls = (Binding<DefaultFSKControls>) linker.requestBinding("com.amazon.avod.playback.contentrestriction.impl.DefaultFSKControls", EdModule_Dagger.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(controls);
    }

    @Override public FSKControls get() {
      return module.provideFSKControls(controls.get());
    }
  }

  public static final class ProvideISoftkeysBuilderProvidesAdapter extends ProvidesBinding<ISoftkeysBuilder> implements Provider<ISoftkeysBuilder> {
    private final EdModule_Dagger module;

    public ProvideISoftkeysBuilderProvidesAdapter(EdModule_Dagger module) {
      super("com.amazon.avod.device.ISoftkeysBuilder", false, "com.amazon.avod.guice.EdModule_Dagger", "provideISoftkeysBuilder");
      this.module = module;
      setLibrary(true);
    }

    /**
     * Calls the module on every request, so each injection of ISoftkeysBuilder gets a fresh
     * DefaultSoftkeysBuilder.
     */
    @Override public ISoftkeysBuilder get() {
      return module.provideISoftkeysBuilder();
    }
  }

  /**
   * Links NoPurchaseVideoPlayStateFactory and exposes it as VideoPlayStateFactory through
   * provideVideoPlayStateFactory.
   */
  public static final class ProvideVideoPlayStateFactoryProvidesAdapter extends ProvidesBinding<VideoPlayStateFactory> implements Provider<VideoPlayStateFactory> {
    private final EdModule_Dagger module;
    private Binding<NoPurchaseVideoPlayStateFactory> factory;

    public ProvideVideoPlayStateFactoryProvidesAdapter(EdModule_Dagger module) {
      super("com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay.VideoPlayStateFactory", false, "com.amazon.avod.guice.EdModule_Dagger", "provideVideoPlayStateFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      factory = (Binding<NoPurchaseVideoPlayStateFactory>) linker.requestBinding("com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay.NoPurchaseVideoPlayStateFactory", EdModule_Dagger.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(factory);
    }

    @Override public VideoPlayStateFactory get() {
      return module.provideVideoPlayStateFactory(factory.get());
    }
  }

  /**
   * Has no dependencies, and each get returns a new EdPersonalVideosClickListenerFactory from the
   * module.
   */
  public static final class ProvidePersonalVideosClickListenerFactoryProvidesAdapter extends ProvidesBinding<PersonalVideosClickListenerFactory> implements Provider<PersonalVideosClickListenerFactory> {
    private final EdModule_Dagger module;

    public ProvidePersonalVideosClickListenerFactoryProvidesAdapter(EdModule_Dagger module) {
      super("com.amazon.avod.client.clicklistener.PersonalVideosClickListenerFactory", false, "com.amazon.avod.guice.EdModule_Dagger", "providePersonalVideosClickListenerFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override public PersonalVideosClickListenerFactory get() {
      return module.providePersonalVideosClickListenerFactory();
    }
  }

  public static final class ProvidePrimeSignUpLauncherProvidesAdapter extends ProvidesBinding<PrimeSignUpLauncher> implements Provider<PrimeSignUpLauncher> {
    private final EdModule_Dagger module;
    /**
     * Holds a binding for a Provider rather than for the factory itself, so the launcher can
     * obtain PrimeDialogBuilderFactory later instead of at injection time.
     */
    private Binding<Provider<PrimeDialogBuilderFactory>> primeDialogBuilderFactoryProvider;

    public ProvidePrimeSignUpLauncherProvidesAdapter(EdModule_Dagger module) {
      super("com.amazon.avod.prime.PrimeSignUpLauncher", false, "com.amazon.avod.guice.EdModule_Dagger", "providePrimeSignUpLauncher");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // The key wraps the factory's type in javax.inject.Provider, and Dagger answers such keys
      // with a provider backed by the factory's own binding.
      primeDialogBuilderFactoryProvider = (Binding<Provider<PrimeDialogBuilderFactory>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.client.dialog.PrimeDialogBuilderFactory>", EdModule_Dagger.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(primeDialogBuilderFactoryProvider);
    }

    @Override public PrimeSignUpLauncher get() {
      // Calling get on this binding yields the Provider, not a factory, and the module passes that
      // Provider into a new DefaultPrimeSignUpLauncher.
      return module.providePrimeSignUpLauncher(primeDialogBuilderFactoryProvider.get());
    }
  }
}
