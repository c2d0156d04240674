/*
 * Supplies PlayReadyLicenseQueryManager instances through Dagger as a singleton binding. The
 * linker first calls attach, which looks up the BaseDrmSystem and EventReporterFactory bindings by
 * their class-name keys. getDependencies then reports both as dependencies, and get builds the
 * manager from their current values, so get relies on attach having run first.
 */
package com.amazon.avod.drm.playready;

import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for requesting a PlayReadyLicenseQueryManager instance.
 */
public final class PlayReadyLicenseQueryManager$$InjectAdapter
            extends Binding<PlayReadyLicenseQueryManager>
            implements Provider<PlayReadyLicenseQueryManager> {

    private Binding<BaseDrmSystem> drmSystem;
    private Binding<EventReporterFactory> eventReporterFactory;

    public PlayReadyLicenseQueryManager$$InjectAdapter() {
        // The first key requests injectable instances, the second is the members-injection key,
        // and true marks the binding as a singleton.
        super("com.amazon.avod.drm.playready.PlayReadyLicenseQueryManager",
                "members/com.amazon.avod.drm.playready.PlayReadyLicenseQueryManager",
                /* singleton */ true, PlayReadyLicenseQueryManager.class);
    }
    @Override
    public void attach(Linker linker) {
        drmSystem = (Binding<BaseDrmSystem>) linker
                .requestBinding("com.amazon.avod.drm.BaseDrmSystem",
                PlayReadyLicenseQueryManager.class, getClass()
                .getClassLoader());
        eventReporterFactory = (Binding<EventReporterFactory>) linker
                .requestBinding(
                        "com.amazon.avod.media.playback.reporting.EventReporterFactory",
                        PlayReadyLicenseQueryManager.class, getClass()
                                .getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
            Set<Binding<?>> injectMembersBindings) {
        getBindings.add(this.drmSystem);
        getBindings.add(this.eventReporterFactory);
    }

    @Override
    public PlayReadyLicenseQueryManager get() {
        // The manager's public constructor also makes a standalone event reporter from the
        // factory, named with a random UUID.
        final PlayReadyLicenseQueryManager result = new PlayReadyLicenseQueryManager(
                this.drmSystem.get(),
                this.eventReporterFactory.get());
        return result;
    }
}
