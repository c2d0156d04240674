/*
 * Lets Dagger build a BaseSettings and fill its seven @Inject fields. attach asks the Linker for
 * one Binding per field, keyed by the field type's fully qualified name. getDependencies reports
 * all seven as member-injection dependencies, and injectMembers copies each binding's value into
 * the matching field. get constructs a BaseSettings with its no-argument constructor and then
 * injects it. attach must run before the other methods, since every binding field is null until
 * then.
 */
package com.amazon.avod.settings.page;

import com.amazon.avod.client.activity.feature.DefaultAccountChangeWatcher;
import com.amazon.avod.client.clicklistener.LinkActionResolver;
import com.amazon.avod.client.controller.HeaderController;
import com.amazon.avod.client.navigation.NavigationPaneFactory;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.rightpanel.RightPanelControllerFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dependency injection support class based on generated Dagger Adapter.
 */
public final class BaseSettings$$InjectAdapter extends Binding<BaseSettings> implements Provider<BaseSettings>, MembersInjector<BaseSettings> {
  /**
   * Each Binding field pairs with the BaseSettings field of the same name and stays null until
   * attach runs.
   */
  private Binding<DefaultAccountChangeWatcher> mAccountChangeWatcher;
  private Binding<UserConfig> mUserConfig;
  private Binding<LinkActionResolver> mLinkActionResolver;
  private Binding<ClientDownloadManager> mClientDownloadManager;
  private Binding<HeaderController.Factory> mHeaderControllerFactory;
  private Binding<NavigationPaneFactory> mNavigationPaneFactory;
  private Binding<RightPanelControllerFactory> mRightPanelControllerFactory;

  public BaseSettings$$InjectAdapter() {
    // Sets the provider key to the class name and the members key to the same name with a
    // "members/" prefix; false marks the binding as not a singleton, so each get call builds a new
    // activity object.
    super("com.amazon.avod.settings.page.BaseSettings", "members/com.amazon.avod.settings.page.BaseSettings", false, BaseSettings.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each request is made on behalf of BaseSettings and uses this adapter's class loader; nested
    // types use '$' in the key, as the HeaderController.Factory request shows.
    mAccountChangeWatcher = (Binding<DefaultAccountChangeWatcher>) linker.requestBinding("com.amazon.avod.client.activity.feature.DefaultAccountChangeWatcher", BaseSettings.class, getClass().getClassLoader());
    mUserConfig = (Binding<UserConfig>) linker.requestBinding("com.amazon.avod.config.UserConfig", BaseSettings.class, getClass().getClassLoader());
    mLinkActionResolver = (Binding<LinkActionResolver>) linker.requestBinding("com.amazon.avod.client.clicklistener.LinkActionResolver", BaseSettings.class, getClass().getClassLoader());
    mClientDownloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager", BaseSettings.class, getClass().getClassLoader());
    mHeaderControllerFactory = (Binding<HeaderController.Factory>) linker.requestBinding("com.amazon.avod.client.controller.HeaderController$Factory", BaseSettings.class, getClass().getClassLoader());
    mNavigationPaneFactory = (Binding<NavigationPaneFactory>) linker.requestBinding("com.amazon.avod.client.navigation.NavigationPaneFactory", BaseSettings.class, getClass().getClassLoader());
    mRightPanelControllerFactory = (Binding<RightPanelControllerFactory>) linker.requestBinding("com.amazon.avod.rightpanel.RightPanelControllerFactory", BaseSettings.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven go into injectMembersBindings and none into getBindings, because the dependencies
    // are set on fields after construction, not passed to a constructor.
    injectMembersBindings.add(mAccountChangeWatcher);
    injectMembersBindings.add(mUserConfig);
    injectMembersBindings.add(mLinkActionResolver);
    injectMembersBindings.add(mClientDownloadManager);
    injectMembersBindings.add(mHeaderControllerFactory);
    injectMembersBindings.add(mNavigationPaneFactory);
    injectMembersBindings.add(mRightPanelControllerFactory);
  }

  @Override
  public BaseSettings get() {
    BaseSettings result = new BaseSettings();
    // The same path injectMembers takes for an object built elsewhere, so both routes end with the
    // same seven fields set.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BaseSettings object) {
    // Each value comes from the binding's get at injection time, so the field receives whatever
    // that binding provides at that point.
    object.mAccountChangeWatcher = mAccountChangeWatcher.get();
    object.mUserConfig = mUserConfig.get();
    object.mLinkActionResolver = mLinkActionResolver.get();
    object.mClientDownloadManager = mClientDownloadManager.get();
    object.mHeaderControllerFactory = mHeaderControllerFactory.get();
    object.mNavigationPaneFactory = mNavigationPaneFactory.get();
    object.mRightPanelControllerFactory = mRightPanelControllerFactory.get();
  }
}
