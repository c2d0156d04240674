package com.amazon.avod.purchase;

import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.BrowseServiceClient;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.Config;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@link com.amazon.avod.purchase.PurchaseResolver}.
 */
public final class PurchaseResolver$$InjectAdapter extends Binding<PurchaseResolver> implements Provider<PurchaseResolver> {

  private Binding<DataConnection> dataConnection;
  private Binding<GetAsinDetailsServiceClient> getAsinDetailsServiceClient;
  private Binding<BrowseServiceClient> browseServiceClient;
  private Binding<Config> config;

  /**
   * The false argument marks this binding as not a singleton. Every get() therefore builds a new
   * PurchaseResolver with its own RetryHelper.
   */
  public PurchaseResolver$$InjectAdapter() {
    super("com.amazon.avod.purchase.PurchaseResolver", "members/com.amazon.avod.purchase.PurchaseResolver", false, PurchaseResolver.class);
  }

  /**
   * Used to retrieve the dependency bindings.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are fully qualified class names and must match the keys the providing bindings are
    // registered under. attach must run before get(), which dereferences these fields.
    dataConnection = (Binding<DataConnection>) linker.requestBinding("com.amazon.avod.network.DataConnection", PurchaseResolver.class, getClass().getClassLoader());
    getAsinDetailsServiceClient = (Binding<GetAsinDetailsServiceClient>) linker.requestBinding("com.amazon.avod.service.GetAsinDetailsServiceClient", PurchaseResolver.class, getClass().getClassLoader());
    browseServiceClient = (Binding<BrowseServiceClient>) linker.requestBinding("com.amazon.avod.service.BrowseServiceClient", PurchaseResolver.class, getClass().getClassLoader());
    config = (Binding<Config>) linker.requestBinding("com.amazon.avod.util.Config", PurchaseResolver.class, getClass().getClassLoader());
  }

  /**
   * Used to store the dependencies of this Binding in the registry. This is used so that someone that is attempting to inject a different binding
   * can use the injection of the impl class to determine what dependencies he can use.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only constructor dependencies are listed, and injectMembersBindings is left empty.
    getBindings.add(dataConnection);
    getBindings.add(getAsinDetailsServiceClient);
    getBindings.add(browseServiceClient);
    getBindings.add(config);
  }

  /**
   * This returns a instance of the concrete Binding (PurchaseResolver).
   */
  @Override
  public PurchaseResolver get() {
    // Uses the Config constructor, so the retry timeout is read from Config each time an instance
    // is built.
    PurchaseResolver result = new PurchaseResolver(dataConnection.get(), getAsinDetailsServiceClient.get(), browseServiceClient.get(), config.get());
    return result;
  }

}
