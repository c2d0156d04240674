package com.amazon.avod.media.contentcache;

import com.amazon.avod.media.contentcache.internal.PrioritizingVideoCacheManager;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Binds the content cache of the media system: the {@link VideoCacheManager} that caches the start
 * of titles ahead of playback.
 */
@dagger.Module(injects = VideoCacheManager.class, complete = false, library = true)
public class ContentCachingModule_Dagger {
    @Singleton
    @Provides
    VideoCacheManager provideVideoCacheManager(final PrioritizingVideoCacheManager cacheManager) {
        return cacheManager;
    }
}
