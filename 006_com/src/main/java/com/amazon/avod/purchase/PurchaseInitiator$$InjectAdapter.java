/*
 * Supplies PurchaseInitiator instances to Dagger's object graph through constructor injection. The
 * linker first calls attach, which looks up one binding per constructor parameter by its key
 * string and stores it in a field. getDependencies then reports those same bindings so the graph
 * can link and check them. Finally, get asks each stored binding for its value and passes all
 * eighteen values to the @Inject constructor. attach must therefore run before getDependencies or
 * get, because every field stays null until it does.
 */
package com.amazon.avod.purchase;

import android.content.Context;

import com.amazon.avod.authenticator.RegistrationHelper;
import com.amazon.avod.client.dialog.DialogsFactory;
import com.amazon.avod.cms.ExternalLauncherNotifier;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.contentrestriction.FSKControls;
import com.amazon.avod.contentrestriction.ParentalControls;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.prime.PrimeSignUpLauncher;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.service.PurchaseServiceClient;
import com.amazon.avod.util.Config;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;
import com.amazon.avod.util.YVLDataManager;
import com.amazon.avod.util.yvl.YVLSyncServiceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Binding representing a constructor injection.
 * Dagger uses bindings like this to create instances
 * of the class when the constructor is annotated with
 * {@link javax.inject.Inject @Inject}.
 */
public final class PurchaseInitiator$$InjectAdapter extends Binding<PurchaseInitiator> implements Provider<PurchaseInitiator> {
  /**
   * One field per constructor parameter of PurchaseInitiator, each filled by attach; adding or
   * removing a parameter means changing a field, its attach line, its getDependencies line and its
   * place in get together.
   */
  private Binding<PurchaseServiceClient> purchaseServiceClient;
  private Binding<AccountManager> accountManager;
  private Binding<ExternalLauncherNotifier> launcherNotifier;
  private Binding<AssociateTagManager> associateTagManager;
  private Binding<YVLSyncServiceManager> yvlSyncServiceManager;
  private Binding<Config> config;
  private Binding<UserConfig> userConfig;
  private Binding<Context> context;
  private Binding<MarketplaceAwarePriceFormatter> marketplaceAwarePriceFormatter;
  private Binding<Provider<YVLDataManager>> yvlDataManagerProvider;
  private Binding<DBOpenHelperFactory> dbOpenHelperFactory;
  private Binding<PurchaseResolver> purchaseResolver;
  private Binding<ParentalControls> parentalControls;
  private Binding<FSKControls> fskControls;
  private Binding<GetAsinDetailsServiceClient> getAsinDetailsClient;
  private Binding<DialogsFactory> dialogsFactory;
  private Binding<RegistrationHelper> registrationHelper;
  private Binding<PrimeSignUpLauncher> primeSignUpLauncher;

  public PurchaseInitiator$$InjectAdapter() {
    // The first key is the one other bindings use to request PurchaseInitiator, and the second is
    // its members-injection key. false marks the binding as not a singleton, which is why get
    // builds a fresh object each time. PurchaseInitiator.class is passed as the requiring type
    // used in error reporting.
    super("com.amazon.avod.purchase.PurchaseInitiator", "members/com.amazon.avod.purchase.PurchaseInitiator", false, PurchaseInitiator.class);
  }

  /**
   * Used to link dependencies of {@code members/com.amazon.avod.purchase.PurchaseInitiator}.
   * {@link dagger.internal.Linker#requestBinding Requests} a {@link dagger.internal.Binding} from the linker
   * for each dependency, storing the returned binding in a field to be used in {@link #get}.
   *
   * @param linker used to {@link dagger.internal.Linker#requestBinding request bindings}.
   */
  @Override
  public void attach(Linker linker) {
    // Every request passes PurchaseInitiator.class as the requester and this adapter's class
    // loader. The linker uses the loader to find a binding for the key when none is registered
    // yet.
    purchaseServiceClient = (Binding<PurchaseServiceClient>) linker.requestBinding("com.amazon.avod.service.PurchaseServiceClient", PurchaseInitiator.class, getClass().getClassLoader());
    accountManager = (Binding<AccountManager>) linker.requestBinding("com.amazon.avod.identity.AccountManager", PurchaseInitiator.class, getClass().getClassLoader());
    launcherNotifier = (Binding<ExternalLauncherNotifier>) linker.requestBinding("com.amazon.avod.cms.ExternalLauncherNotifier", PurchaseInitiator.class, getClass().getClassLoader());
    associateTagManager = (Binding<AssociateTagManager>) linker.requestBinding("com.amazon.avod.purchase.AssociateTagManager", PurchaseInitiator.class, getClass().getClassLoader());
    yvlSyncServiceManager = (Binding<YVLSyncServiceManager>) linker.requestBinding("com.amazon.avod.util.yvl.YVLSyncServiceManager", PurchaseInitiator.class, getClass().getClassLoader());
    config = (Binding<Config>) linker.requestBinding("com.amazon.avod.util.Config", PurchaseInitiator.class, getClass().getClassLoader());
    userConfig = (Binding<UserConfig>) linker.requestBinding("com.amazon.avod.config.UserConfig", PurchaseInitiator.class, getClass().getClassLoader());
    // The Context key is the plain android.content.Context class name, so whatever binding the
    // graph holds for Context is the one the purchase stages and DateTimeUtils receive.
    context = (Binding<Context>) linker.requestBinding("android.content.Context", PurchaseInitiator.class, getClass().getClassLoader());
    marketplaceAwarePriceFormatter = (Binding<MarketplaceAwarePriceFormatter>) linker.requestBinding("com.amazon.avod.util.MarketplaceAwarePriceFormatter", PurchaseInitiator.class, getClass().getClassLoader());
    // The key names Provider<YVLDataManager> rather than YVLDataManager itself. The constructor
    // therefore receives a provider and fetches a YVLDataManager only when one is needed, such as
    // after a successful purchase.
    yvlDataManagerProvider = (Binding<Provider<YVLDataManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.util.YVLDataManager>", PurchaseInitiator.class, getClass().getClassLoader());
    dbOpenHelperFactory = (Binding<DBOpenHelperFactory>) linker.requestBinding("com.amazon.avod.db.DBOpenHelperFactory", PurchaseInitiator.class, getClass().getClassLoader());
    purchaseResolver = (Binding<PurchaseResolver>) linker.requestBinding("com.amazon.avod.purchase.PurchaseResolver", PurchaseInitiator.class, getClass().getClassLoader());
    parentalControls = (Binding<ParentalControls>) linker.requestBinding("com.amazon.avod.contentrestriction.ParentalControls", PurchaseInitiator.class, getClass().getClassLoader());
    fskControls = (Binding<FSKControls>) linker.requestBinding("com.amazon.avod.contentrestriction.FSKControls", PurchaseInitiator.class, getClass().getClassLoader());
    getAsinDetailsClient = (Binding<GetAsinDetailsServiceClient>) linker.requestBinding("com.amazon.avod.service.GetAsinDetailsServiceClient", PurchaseInitiator.class, getClass().getClassLoader());
    dialogsFactory = (Binding<DialogsFactory>) linker.requestBinding("com.amazon.avod.client.dialog.DialogsFactory", PurchaseInitiator.class, getClass().getClassLoader());
    registrationHelper = (Binding<RegistrationHelper>) linker.requestBinding("com.amazon.avod.authenticator.RegistrationHelper", PurchaseInitiator.class, getClass().getClassLoader());
    primeSignUpLauncher = (Binding<PrimeSignUpLauncher>) linker.requestBinding("com.amazon.avod.prime.PrimeSignUpLauncher", PurchaseInitiator.class, getClass().getClassLoader());
  }

  /**
   * Adds the dependencies of this binding.
   *
   * @param getBindings a set to which the dependencies of {@code this} Binding
   * are added.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only getBindings is filled, because every dependency is a constructor argument.
    // injectMembersBindings is left untouched since no fields or methods are injected after
    // construction.
    getBindings.add(purchaseServiceClient);
    getBindings.add(accountManager);
    getBindings.add(launcherNotifier);
    getBindings.add(associateTagManager);
    getBindings.add(yvlSyncServiceManager);
    getBindings.add(config);
    getBindings.add(userConfig);
    getBindings.add(context);
    getBindings.add(marketplaceAwarePriceFormatter);
    getBindings.add(yvlDataManagerProvider);
    getBindings.add(dbOpenHelperFactory);
    getBindings.add(purchaseResolver);
    getBindings.add(parentalControls);
    getBindings.add(fskControls);
    getBindings.add(getAsinDetailsClient);
    getBindings.add(dialogsFactory);
    getBindings.add(registrationHelper);
    getBindings.add(primeSignUpLauncher);
  }

  /**
   * Returns a newly-created {@code PurchaseInitiator} based on the contributed
   * {@code @Inject} constructor and configured using the values provided to
   * {@link #attach}. Each call to {@code get} returns a new instance.
   */
  @Override
  public PurchaseInitiator get() {
    // Arguments are passed positionally, so their order must match the constructor's parameter
    // order exactly. Swapping two bindings of different types would not compile, but two
    // parameters of the same type would silently exchange values.
    PurchaseInitiator result = new PurchaseInitiator(purchaseServiceClient.get(), accountManager.get(), launcherNotifier.get(), associateTagManager.get(), yvlSyncServiceManager.get(), config.get(), userConfig.get(), context.get(), marketplaceAwarePriceFormatter.get(), yvlDataManagerProvider.get(), dbOpenHelperFactory.get(), purchaseResolver.get(), parentalControls.get(), fskControls.get(), getAsinDetailsClient.get(), dialogsFactory.get(), registrationHelper.get(), primeSignUpLauncher.get());
    return result;
  }

}
