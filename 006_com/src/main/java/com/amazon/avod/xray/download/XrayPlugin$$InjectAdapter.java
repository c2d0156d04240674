/*
 * Dagger binding that builds XrayPlugin through its injectable three-argument constructor. attach
 * looks up bindings for Context, GetAsinDetailsServiceClient and DownloadService by their type
 * keys. getDependencies reports those same three bindings, and get builds a plugin from their
 * current values. attach must run before get, or the binding fields are still null.
 */
package com.amazon.avod.xray.download;

import android.content.Context;

import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.service.GetAsinDetailsServiceClient;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger injection adapter for {@link XrayPlugin}.
 */
public final class XrayPlugin$$InjectAdapter extends Binding<XrayPlugin> implements Provider<XrayPlugin> {
  private Binding<Context> context;
  private Binding<GetAsinDetailsServiceClient> getAsinDetailsServiceClient;
  private Binding<DownloadService> downloadService;

  public XrayPlugin$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so each get call constructs a separate
    // XrayPlugin.
    super("com.amazon.avod.xray.download.XrayPlugin", "members/com.amazon.avod.xray.download.XrayPlugin", false, XrayPlugin.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", XrayPlugin.class, getClass().getClassLoader());
    getAsinDetailsServiceClient = (Binding<GetAsinDetailsServiceClient>) linker.requestBinding("com.amazon.avod.service.GetAsinDetailsServiceClient", XrayPlugin.class, getClass().getClassLoader());
    downloadService = (Binding<DownloadService>) linker.requestBinding("com.amazon.avod.media.downloadservice.DownloadService", XrayPlugin.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(getAsinDetailsServiceClient);
    getBindings.add(downloadService);
  }

  @Override
  public XrayPlugin get() {
    // Arguments follow the public constructor's order: context, then the details client, then the
    // download service.
    XrayPlugin result = new XrayPlugin(context.get(), getAsinDetailsServiceClient.get(), downloadService.get());
    return result;
  }

}
