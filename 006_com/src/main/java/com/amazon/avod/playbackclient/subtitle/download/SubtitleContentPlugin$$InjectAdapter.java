/*
 * Dagger binding that supplies SubtitleContentPlugin instances: attach looks up the Context and
 * DownloadService bindings by key, getDependencies reports both to the object graph, and get
 * builds a plugin from their current values.
 */
package com.amazon.avod.playbackclient.subtitle.download;

import android.content.Context;

import com.amazon.avod.media.downloadservice.DownloadService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SubtitleContentPlugin$$InjectAdapter extends Binding<SubtitleContentPlugin> implements Provider<SubtitleContentPlugin> {
  private Binding<Context> context;
  private Binding<DownloadService> downloadService;

  public SubtitleContentPlugin$$InjectAdapter() {
    // The false argument marks the binding as not singleton, so each get builds a separate plugin,
    // as the plugin's per-download state requires.
    super("com.amazon.avod.playbackclient.subtitle.download.SubtitleContentPlugin", "members/com.amazon.avod.playbackclient.subtitle.download.SubtitleContentPlugin", false, SubtitleContentPlugin.class);
  }

  @Override
  public void attach(Linker linker) {
    // Both bindings must be attached before get runs; otherwise the fields are still null and get
    // fails.
    context = (Binding<Context>) linker.requestBinding("android.content.Context", SubtitleContentPlugin.class, getClass().getClassLoader());
    downloadService = (Binding<DownloadService>) linker.requestBinding("com.amazon.avod.media.downloadservice.DownloadService", SubtitleContentPlugin.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(downloadService);
  }

  @Override
  public SubtitleContentPlugin get() {
    // Builds a new plugin on every call; the same instance is never handed out twice.
    SubtitleContentPlugin result = new SubtitleContentPlugin(context.get(), downloadService.get());
    return result;
  }
}
