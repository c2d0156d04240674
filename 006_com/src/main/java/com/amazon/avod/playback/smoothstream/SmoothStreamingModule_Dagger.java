package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.content.guice.ContentModule_Dagger;
import com.amazon.avod.drm.DrmModule_Dagger;
import com.amazon.avod.media.contentcache.ContentCachingModule_Dagger;
import com.amazon.avod.media.download.DownloadModule_Dagger;
import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.guice.ContentOverrideModule_Dagger;
import com.amazon.avod.media.guice.MediaModule_Dagger;
import com.amazon.avod.media.guice.MediaOverrideModule_Dagger;
import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.media.playback.reporting.VideoPresentationEventReporter;
import com.amazon.avod.qos.QoSModule_Dagger;
import com.amazon.avod.qos.SimpleVideoPresentationEventReporter;
import com.amazon.avod.qos.SmoothStreamingQosManager;

import dagger.Module;
import dagger.Provides;

/**
 * The base module of the media system (loaded by name by {@link com.amazon.avod.media.MediaSystem}):
 * smooth streaming presentations and their QoS, with every module the media system is built from.
 */
@Module(
        includes = {
                QoSModule_Dagger.class,
                DrmModule_Dagger.class,
                DownloadModule_Dagger.class,
                MediaModule_Dagger.class,
                MediaOverrideModule_Dagger.class,
                ContentModule_Dagger.class,
                ContentOverrideModule_Dagger.class,
                ContentCachingModule_Dagger.class,
        },
        complete = false,
        library = true)
public class SmoothStreamingModule_Dagger {
    @Provides
    VideoPresentationEventReporter provideVideoPresentationEventReporter(final SimpleVideoPresentationEventReporter reporter) {
        return reporter;
    }

    @Provides(type = Provides.Type.SET)
    VideoPresentationFactory provideSmoothStreamingVideoPresentationFactory(
            final SmoothStreamingVideoPresentationFactory factory) {
        return factory;
    }

    @Provides(type = Provides.Type.SET)
    MediaComponent provideQOSManager(final SmoothStreamingQosManager manager) {
        return manager;
    }
}
