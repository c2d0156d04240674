/*
 * Dagger members-injection adapter that fills the injected fields of BaseClientActivity. The
 * linker first calls attach, which looks up one binding per field by key, plus a members binding
 * for the BaseActivity superclass. getDependencies then reports all of them so the graph can be
 * linked and checked. injectMembers must run only after attach, because the binding fields stay
 * null until then. It copies each binding's current value into the activity's package-visible
 * fields and then lets the superclass binding inject the inherited members.
 */
package com.amazon.avod.client.activity;

import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.clicklistener.LinkActionResolver;
import com.amazon.avod.client.controller.HeaderController;
import com.amazon.avod.client.dialog.UnifiedDialogsFactory;
import com.amazon.avod.client.navigation.NavigationPaneFactory;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.rightpanel.RightPanelControllerFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<BaseClientActivity>} implementation which injects members into {@link BaseClientActivity}.
 */
public final class BaseClientActivity$$InjectAdapter extends Binding<BaseClientActivity> implements MembersInjector<BaseClientActivity> {
  private Binding<LinkActionResolver> mLinkActionResolver;
  private Binding<ClientDownloadManager> mClientDownloadManager;
  private Binding<UnifiedDialogsFactory> mDialogFactory;
  private Binding<HeaderController.Factory> mHeaderControllerFactory;
  private Binding<NavigationPaneFactory> mNavigationPaneFactory;
  private Binding<RightPanelControllerFactory> mRightPanelControllerFactory;

  private Binding<BaseActivity> supertype;

  public BaseClientActivity$$InjectAdapter() {
    // A null provide key means this binding can only inject members into an existing instance and
    // never constructs one; the members key is the one used to look up this adapter, and false
    // marks it as not a singleton.
    super(null, "members/com.amazon.avod.client.activity.BaseClientActivity", false, BaseClientActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are fully qualified class names, and each request names BaseClientActivity as the type
    // that needs the dependency.
    mLinkActionResolver = (Binding<LinkActionResolver>) linker.requestBinding("com.amazon.avod.client.clicklistener.LinkActionResolver", BaseClientActivity.class, getClass().getClassLoader());
    mClientDownloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager", BaseClientActivity.class, getClass().getClassLoader());
    mDialogFactory = (Binding<UnifiedDialogsFactory>) linker.requestBinding("com.amazon.avod.client.dialog.UnifiedDialogsFactory", BaseClientActivity.class, getClass().getClassLoader());
    // A nested type is keyed with the binary name using '$', so the key here is
    // HeaderController$Factory rather than a dotted name.
    mHeaderControllerFactory = (Binding<HeaderController.Factory>) linker.requestBinding("com.amazon.avod.client.controller.HeaderController$Factory", BaseClientActivity.class, getClass().getClassLoader());
    mNavigationPaneFactory = (Binding<NavigationPaneFactory>) linker.requestBinding("com.amazon.avod.client.navigation.NavigationPaneFactory", BaseClientActivity.class, getClass().getClassLoader());
    mRightPanelControllerFactory = (Binding<RightPanelControllerFactory>) linker.requestBinding("com.amazon.avod.rightpanel.RightPanelControllerFactory", BaseClientActivity.class, getClass().getClassLoader());
    // The "members/" prefix asks for BaseActivity's members injector rather than a provider. The
    // two extra flags are passed as false and true, unlike the plain requests above.
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.amazon.avod.client.BaseActivity", BaseClientActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding is added to the members-injection set and none to getBindings, because these
    // values are assigned to fields rather than passed to a constructor.
    injectMembersBindings.add(mLinkActionResolver);
    injectMembersBindings.add(mClientDownloadManager);
    injectMembersBindings.add(mDialogFactory);
    injectMembersBindings.add(mHeaderControllerFactory);
    injectMembersBindings.add(mNavigationPaneFactory);
    injectMembersBindings.add(mRightPanelControllerFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(BaseClientActivity object) {
    object.mLinkActionResolver = mLinkActionResolver.get();
    object.mClientDownloadManager = mClientDownloadManager.get();
    object.mDialogFactory = mDialogFactory.get();
    object.mHeaderControllerFactory = mHeaderControllerFactory.get();
    object.mNavigationPaneFactory = mNavigationPaneFactory.get();
    object.mRightPanelControllerFactory = mRightPanelControllerFactory.get();
    // The superclass is injected after this class's own fields, so BaseActivity's injected members
    // are filled in before the activity uses them.
    supertype.injectMembers(object);
  }

}
