/*
 * Dagger binding that builds TrickplayPlugin: attach asks the linker for the Context and
 * DownloadService bindings, getDependencies reports both so the graph can be validated, and get
 * passes their current values to the plugin constructor, so attach must run before get.
 */
package com.amazon.avod.playbackclient.trickplay.download;

import android.content.Context;

import com.amazon.avod.media.downloadservice.DownloadService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TrickplayPlugin$$InjectAdapter extends Binding<TrickplayPlugin>
    implements Provider<TrickplayPlugin> {
  private Binding<Context> context;
  private Binding<DownloadService> downloadService;

  public TrickplayPlugin$$InjectAdapter() {
    // The provide key is the class name, the members key carries the members/ prefix, and the
    // false flag marks the binding as not singleton, so each get builds a fresh plugin.
    super("com.amazon.avod.playbackclient.trickplay.download.TrickplayPlugin", "members/com.amazon.avod.playbackclient.trickplay.download.TrickplayPlugin", false, TrickplayPlugin.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", TrickplayPlugin.class, getClass().getClassLoader());
    downloadService = (Binding<DownloadService>) linker.requestBinding("com.amazon.avod.media.downloadservice.DownloadService", TrickplayPlugin.class, getClass().getClassLoader());
  }

  /**
   * Used internally to gather a complete list of the transitive dependencies
   * of this binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(downloadService);
  }

  @Override
  public TrickplayPlugin get() {
    TrickplayPlugin result = new TrickplayPlugin(context.get(), downloadService.get());
    return result;
  }
}
