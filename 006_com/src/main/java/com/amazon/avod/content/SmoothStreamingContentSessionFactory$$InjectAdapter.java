/*
 * Supplies SmoothStreamingContentSessionFactory objects to a Dagger object graph through three
 * steps that must run in order. First, attach asks the Linker for one binding per constructor
 * parameter and keeps it in a field. Next, getDependencies hands those same thirteen bindings back
 * so the graph can resolve and validate them. Last, get reads a value from each binding and passes
 * them, in constructor parameter order, to the factory's constructor. Until attach has run, every
 * binding field is null, so neither getDependencies nor get may be called before it.
 */
package com.amazon.avod.content;

import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingManifestParser;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.drm.DrmLicenseAcquirer;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.sampling.mp4.FragmentParser;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger-generated binding for {@link SmoothStreamingContentSessionFactory}.
 */
public final class SmoothStreamingContentSessionFactory$$InjectAdapter extends Binding<SmoothStreamingContentSessionFactory> implements Provider<SmoothStreamingContentSessionFactory> {
  /**
   * One binding per constructor parameter of the factory, filled by attach. Each is later read by
   * get to produce the argument in the same position.
   */
  private Binding<NetworkHistoryManager> networkHistoryManager;
  private Binding<MediaSystemSharedContext> sharedContext;
  private Binding<ContentUrlFetcher> urlFetcher;
  private Binding<DataConnection> dataConnection;
  private Binding<DownloadService> downloadService;
  private Binding<FileSystem> fileSystem;
  private Binding<DrmLicenseAcquirer> licenseAcquirer;
  private Binding<MediaProfiler> mediaProfiler;
  private Binding<SmoothStreamingContentStore> contentStore;
  private Binding<PlaybackNativeLibrariesLoader> libraryLoader;
  private Binding<PlaybackSupportEvaluator> playbackEvaluator;
  /**
   * These two bind a Provider rather than the parser itself, so the factory receives something it
   * can ask for a parser on each session instead of one instance fixed at injection time.
   */
  private Binding<Provider<FragmentParser>> fragmentParserProvider;
  private Binding<Provider<SmoothStreamingManifestParser>> manifestParserProvider;

  public SmoothStreamingContentSessionFactory$$InjectAdapter() {
    super("com.amazon.avod.content.SmoothStreamingContentSessionFactory", "members/com.amazon.avod.content.SmoothStreamingContentSessionFactory", true, SmoothStreamingContentSessionFactory.class);
  }

  /**
   * Each request names its key as a fully qualified type string and passes the factory class as
   * the requester and this class's loader for lookup. The cast is unchecked; a key that resolves
   * to another type would only fail later, when get uses the value.
   */
  @Override
  public void attach(Linker linker) {
    networkHistoryManager = (Binding<NetworkHistoryManager>) linker.requestBinding("com.amazon.avod.media.framework.network.NetworkHistoryManager", SmoothStreamingContentSessionFactory.class, getClass().getClassLoader());
    sharedContext = (Binding<MediaSystemSharedContext>) linker.requestBinding("com.amazon.avod.media.framework.MediaSystemSharedContext", SmoothStreamingContentSessionFactory.class, getClass().getClassLoader());
    urlFetcher = (Binding<ContentUrlFetcher>) linker.requestBinding("com.amazon.avod.content.urlvending.ContentUrlFetcher", SmoothStreamingContentSessionFactory.class, getClass().getClassLoader());
    dataConnection = (Binding<DataConnection>) linker.requestBinding("com.amazon.avod.network.DataConnection", SmoothStreamingContentSessionFactory.class, getClass().getClassLoader());
    downloadService = (Binding<DownloadService>) linker.requestBinding("com.amazon.avod.media.downloadservice.DownloadService", SmoothStreamingContentSessionFactory.class, getClass().getClassLoader());
    fileSystem = (Binding<FileSystem>) linker.requestBinding("com.amazon.avod.media.framework.platform.FileSystem", SmoothStreamingContentSessionFactory.class, getClass().getClassLoader());
    licenseAcquirer = (Binding<DrmLicenseAcquirer>) linker.requestBinding("com.amazon.avod.drm.DrmLicenseAcquirer", SmoothStreamingContentSessionFactory.class, getClass().getClassLoader());
    mediaProfiler = (Binding<MediaProfiler>) linker.requestBinding("com.amazon.avod.media.framework.profiling.MediaProfiler", SmoothStreamingContentSessionFactory.class, getClass().getClassLoader());
    contentStore = (Binding<SmoothStreamingContentStore>) linker.requestBinding("com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore", SmoothStreamingContentSessionFactory.class, getClass().getClassLoader());
    libraryLoader = (Binding<PlaybackNativeLibrariesLoader>) linker.requestBinding("com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader", SmoothStreamingContentSessionFactory.class, getClass().getClassLoader());
    playbackEvaluator = (Binding<PlaybackSupportEvaluator>) linker.requestBinding("com.amazon.avod.media.playback.support.PlaybackSupportEvaluator", SmoothStreamingContentSessionFactory.class, getClass().getClassLoader());
    // The key embeds the generic Provider type. The linker therefore resolves a provider binding
    // for the parser, not a binding for the parser class.
    fragmentParserProvider = (Binding<Provider<FragmentParser>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.playback.sampling.mp4.FragmentParser>", SmoothStreamingContentSessionFactory.class, getClass().getClassLoader());
    manifestParserProvider = (Binding<Provider<SmoothStreamingManifestParser>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.content.smoothstream.manifest.SmoothStreamingManifestParser>", SmoothStreamingContentSessionFactory.class, getClass().getClassLoader());
  }

  /**
   * Only the first set is filled, because the factory takes everything through its constructor and
   * has no injected fields. A binding left out here would not be linked before get uses it.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(networkHistoryManager);
    getBindings.add(sharedContext);
    getBindings.add(urlFetcher);
    getBindings.add(dataConnection);
    getBindings.add(downloadService);
    getBindings.add(fileSystem);
    getBindings.add(licenseAcquirer);
    getBindings.add(mediaProfiler);
    getBindings.add(contentStore);
    getBindings.add(libraryLoader);
    getBindings.add(playbackEvaluator);
    getBindings.add(fragmentParserProvider);
    getBindings.add(manifestParserProvider);
  }

  /**
   * Each call reads every binding once and builds a factory. Caching of the result follows from
   * the singleton flag passed in the constructor, not from this method.
   */
  @Override
  public SmoothStreamingContentSessionFactory get() {
    // The argument order here must match the constructor's parameter order exactly. Several
    // parameters are interfaces of unrelated types, so a swap would fail to compile, but a reorder
    // of the constructor must be mirrored here.
    SmoothStreamingContentSessionFactory result = new SmoothStreamingContentSessionFactory(networkHistoryManager.get(), sharedContext.get(), urlFetcher.get(), dataConnection.get(), downloadService.get(), fileSystem.get(), licenseAcquirer.get(), mediaProfiler.get(), contentStore.get(), libraryLoader.get(), playbackEvaluator.get(), fragmentParserProvider.get(), manifestParserProvider.get());
    return result;
  }
}
