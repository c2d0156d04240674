/*
 * Supplies DownloadStageChainFactory instances to the Dagger object graph. attach looks up
 * bindings for the wifi warning stage and the content restriction stage by their class-name keys,
 * and getDependencies reports both. get then calls the factory's constructor with their current
 * values, so attach must run before get.
 */
package com.amazon.avod.download.internal;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link DownloadStageChainFactory}'s constructor.
 */
public final class DownloadStageChainFactory$$InjectAdapter extends Binding<DownloadStageChainFactory>
                                                            implements Provider<DownloadStageChainFactory> {

  private Binding<DownloadWifiWarningStage> downloadWifiWarningStage;
  private Binding<ContentRestrictionCheckStage> contentRestrictionCheckStage;

  public DownloadStageChainFactory$$InjectAdapter() {
    super("com.amazon.avod.download.internal.DownloadStageChainFactory", "members/com.amazon.avod.download.internal.DownloadStageChainFactory", true, DownloadStageChainFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    downloadWifiWarningStage = (Binding<DownloadWifiWarningStage>) linker.requestBinding("com.amazon.avod.download.internal.DownloadWifiWarningStage", DownloadStageChainFactory.class, getClass().getClassLoader());
    contentRestrictionCheckStage = (Binding<ContentRestrictionCheckStage>) linker.requestBinding("com.amazon.avod.download.internal.ContentRestrictionCheckStage", DownloadStageChainFactory.class, getClass().getClassLoader());
  }

  /**
   * Used internally retrieve a set of all of the dependent
   * bindings.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(downloadWifiWarningStage);
    getBindings.add(contentRestrictionCheckStage);
  }

  /**
   * Returns the fully injected instance.
   */
  @Override
  public DownloadStageChainFactory get() {
    // Arguments must follow the constructor's order: the wifi warning stage first, then the
    // content restriction stage.
    DownloadStageChainFactory result = new DownloadStageChainFactory(downloadWifiWarningStage.get(), contentRestrictionCheckStage.get());
    return result;
  }

}
