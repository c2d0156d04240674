/*
 * Builds SwitchAccountActivity objects and fills their injected fields for Dagger. attach asks the
 * Linker for the two dialog factory bindings and for the members injector of BaseClientActivity.
 * getDependencies reports those three bindings so the graph can be checked. get creates a new
 * activity and hands it to injectMembers, which sets this class's two fields and then lets the
 * superclass injector fill the inherited ones. attach must run before get or injectMembers,
 * because until then the three binding fields are null.
 */
package com.amazon.avod.client.activity;

import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogsFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SwitchAccountActivity$$InjectAdapter extends Binding<SwitchAccountActivity> implements Provider<SwitchAccountActivity>, MembersInjector<SwitchAccountActivity> {
  private Binding<DialogBuilderFactory> mDialogBuilderFactory;
  private Binding<DialogsFactory> mDialogsFactory;
  private Binding<BaseClientActivity> supertype;

  public SwitchAccountActivity$$InjectAdapter() {
    // The first key names the provided type and the "members/" key names its field injector; false
    // marks the binding as not a singleton, so each get returns a new object.
    super("com.amazon.avod.client.activity.SwitchAccountActivity", "members/com.amazon.avod.client.activity.SwitchAccountActivity", false, com.amazon.avod.client.activity.SwitchAccountActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mDialogBuilderFactory = (Binding<DialogBuilderFactory>) linker.requestBinding("com.amazon.avod.client.dialog.DialogBuilderFactory", com.amazon.avod.client.activity.SwitchAccountActivity.class, getClass().getClassLoader());
    mDialogsFactory = (Binding<DialogsFactory>) linker.requestBinding("com.amazon.avod.client.dialog.DialogsFactory", com.amazon.avod.client.activity.SwitchAccountActivity.class, getClass().getClassLoader());
    // The "members/" key asks for the injector of BaseClientActivity's own fields rather than a
    // provider of that type, since the activity is built here and only needs those fields filled.
    supertype = (Binding<BaseClientActivity>) linker.requestBinding("members/com.amazon.avod.client.activity.BaseClientActivity", com.amazon.avod.client.activity.SwitchAccountActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members-injection set and none into getBindings, because this adapter
    // fills fields and has no constructor parameters.
    injectMembersBindings.add(mDialogBuilderFactory);
    injectMembersBindings.add(mDialogsFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public com.amazon.avod.client.activity.SwitchAccountActivity get() {
    com.amazon.avod.client.activity.SwitchAccountActivity result = new com.amazon.avod.client.activity.SwitchAccountActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.amazon.avod.client.activity.SwitchAccountActivity object) {
    object.mDialogBuilderFactory = mDialogBuilderFactory.get();
    object.mDialogsFactory = mDialogsFactory.get();
    // Runs after this class's own fields are set, so the inherited fields are filled by the
    // superclass injector.
    supertype.injectMembers(object);
  }

}
