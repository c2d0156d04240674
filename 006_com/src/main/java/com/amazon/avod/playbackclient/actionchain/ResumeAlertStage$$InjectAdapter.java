/*
 * Wires ResumeAlertStage into the Dagger object graph. attach asks the linker for a
 * DownloadManager binding and for the members binding of Stage, and getDependencies reports both.
 * get builds the stage with the resolved DownloadManager, then passes it to injectMembers so that
 * fields declared on Stage are filled as well. attach must run before get or injectMembers,
 * because both bindings stay null until then.
 */
package com.amazon.avod.playbackclient.actionchain;

import com.amazon.avod.actionchain.Stage;
import com.amazon.avod.media.download.DownloadManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger generated class for injection.
 */
public final class ResumeAlertStage$$InjectAdapter extends Binding<ResumeAlertStage> implements Provider<ResumeAlertStage>, MembersInjector<ResumeAlertStage> {
  private Binding<DownloadManager> downloadManager;
  private Binding<Stage> supertype;

  public ResumeAlertStage$$InjectAdapter() {
    super("com.amazon.avod.playbackclient.actionchain.ResumeAlertStage", "members/com.amazon.avod.playbackclient.actionchain.ResumeAlertStage", false, ResumeAlertStage.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    downloadManager = (Binding<DownloadManager>) linker.requestBinding("com.amazon.avod.media.download.DownloadManager", ResumeAlertStage.class, getClass().getClassLoader());
    // The "members/" key prefix asks for a binding that injects Stage's members into an existing
    // object rather than one that constructs a new instance.
    supertype = (Binding<Stage>) linker.requestBinding("members/com.amazon.avod.actionchain.Stage", ResumeAlertStage.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(downloadManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ResumeAlertStage get() {
    ResumeAlertStage result = new ResumeAlertStage(downloadManager.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ResumeAlertStage object) {
    // Only the supertype's members are injected; ResumeAlertStage itself receives its dependency
    // through the constructor in get.
    supertype.injectMembers(object);
  }

}
