package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingManifestParser;
import com.amazon.avod.media.framework.libraries.LoadableNativeLibrary;
import com.amazon.avod.playback.sampling.mp4.FragmentParser;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Provides the Adroit implementations of the smooth streaming parsers: the manifest parser and
 * the fragment parser, one instance of each for the graph, and adds the Adroit native library to
 * the libraries the media system loads.
 */
@dagger.Module(complete = false, library = true)
public class SmoothStreamingAdroitModule_Dagger {
    private static final String ADROIT_LIBRARY_NAME = "adroit";

    @Singleton
    @Provides
    SmoothStreamingManifestParser provideSmoothStreamingManifestParser() {
        return new SmoothStreamingManifestParser();
    }

    @Singleton
    @Provides
    FragmentParser provideFragmentParser() {
        return new FragmentParser();
    }

    @Provides(type = Provides.Type.SET)
    LoadableNativeLibrary provideAdroitNativeLibrary() {
        return new LoadableNativeLibrary(ADROIT_LIBRARY_NAME);
    }
}
