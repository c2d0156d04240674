/*
 * Builds WANLearnMoreActivity objects and fills their injected field for Dagger. attach asks the
 * Linker for the MobileVideoInfoActivityProvider binding and for the members injector of
 * BaseClientActivity. getDependencies reports both so the graph can be checked. get creates a new
 * activity and hands it to injectMembers, which sets the provider field and then lets the
 * superclass injector fill the inherited ones. attach must run before get or injectMembers, or the
 * binding fields are still null.
 */
package com.amazon.avod.client.activity;

import com.amazon.avod.playbackclient.activity.MobileVideoInfoActivityProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class WANLearnMoreActivity$$InjectAdapter extends Binding<WANLearnMoreActivity> implements Provider<WANLearnMoreActivity>, MembersInjector<WANLearnMoreActivity> {
  private Binding<MobileVideoInfoActivityProvider> mMobileVideoInfoProvider;
  private Binding<BaseClientActivity> supertype;

  public WANLearnMoreActivity$$InjectAdapter() {
    // The "members/" key names this type's field injector; false marks it as not a singleton, so
    // each get returns a new instance.
    super("com.amazon.avod.client.activity.WANLearnMoreActivity", "members/com.amazon.avod.client.activity.WANLearnMoreActivity", false, com.amazon.avod.client.activity.WANLearnMoreActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mMobileVideoInfoProvider = (Binding<MobileVideoInfoActivityProvider>) linker.requestBinding("com.amazon.avod.playbackclient.activity.MobileVideoInfoActivityProvider", com.amazon.avod.client.activity.WANLearnMoreActivity.class, getClass().getClassLoader());
    // The "members/" key asks for BaseClientActivity's field injector, not a provider, because the
    // object is built here and only needs its inherited fields filled.
    supertype = (Binding<BaseClientActivity>) linker.requestBinding("members/com.amazon.avod.client.activity.BaseClientActivity", com.amazon.avod.client.activity.WANLearnMoreActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are members-injection dependencies; getBindings stays empty because the activity has a
    // no-argument constructor.
    injectMembersBindings.add(mMobileVideoInfoProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public com.amazon.avod.client.activity.WANLearnMoreActivity get() {
    com.amazon.avod.client.activity.WANLearnMoreActivity result = new com.amazon.avod.client.activity.WANLearnMoreActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.amazon.avod.client.activity.WANLearnMoreActivity object) {
    object.mMobileVideoInfoProvider = mMobileVideoInfoProvider.get();
    // Runs after the own field is set, so the inherited fields are filled next.
    supertype.injectMembers(object);
  }

}
