/*
 * Builds and injects RegistrationPromptActivity for Dagger. attach resolves the UserConfig binding
 * and the members binding of AsyncDependencyInjectingActivity. getDependencies reports both as
 * member-injection dependencies, and get constructs the activity and passes it to injectMembers.
 * Both binding fields are set only by attach, so it must run before get or injectMembers.
 */
package com.amazon.avod.client.activity;

import amazon.android.di.AsyncDependencyInjectingActivity;

import com.amazon.avod.config.UserConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Factory class for dependency injection
 */
public final class RegistrationPromptActivity$$InjectAdapter extends Binding<RegistrationPromptActivity> implements Provider<RegistrationPromptActivity>, MembersInjector<RegistrationPromptActivity> {
  private Binding<UserConfig> mUserConfig;
  private Binding<amazon.android.di.AsyncDependencyInjectingActivity> supertype;

  public RegistrationPromptActivity$$InjectAdapter() {
    super("com.amazon.avod.client.activity.RegistrationPromptActivity", "members/com.amazon.avod.client.activity.RegistrationPromptActivity", false, RegistrationPromptActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mUserConfig = (Binding<UserConfig>)(Binding<?>) linker.requestBinding("com.amazon.avod.config.UserConfig", RegistrationPromptActivity.class, getClass().getClassLoader());
    // The members/ key asks for the superclass's field injector rather than a provider of
    // instances.
    supertype = (Binding<amazon.android.di.AsyncDependencyInjectingActivity>)(Binding<?>) linker.requestBinding("members/amazon.android.di.AsyncDependencyInjectingActivity", RegistrationPromptActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mUserConfig);
    injectMembersBindings.add(supertype);
  }

  @Override
  public RegistrationPromptActivity get() {
    // Each call builds a new activity, matching the false singleton flag passed in the
    // constructor.
    RegistrationPromptActivity result = new RegistrationPromptActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RegistrationPromptActivity object) {
    object.mUserConfig = mUserConfig.get();
    // The superclass's fields are injected after this class's own field.
    supertype.injectMembers(object);
  }

}
