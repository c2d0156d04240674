package com.amazon.avod.media.guice;

import dagger.Module;

/**
 * Overrides of the media bindings. The application has none: it plays with the bindings the media modules give.
 */
@Module(complete = false, library = true, overrides = true)
public class MediaOverrideModule_Dagger {
}
