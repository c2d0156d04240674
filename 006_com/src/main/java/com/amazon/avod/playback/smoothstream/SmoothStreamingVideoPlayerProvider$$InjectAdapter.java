/*
 * Builds SmoothStreamingVideoPlayerProvider instances for a Dagger 1 object graph by calling its
 * package-private constructor with thirteen resolved dependencies. The linker first calls attach,
 * which looks up one binding per constructor argument by key and stores it in a field.
 * getDependencies then reports those same bindings so the graph can link them, and get reads each
 * binding and passes the values to the constructor. attach must run before the other two methods,
 * because until then every binding field is null. The adapter sits in the provider's package
 * because that constructor is not public.
 */
package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.download.internal.DownloadQueueManager;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.platform.power.PowerManagementLockFactory;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.renderer.VideoRenderer;
import com.amazon.avod.qos.SmoothStreamingVideoPresentationEventReporter;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger Binding for {@link SmoothStreamingVideoPlayerProvider}.
 */
public final class SmoothStreamingVideoPlayerProvider$$InjectAdapter extends Binding<SmoothStreamingVideoPlayerProvider> implements Provider<SmoothStreamingVideoPlayerProvider> {
    /**
     * One binding per constructor parameter, filled by attach and read by get. Each field is typed
     * with its parameter's type, so get needs no casts.
     */
    private Binding<MediaSystemSharedContext> sharedContext;
    private Binding<ContentSessionFactory> contentManager;
    private Binding<DownloadQueueManager> downloadManager;
    private Binding<MediaProfiler> profiler;
    private Binding<PowerManagementLockFactory> lockFactory;
    private Binding<BaseDrmSystem> drmSystem;
    private Binding<VideoCacheManager> cacheManager;
    private Binding<DownloadService> downloadService;
    private Binding<DataConnection> dataConnection;
    /**
     * These three bindings are keyed on javax.inject.Provider of a type rather than on the type
     * itself. get therefore hands the player provider a Provider it can call later, not a single
     * reporter, renderer or URL fetcher instance.
     */
    private Binding<Provider<SmoothStreamingVideoPresentationEventReporter>> reporterProvider;
    private Binding<Provider<VideoRenderer>> rendererProvider;
    private Binding<Provider<ContentUrlFetcher>> urlFetcherProvider;
    private Binding<PlaybackSupportEvaluator> playbackEvaluator;

    public SmoothStreamingVideoPlayerProvider$$InjectAdapter() {
        // The first key is the one other bindings use to request this type and the second is its
        // members-injection key. false marks the binding as non-singleton, and the class is passed
        // as the requiring object.
        super("com.amazon.avod.playback.smoothstream.SmoothStreamingVideoPlayerProvider", "members/com.amazon.avod.playback.smoothstream.SmoothStreamingVideoPlayerProvider", false, SmoothStreamingVideoPlayerProvider.class);
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Manually inject non-members.
     */
    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified type name of the matching constructor parameter. The
        // provider class is named as the requester, and this adapter's class loader is used to
        // load the binding.
        sharedContext = (Binding<MediaSystemSharedContext>) linker.requestBinding("com.amazon.avod.media.framework.MediaSystemSharedContext", SmoothStreamingVideoPlayerProvider.class, getClass().getClassLoader());
        contentManager = (Binding<ContentSessionFactory>) linker.requestBinding("com.amazon.avod.content.ContentSessionFactory", SmoothStreamingVideoPlayerProvider.class, getClass().getClassLoader());
        downloadManager = (Binding<DownloadQueueManager>) linker.requestBinding("com.amazon.avod.media.download.internal.DownloadQueueManager", SmoothStreamingVideoPlayerProvider.class, getClass().getClassLoader());
        profiler = (Binding<MediaProfiler>) linker.requestBinding("com.amazon.avod.media.framework.profiling.MediaProfiler", SmoothStreamingVideoPlayerProvider.class, getClass().getClassLoader());
        lockFactory = (Binding<PowerManagementLockFactory>) linker.requestBinding("com.amazon.avod.media.framework.platform.power.PowerManagementLockFactory", SmoothStreamingVideoPlayerProvider.class, getClass().getClassLoader());
        drmSystem = (Binding<BaseDrmSystem>) linker.requestBinding("com.amazon.avod.drm.BaseDrmSystem", SmoothStreamingVideoPlayerProvider.class, getClass().getClassLoader());
        cacheManager = (Binding<VideoCacheManager>) linker.requestBinding("com.amazon.avod.media.contentcache.VideoCacheManager", SmoothStreamingVideoPlayerProvider.class, getClass().getClassLoader());
        downloadService = (Binding<DownloadService>) linker.requestBinding("com.amazon.avod.media.downloadservice.DownloadService", SmoothStreamingVideoPlayerProvider.class, getClass().getClassLoader());
        dataConnection = (Binding<DataConnection>) linker.requestBinding("com.amazon.avod.network.DataConnection", SmoothStreamingVideoPlayerProvider.class, getClass().getClassLoader());
        reporterProvider = (Binding<Provider<SmoothStreamingVideoPresentationEventReporter>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.qos.SmoothStreamingVideoPresentationEventReporter>", SmoothStreamingVideoPlayerProvider.class, getClass().getClassLoader());
        rendererProvider = (Binding<Provider<VideoRenderer>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.playback.renderer.VideoRenderer>", SmoothStreamingVideoPlayerProvider.class, getClass().getClassLoader());
        urlFetcherProvider = (Binding<Provider<ContentUrlFetcher>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.content.urlvending.ContentUrlFetcher>", SmoothStreamingVideoPlayerProvider.class, getClass().getClassLoader());
        playbackEvaluator = (Binding<PlaybackSupportEvaluator>) linker.requestBinding("com.amazon.avod.media.playback.support.PlaybackSupportEvaluator", SmoothStreamingVideoPlayerProvider.class, getClass().getClassLoader());
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Adds the bindings needed by the injected constructor.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every binding goes into getBindings because each one is a constructor argument.
        // injectMembersBindings stays empty, since this adapter injects no fields.
        getBindings.add(sharedContext);
        getBindings.add(contentManager);
        getBindings.add(downloadManager);
        getBindings.add(profiler);
        getBindings.add(lockFactory);
        getBindings.add(drmSystem);
        getBindings.add(cacheManager);
        getBindings.add(downloadService);
        getBindings.add(dataConnection);
        getBindings.add(reporterProvider);
        getBindings.add(rendererProvider);
        getBindings.add(urlFetcherProvider);
        getBindings.add(playbackEvaluator);
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Returns a fully-injected instance of this binding's {@link com.amazon.avod.playback.smoothstream.SmoothStreamingVideoPlayerProvider}.
     * Injected constructors will be invoked to construct instances of this class.
     */
    @Override
    public SmoothStreamingVideoPlayerProvider get() {
        // The get calls must follow the constructor's parameter order. A new provider is built on
        // every call, so each request for this binding yields a separate instance with its own
        // diagnostics controller factory.
        SmoothStreamingVideoPlayerProvider result = new SmoothStreamingVideoPlayerProvider(
                sharedContext.get(),
                contentManager.get(),
                downloadManager.get(),
                profiler.get(),
                lockFactory.get(),
                drmSystem.get(),
                cacheManager.get(),
                downloadService.get(),
                dataConnection.get(),
                reporterProvider.get(),
                rendererProvider.get(),
                urlFetcherProvider.get(),
                playbackEvaluator.get());
        return result;
    }

}
