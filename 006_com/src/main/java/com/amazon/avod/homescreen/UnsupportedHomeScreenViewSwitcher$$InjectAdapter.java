/*
 * Dagger binding that provides UnsupportedHomeScreenViewSwitcher. attach asks the linker for the
 * DialogBuilderFactory binding and for the members binding of HomeScreenViewSwitcherEmptyImpl.
 * getDependencies reports both of them. get constructs the switcher with the factory and then
 * injects the inherited members. attach must run before get or injectMembers, since both read the
 * bindings it fills in.
 */
package com.amazon.avod.homescreen;

import com.amazon.avod.client.dialog.DialogBuilderFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class UnsupportedHomeScreenViewSwitcher$$InjectAdapter extends Binding<UnsupportedHomeScreenViewSwitcher> implements Provider<UnsupportedHomeScreenViewSwitcher>, MembersInjector<UnsupportedHomeScreenViewSwitcher> {
  private Binding<DialogBuilderFactory> dialogBuilderFactory;
  private Binding<HomeScreenViewSwitcherEmptyImpl> supertype;

  public UnsupportedHomeScreenViewSwitcher$$InjectAdapter() {
    // The first key provides instances and the second injects members; the false marks the binding
    // as not a singleton.
    super("com.amazon.avod.homescreen.UnsupportedHomeScreenViewSwitcher", "members/com.amazon.avod.homescreen.UnsupportedHomeScreenViewSwitcher", false, UnsupportedHomeScreenViewSwitcher.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    dialogBuilderFactory = (Binding<DialogBuilderFactory>) linker.requestBinding("com.amazon.avod.client.dialog.DialogBuilderFactory", UnsupportedHomeScreenViewSwitcher.class, getClass().getClassLoader());
    supertype = (Binding<HomeScreenViewSwitcherEmptyImpl>) linker.requestBinding("members/com.amazon.avod.homescreen.HomeScreenViewSwitcherEmptyImpl", UnsupportedHomeScreenViewSwitcher.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(dialogBuilderFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public UnsupportedHomeScreenViewSwitcher get() {
    UnsupportedHomeScreenViewSwitcher result = new UnsupportedHomeScreenViewSwitcher(dialogBuilderFactory.get());
    // The constructor receives only the factory, so fields inherited from the supertype are
    // injected after construction.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(UnsupportedHomeScreenViewSwitcher object) {
    // Only the supertype's members are injected here; the switcher's own dependency arrives
    // through its constructor.
    supertype.injectMembers(object);
  }

}
