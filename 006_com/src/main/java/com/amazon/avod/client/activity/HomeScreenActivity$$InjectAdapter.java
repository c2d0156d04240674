/*
 * Fills HomeScreenActivity's injected fields through Dagger's runtime binding API. attach resolves
 * one binding for each field, plus the members binding of BaseClientActivity. getDependencies
 * reports all of them as members-injection dependencies. injectMembers then copies each binding's
 * value into the matching field and hands the object to the supertype binding, so the inherited
 * fields are filled as well. attach has to run before get or injectMembers, because every binding
 * field stays null until then.
 */
package com.amazon.avod.client.activity;

import com.amazon.avod.client.activity.feature.DeleteExpiredContent;
import com.amazon.avod.cms.ExternalLauncherNotifier;
import com.amazon.avod.homescreen.FullySupportedLocaleHomeScreenViewSwitcher;
import com.amazon.avod.identity.MarketplaceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class HomeScreenActivity$$InjectAdapter extends Binding<HomeScreenActivity> implements Provider<HomeScreenActivity>, MembersInjector<HomeScreenActivity> {
  private Binding<DeleteExpiredContent> mQueryExpiredContentFeature;
  private Binding<MarketplaceManager> mMarketplaceManager;
  private Binding<ExternalLauncherNotifier> mLauncherNotifier;
  private Binding<Provider<FullySupportedLocaleHomeScreenViewSwitcher>> mFullySupportedLocaleHomeScreenViewSwitcherProvider;
  private Binding<BaseClientActivity> supertype;

  public HomeScreenActivity$$InjectAdapter() {
    // The adapter is registered under both the plain type key and the members/ key. The false flag
    // marks it as not a singleton, so every get() builds a new activity.
    super("com.amazon.avod.client.activity.HomeScreenActivity", "members/com.amazon.avod.client.activity.HomeScreenActivity", false, HomeScreenActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    // Bindings are looked up by fully qualified key strings, so moving or renaming one of these
    // types also means updating its key here.
    mQueryExpiredContentFeature = (Binding<DeleteExpiredContent>)linker.requestBinding("com.amazon.avod.client.activity.feature.DeleteExpiredContent", HomeScreenActivity.class, getClass().getClassLoader());
    mMarketplaceManager = (Binding<MarketplaceManager>)linker.requestBinding("com.amazon.avod.identity.MarketplaceManager", HomeScreenActivity.class, getClass().getClassLoader());
    mLauncherNotifier = (Binding<ExternalLauncherNotifier>)linker.requestBinding("com.amazon.avod.cms.ExternalLauncherNotifier", HomeScreenActivity.class, getClass().getClassLoader());
    // The key names the Provider itself, so the activity receives a provider and only creates the
    // view switcher when it calls get().
    mFullySupportedLocaleHomeScreenViewSwitcherProvider = (Binding<Provider<FullySupportedLocaleHomeScreenViewSwitcher>>)linker.requestBinding("javax.inject.Provider<com.amazon.avod.homescreen.FullySupportedLocaleHomeScreenViewSwitcher>", HomeScreenActivity.class, getClass().getClassLoader());
    supertype = (Binding<BaseClientActivity>)linker.requestBinding("members/com.amazon.avod.client.activity.BaseClientActivity", HomeScreenActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mQueryExpiredContentFeature);
    injectMembersBindings.add(mMarketplaceManager);
    injectMembersBindings.add(mLauncherNotifier);
    injectMembersBindings.add(mFullySupportedLocaleHomeScreenViewSwitcherProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public HomeScreenActivity get() {
    HomeScreenActivity result = new HomeScreenActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(HomeScreenActivity object) {
    // The activity's own four fields are assigned first, and the base class members are filled
    // last by the supertype binding.
    object.mQueryExpiredContentFeature = mQueryExpiredContentFeature.get();
    object.mMarketplaceManager = mMarketplaceManager.get();
    object.mLauncherNotifier = mLauncherNotifier.get();
    object.mFullySupportedLocaleHomeScreenViewSwitcherProvider = mFullySupportedLocaleHomeScreenViewSwitcherProvider.get();
    supertype.injectMembers(object);
  }
}
