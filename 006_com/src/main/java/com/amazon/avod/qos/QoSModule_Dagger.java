package com.amazon.avod.qos;

import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.qos.internal.event.QosEventModelMediaComponent;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;

import dagger.Module;
import dagger.Provides;

/**
 * QoS reporting of the media system: the reporter factory and the QoS event model, which must be
 * registered when the media system starts.
 */
@Module(injects = EventReporterFactory.class,
        complete = false,
        library = true)
public class QoSModule_Dagger {
    @Provides
    EventReporterFactory provideEventReporterFactory(final QosEventReporterFactory reporterFactory) {
        return reporterFactory;
    }

    @Provides(type = Provides.Type.SET)
    MediaComponent provideEventModelMediaComponent(final QosEventModelMediaComponent component) {
        return component;
    }
}
