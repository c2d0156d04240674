/*
 * Lets a Dagger object graph build VideoPlaybackEngineProvider instances. attach looks up the
 * seven constructor dependencies by key through the Linker, and getDependencies reports those same
 * bindings back so the graph can check and link them. get then takes one instance from each
 * binding and passes them to the constructor. attach must run before getDependencies or get,
 * because the binding fields stay null until it does.
 */
package com.amazon.avod.media.internal.playback.smoothstream.fsm;

import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.download.internal.DownloadQueueManager;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.renderer.VideoRenderer;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that injects the constructor of {@link VideoPlaybackEngineProvider}.
 */
public final class VideoPlaybackEngineProvider$$InjectAdapter extends Binding<VideoPlaybackEngineProvider>
    implements Provider<VideoPlaybackEngineProvider>
{
    /**
     * Each field holds the binding that attach resolved for one constructor argument, and each is
     * read only by getDependencies and get.
     */
    private Binding<DataConnection> dataConnection;
    private Binding<DownloadQueueManager> downloadManager;
    private Binding<BaseDrmSystem> drmSystem;
    private Binding<PlaybackSupportEvaluator> evaluator;
    private Binding<PlaybackEventTransport> eventTransport;
    private Binding<MediaProfiler> profiler;
    private Binding<Provider<VideoRenderer>> rendererProvider;

    public VideoPlaybackEngineProvider$$InjectAdapter()
    {
        // The arguments are the provide key, the members-injection key, a singleton flag and the
        // class that requires the binding; false means the binding is not a singleton, so each
        // get() builds a new provider.
        super("com.amazon.avod.media.internal.playback.smoothstream.fsm.VideoPlaybackEngineProvider",
            "members/com.amazon.avod.media.internal.playback.smoothstream.fsm.VideoPlaybackEngineProvider", false,
            VideoPlaybackEngineProvider.class);
    }

    @Override
    public void attach(Linker linker)
    {
        // Each key string must match the fully qualified name under which a module binds that
        // type. The provider class is passed as the requester, and this adapter's class loader is
        // used to resolve the type.
        downloadManager = (Binding<DownloadQueueManager>) linker.requestBinding(
            "com.amazon.avod.media.download.internal.DownloadQueueManager", VideoPlaybackEngineProvider.class,
                getClass().getClassLoader());

        profiler = (Binding<MediaProfiler>) linker.requestBinding(
            "com.amazon.avod.media.framework.profiling.MediaProfiler", VideoPlaybackEngineProvider.class,
                getClass().getClassLoader());

        drmSystem = (Binding<BaseDrmSystem>) linker.requestBinding("com.amazon.avod.drm.BaseDrmSystem",
                VideoPlaybackEngineProvider.class, getClass().getClassLoader());

        dataConnection = (Binding<DataConnection>) linker.requestBinding("com.amazon.avod.network.DataConnection",
                VideoPlaybackEngineProvider.class, getClass().getClassLoader());

        // The renderer is requested under a Provider key rather than a VideoRenderer key, so the
        // constructor receives a provider it can call again for every engine it builds.
        rendererProvider = (Binding<Provider<VideoRenderer>>) linker.requestBinding(
            "javax.inject.Provider<com.amazon.avod.playback.renderer.VideoRenderer>",
                VideoPlaybackEngineProvider.class, getClass().getClassLoader());

        evaluator = (Binding<PlaybackSupportEvaluator>) linker.requestBinding(
            "com.amazon.avod.media.playback.support.PlaybackSupportEvaluator",
                VideoPlaybackEngineProvider.class, getClass().getClassLoader());

        eventTransport = (Binding<PlaybackEventTransport>) linker.requestBinding(
            "com.amazon.avod.event.PlaybackEventTransport", VideoPlaybackEngineProvider.class,
                getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // All seven bindings are listed as get-bindings, which lets the linker check that each one
        // is bound. injectMembersBindings gets nothing because no fields or methods of the
        // provider are injected.
        getBindings.add(downloadManager);
        getBindings.add(profiler);
        getBindings.add(drmSystem);
        getBindings.add(dataConnection);
        getBindings.add(rendererProvider);
        getBindings.add(evaluator);
        getBindings.add(eventTransport);
    }

    @Override
    public VideoPlaybackEngineProvider get()
    {
        // The arguments follow the constructor's parameter order, which differs from the order the
        // fields are declared in.
        VideoPlaybackEngineProvider result = new VideoPlaybackEngineProvider(downloadManager.get(), profiler.get(),
            drmSystem.get(), dataConnection.get(), rendererProvider.get(), evaluator.get(), eventTransport.get());
        return result;
    }
}
