/*
 * Dagger binding that builds DownloadNotEnabledWarningStage instances. attach resolves a
 * DialogsFactory binding and a members binding for the Stage supertype. get constructs the stage
 * with the DialogsFactory from that binding and then runs supertype member injection on it.
 * getDependencies reports the first as a get-dependency and the second as a members-injection
 * dependency. attach must run before get or injectMembers, because both fields stay null until it
 * does.
 */
package com.amazon.avod.actionchain;

import com.amazon.avod.client.dialog.DialogsFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} to inject dependencies for {@link DownloadNotEnabledWarningStage}.
 */
public final class DownloadNotEnabledWarningStage$$InjectAdapter extends Binding<DownloadNotEnabledWarningStage> implements Provider<DownloadNotEnabledWarningStage>, MembersInjector<DownloadNotEnabledWarningStage> {
  private Binding<DialogsFactory> dialogsFactory;
  private Binding<Stage> supertype;
  public DownloadNotEnabledWarningStage$$InjectAdapter() {
    // Not marked singleton, and get() calls the constructor each time, so every request yields a
    // new stage.
    super("com.amazon.avod.actionchain.DownloadNotEnabledWarningStage", "members/com.amazon.avod.actionchain.DownloadNotEnabledWarningStage", false, DownloadNotEnabledWarningStage.class);
  }
  @Override
  public void attach(Linker linker) {
    dialogsFactory = (Binding<DialogsFactory>) linker.requestBinding("com.amazon.avod.client.dialog.DialogsFactory", DownloadNotEnabledWarningStage.class, getClass().getClassLoader());
    // Keyed with the members/ prefix, so it injects fields declared on Stage rather than providing
    // a Stage object.
    supertype = (Binding<Stage>) linker.requestBinding("members/com.amazon.avod.actionchain.Stage", DownloadNotEnabledWarningStage.class, getClass().getClassLoader(), false, true);
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(dialogsFactory);
    injectMembersBindings.add(supertype);
  }
  @Override
  public DownloadNotEnabledWarningStage get() {
    DownloadNotEnabledWarningStage result = new DownloadNotEnabledWarningStage(dialogsFactory.get());
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(DownloadNotEnabledWarningStage object) {
    supertype.injectMembers(object);
  }
}
