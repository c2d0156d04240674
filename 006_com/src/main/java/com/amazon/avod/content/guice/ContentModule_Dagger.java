package com.amazon.avod.content.guice;

import android.content.Context;

import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.content.SmoothStreamingContentSessionFactory;
import com.amazon.avod.content.smoothstream.SmoothStreamingAdroitModule_Dagger;
import com.amazon.avod.content.smoothstream.storage.CompositeSmoothStreamingContentStore;
import com.amazon.avod.content.smoothstream.storage.FileBackedContentStore;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.content.urlvending.NoopContentUrlFetcher;
import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.framework.network.MultiNetworkHistoryManager;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.media.framework.platform.FileSystem;

import dagger.Provides;

import java.util.concurrent.ExecutorService;

import javax.inject.Singleton;

/**
 * complete = false lets this module depend on bindings it does not declare, such as Context,
 * FileSystem and ExecutorService. library = true stops unused bindings here from being reported as
 * errors.
 */
@dagger.Module(complete = false, library = true, includes = SmoothStreamingAdroitModule_Dagger.class)
public class ContentModule_Dagger {
    /**
     * This is the entry point for an external caller to obtain instances of SmoothStreamingContentSession classes
     * See SmoothStreamingContentSessionFactory for more
     *
     */
    @Singleton
    @Provides
    ContentSessionFactory provideContentSessionFactory(
            final SmoothStreamingContentSessionFactory smoothStreamingContentSessionFactory) {
        // Because this binding is a singleton, every request for ContentSessionFactory gets the
        // first instance obtained from the SmoothStreamingContentSessionFactory binding.
        return smoothStreamingContentSessionFactory;
    }

    /**
     * The implementation to be used for obtaining urls to play from VoD
     * @return fetcher
     */
    @Provides
    ContentUrlFetcher provideContentUrlFetcher(final NoopContentUrlFetcher urlFetcher) {
        return urlFetcher;
    }

    /**
     * A content store that can be read from and which files can be added to via the built in smooth streaming
     * download engine
     * @return store
     */
    @Provides
    ContentStore provideContentStore(final CompositeSmoothStreamingContentStore contentStore) {
        // Not a singleton: the method runs on each request. Whether callers share one store
        // depends on how CompositeSmoothStreamingContentStore itself is bound.
        return contentStore;
    }

    /**
     * A content store that can be read from and which files can be added to via the built in smooth streaming
     * download engine
     * @return store
     */
    @Provides
    SmoothStreamingContentStore provideSmoothStreamingContentStore(
            final CompositeSmoothStreamingContentStore contentStore) {
        // Uses the same composite dependency as ContentStore, so both interfaces resolve through
        // one binding.
        return contentStore;
    }

    /**
     * See FileBackedContentStore for details of its capabilities
     * This method provides a uniform object identified by class FileBackedContentStore
     * throughout the application as a singleton construct.
     */
    @Singleton
    @Provides
    FileBackedContentStore provideFileBackedContentStore(final Context context,
                                                         final FileSystem fileSystem,
                                                         final ExecutorService ioExecutor) {
        // Singleton, so the file store is constructed once. The MediaComponent contribution below
        // relies on receiving this same instance.
        return new FileBackedContentStore(context, fileSystem, ioExecutor);
    }

    /**
     * Ensure that for this implementation we also expose ourselves as a network history manager
     * Without this other classes will not be able to retrieve us as a network history manager
     * through for eg a simple @Inject NetworkHistoryManager networkHistoryManager;
     */
    @Singleton
    @Provides
    NetworkHistoryManager provideNetworkHistoryManager(final MultiNetworkHistoryManager networkHistoryManager) {
        return networkHistoryManager;
    }

    /**
     * Add this object to the set of entities that comprise and expose various capabilities
     * of the media player framework. We simply expose ourselves as a MediaComponent
     */
    @Provides(type = Provides.Type.SET)
    MediaComponent provideFileBackedContentStore(final FileBackedContentStore fileBackedContentStore) {
        // This overloads the three-argument provider above. The set element is the singleton
        // FileBackedContentStore, not a second store. SET type adds one element to
        // Set<MediaComponent> alongside contributions from other modules instead of claiming the
        // key.
        return fileBackedContentStore;
    }

}
