package com.amazon.avod.resume;

import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} for the {@link RemoteDeviceAwareWatchOptionGenerator}.
 * <p>
 * Allows injecting the dependencies of a {@link RemoteDeviceAwareWatchOptionGenerator},
 * without needing to construct and initialize them ourselves.
 */
public final class RemoteDeviceAwareWatchOptionGenerator$$InjectAdapter extends Binding<RemoteDeviceAwareWatchOptionGenerator> implements MembersInjector<RemoteDeviceAwareWatchOptionGenerator>, Provider<RemoteDeviceAwareWatchOptionGenerator> {
    /**
     * Adapter that builds RemoteDeviceAwareWatchOptionGenerator. Only the two constructor
     * arguments are resolved here; the other dependencies come from the singletons the public
     * constructor fetches.
     */
    private Binding<TimecodeResolver> timecodeResolver;
    private Binding<ClientDownloadManager> clientDownloadManager;
    private Binding<WatchOptionGenerator> supertype;

    public RemoteDeviceAwareWatchOptionGenerator$$InjectAdapter() {
        // The provide key and members key are the class name as strings, so renaming or moving the
        // class means updating these literals.
        super("com.amazon.avod.resume.RemoteDeviceAwareWatchOptionGenerator", "members/com.amazon.avod.resume.RemoteDeviceAwareWatchOptionGenerator", false, RemoteDeviceAwareWatchOptionGenerator.class);
    }

    /**
     * Used internally by Dagger to link the bindings/providers required for this instance
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(final Linker linker) {
        timecodeResolver = (Binding<TimecodeResolver>) linker.requestBinding("com.amazon.avod.playbackclient.resume.TimecodeResolver", RemoteDeviceAwareWatchOptionGenerator.class, getClass().getClassLoader());
        clientDownloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager", RemoteDeviceAwareWatchOptionGenerator.class, getClass().getClassLoader());
        // The supertype is requested by its members key, so only WatchOptionGenerator's injected
        // fields are applied, not a new instance.
        supertype = (Binding<WatchOptionGenerator>) linker.requestBinding("members/com.amazon.avod.resume.WatchOptionGenerator", RemoteDeviceAwareWatchOptionGenerator.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Used internally by Dagger to get the dependencies of the provided instance
     */
    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        getBindings.add(timecodeResolver);
        getBindings.add(clientDownloadManager);
        // Supertype goes in injectMembersBindings, not getBindings, because it only injects fields
        // into an existing object.
        injectMembersBindings.add(supertype);
    }

    /**
     * Returns a fully injected instance of {@link RemoteDeviceAwareWatchOptionGenerator}
     */
    @Override
    public RemoteDeviceAwareWatchOptionGenerator get() {
        // Neither the remote playback helper nor the selected listener is set here; callers must
        // set both before generating options.
        final RemoteDeviceAwareWatchOptionGenerator result = new RemoteDeviceAwareWatchOptionGenerator(
                timecodeResolver.get(),
                clientDownloadManager.get()
        );
        // Members are injected after construction, so superclass fields are unset while the
        // constructor runs.
        injectMembers(result);
        return result;
    }

    /**
     * Used internally by Dagger to provide injection for any members of the {@link RemoteDeviceAwareWatchOptionGenerator}.
     * In this case we just delegate injection to the super class.
     */
    @Override
    public void injectMembers(final RemoteDeviceAwareWatchOptionGenerator object) {
        supertype.injectMembers(object);
    }
}
