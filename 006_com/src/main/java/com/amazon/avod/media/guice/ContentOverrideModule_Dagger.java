package com.amazon.avod.media.guice;

import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.media.service.AVODContentUrlFetcher;

import dagger.Module;
import dagger.Provides;

/**
 * Overrides of the content bindings for this application: content URLs are fetched from the
 * catalogue's URL vending service instead of the content module's no-op fetcher.
 */
@Module(complete = false, library = true, overrides = true)
public class ContentOverrideModule_Dagger {
    @Provides
    ContentUrlFetcher provideContentUrlFetcher(final AVODContentUrlFetcher fetcher) {
        return fetcher;
    }
}
