/*
 * Dagger binding that builds HDWarningStage instances. attach requests bindings for UserConfig and
 * DialogsFactory, plus a members binding for the Stage supertype. get passes the two provided
 * values to the two-argument HDWarningStage constructor and then applies supertype member
 * injection. getDependencies lists the two constructor inputs as get-dependencies and the
 * supertype as a members-injection dependency. attach has to run first, since every field is null
 * until it does.
 */
package com.amazon.avod.actionchain;

import com.amazon.avod.client.dialog.DialogsFactory;
import com.amazon.avod.config.UserConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} to inject dependencies for {@link HDWarningStage}.
 */
public final class HDWarningStage$$InjectAdapter extends Binding<HDWarningStage> implements Provider<HDWarningStage>, MembersInjector<HDWarningStage> {
  private Binding<UserConfig> userConfig;
  private Binding<DialogsFactory> dialogsFactory;
  private Binding<Stage> supertype;
  public HDWarningStage$$InjectAdapter() {
    // Not flagged singleton, and get() calls the constructor each time, so every request yields a
    // new stage.
    super("com.amazon.avod.actionchain.HDWarningStage", "members/com.amazon.avod.actionchain.HDWarningStage", false, HDWarningStage.class);
  }
  @Override
  public void attach(Linker linker) {
    userConfig = (Binding<UserConfig>) linker.requestBinding("com.amazon.avod.config.UserConfig", HDWarningStage.class, getClass().getClassLoader());
    dialogsFactory = (Binding<DialogsFactory>) linker.requestBinding("com.amazon.avod.client.dialog.DialogsFactory", HDWarningStage.class, getClass().getClassLoader());
    supertype = (Binding<Stage>) linker.requestBinding("members/com.amazon.avod.actionchain.Stage", HDWarningStage.class, getClass().getClassLoader(), false, true);
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(userConfig);
    getBindings.add(dialogsFactory);
    injectMembersBindings.add(supertype);
  }
  @Override
  public HDWarningStage get() {
    // Argument order matches the @Inject constructor: UserConfig first, then DialogsFactory.
    HDWarningStage result = new HDWarningStage(userConfig.get(), dialogsFactory.get());
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(HDWarningStage object) {
    supertype.injectMembers(object);
  }
}
