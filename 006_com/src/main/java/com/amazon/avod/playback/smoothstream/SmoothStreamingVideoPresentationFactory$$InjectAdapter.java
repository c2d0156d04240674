package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.media.playback.VideoPresentationFactoryBase;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger Adapter for {@link SmoothStreamingVideoPresentationFactory}.
 */
public final class SmoothStreamingVideoPresentationFactory$$InjectAdapter extends Binding<SmoothStreamingVideoPresentationFactory> implements Provider<SmoothStreamingVideoPresentationFactory>, MembersInjector<SmoothStreamingVideoPresentationFactory> {
    private Binding<SmoothStreamingVideoPlayerProvider> playerProvider;
    private Binding<VideoPresentationFactoryBase> supertype;

    public SmoothStreamingVideoPresentationFactory$$InjectAdapter() {
        super("com.amazon.avod.playback.smoothstream.SmoothStreamingVideoPresentationFactory", "members/com.amazon.avod.playback.smoothstream.SmoothStreamingVideoPresentationFactory", false, SmoothStreamingVideoPresentationFactory.class);
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Manually inject non-members.
     */
    @Override
    public void attach(Linker linker) {
        playerProvider = (Binding<SmoothStreamingVideoPlayerProvider>) linker.requestBinding("com.amazon.avod.playback.smoothstream.SmoothStreamingVideoPlayerProvider", SmoothStreamingVideoPresentationFactory.class, getClass().getClassLoader());
        // This requests a members-only binding for the base class. It fills the base class's
        // injected fields and never constructs it.
        supertype = (Binding<VideoPresentationFactoryBase>) linker.requestBinding("members/com.amazon.avod.media.playback.VideoPresentationFactoryBase", SmoothStreamingVideoPresentationFactory.class, getClass().getClassLoader(), false, true);
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Adds the constructor binding and the supertype's member injections.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(playerProvider);
        // The supertype binding goes in the members set, not the get set, because it only injects
        // fields into an existing object.
        injectMembersBindings.add(supertype);
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Returns a fully-injected instance of this binding's {@link com.amazon.avod.playback.smoothstream.SmoothStreamingVideoPresentationFactory}.
     * Injected constructors will be invoked to construct instances of this class.
     */
    @Override
    public SmoothStreamingVideoPresentationFactory get() {
        SmoothStreamingVideoPresentationFactory result = new SmoothStreamingVideoPresentationFactory(playerProvider.get());
        // Base-class fields are injected only after construction. Returning before this call would
        // leave them unset.
        injectMembers(result);
        return result;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Injects any {@code @Inject} annotated fields in the given instance,
     * recursively injecting all of its superclasses.
     */
    @Override
    public void injectMembers(SmoothStreamingVideoPresentationFactory object) {
        // All injected fields live in the base class, so injection is delegated entirely to its
        // binding.
        supertype.injectMembers(object);
    }

}
