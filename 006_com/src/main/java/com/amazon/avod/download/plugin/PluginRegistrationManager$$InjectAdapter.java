/*
 * Dagger binding that builds PluginRegistrationManager. attach must run before get, because it
 * fills four binding fields: one for the DownloadManager and three for providers of the trickplay,
 * subtitle and xray plugins. get passes the resolved values to the constructor in its declared
 * order and returns the result with no member injection step. getDependencies lists all four
 * bindings as get dependencies so the graph can validate them.
 */
package com.amazon.avod.download.plugin;

import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.playbackclient.subtitle.download.SubtitleContentPlugin;
import com.amazon.avod.playbackclient.trickplay.download.TrickplayPlugin;
import com.amazon.avod.xray.download.XrayPlugin;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Implements Provider without MembersInjector; the manager receives all of its dependencies
 * through its constructor.
 */
public final class PluginRegistrationManager$$InjectAdapter extends Binding<PluginRegistrationManager> implements Provider<PluginRegistrationManager> {
    private Binding<DownloadManager> downloadManager;
    private Binding<Provider<SubtitleContentPlugin>> subtitlePluginProvider;
    private Binding<Provider<TrickplayPlugin>> trickplayPluginProvider;
    private Binding<Provider<XrayPlugin>> xrayPluginProvider;

    public PluginRegistrationManager$$InjectAdapter() {
        super("com.amazon.avod.download.plugin.PluginRegistrationManager", "members/com.amazon.avod.download.plugin.PluginRegistrationManager", false, PluginRegistrationManager.class);
    }

    @Override // dagger.internal.Binding
    public void attach(Linker linker) {
        this.downloadManager = (Binding<DownloadManager>) linker.requestBinding("com.amazon.avod.media.download.DownloadManager", PluginRegistrationManager.class, getClass().getClassLoader());
        // A key of the form javax.inject.Provider<...> asks the linker for a provider of the
        // plugin, so the plugin itself is not built when the manager is built.
        this.trickplayPluginProvider = (Binding<Provider<TrickplayPlugin>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.playbackclient.trickplay.download.TrickplayPlugin>", PluginRegistrationManager.class, getClass().getClassLoader());
        this.subtitlePluginProvider = (Binding<Provider<SubtitleContentPlugin>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.playbackclient.subtitle.download.SubtitleContentPlugin>", PluginRegistrationManager.class, getClass().getClassLoader());
        this.xrayPluginProvider = (Binding<Provider<XrayPlugin>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.xray.download.XrayPlugin>", PluginRegistrationManager.class, getClass().getClassLoader());
    }

    @Override // dagger.internal.Binding, javax.inject.Provider
    public PluginRegistrationManager get() {
        // Arguments must follow the constructor order of download manager, trickplay, subtitle,
        // xray; the order of requests in attach does not matter.
        PluginRegistrationManager result = new PluginRegistrationManager(this.downloadManager.get(), this.trickplayPluginProvider.get(), this.subtitlePluginProvider.get(), this.xrayPluginProvider.get());
        return result;
    }

    @Override // dagger.internal.Binding
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // injectMembersBindings is left unchanged because this binding performs no member
        // injection.
        getBindings.add(this.downloadManager);
        getBindings.add(this.trickplayPluginProvider);
        getBindings.add(this.subtitlePluginProvider);
        getBindings.add(this.xrayPluginProvider);
    }
}
