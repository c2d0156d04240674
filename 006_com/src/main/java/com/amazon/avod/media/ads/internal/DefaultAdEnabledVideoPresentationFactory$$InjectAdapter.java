/*
 * Builds a DefaultAdEnabledVideoPresentationFactory for Dagger and fills in the fields its base
 * class declares for injection. attach resolves seven constructor bindings plus a
 * members-injection binding for VideoPresentationFactoryBase. getDependencies reports the
 * constructor bindings and the members binding in separate sets. get constructs the object and
 * then runs injectMembers, which hands the new instance to the supertype binding. attach must run
 * before get or injectMembers.
 */
package com.amazon.avod.media.ads.internal;

import android.content.Context;

import com.amazon.avod.media.framework.volume.VolumeManager;
import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.media.playback.VideoPresentationFactoryBase;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

/**
 * Dependency Injection adapter for DefaultAdEnabledVideoPresentationFactory.java
 */
public final class DefaultAdEnabledVideoPresentationFactory$$InjectAdapter extends Binding<DefaultAdEnabledVideoPresentationFactory>
        implements
            Provider<DefaultAdEnabledVideoPresentationFactory>,
            MembersInjector<DefaultAdEnabledVideoPresentationFactory> {
    private Binding<VideoPresentationFactory> presentationFactory;
    /**
     * These three are Provider bindings, so the factory receives providers rather than instances.
     * It can then ask them for a player, plan factory or volume manager each time it builds a
     * presentation.
     */
    private Binding<Provider<AdEnabledVideoPlayer>> playerProvider;
    private Binding<Provider<AdPlanFactory>> planFactoryProvider;
    private Binding<Provider<VolumeManager>> volumeManagerProvider;
    private Binding<ExecutorService> executor;
    private Binding<AdUriProxy> adUriProxy;
    private Binding<Context> context;
    /**
     * Injects the members declared by VideoPresentationFactoryBase into the finished object.
     */
    private Binding<VideoPresentationFactoryBase> supertype;

    public DefaultAdEnabledVideoPresentationFactory$$InjectAdapter() {
        // The false flag marks the binding as not a singleton, so each get() returns a new
        // factory.
        super("com.amazon.avod.media.ads.internal.DefaultAdEnabledVideoPresentationFactory",
                "members/com.amazon.avod.media.ads.internal.DefaultAdEnabledVideoPresentationFactory",
                false, DefaultAdEnabledVideoPresentationFactory.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(Linker linker) {
        presentationFactory = (Binding<VideoPresentationFactory>) linker.requestBinding(
                "com.amazon.avod.media.playback.VideoPresentationFactory", DefaultAdEnabledVideoPresentationFactory.class,
                getClass().getClassLoader());
        // A key wrapped in javax.inject.Provider asks the linker for a provider of the type
        // instead of one instance.
        playerProvider = (Binding<Provider<AdEnabledVideoPlayer>>) linker.requestBinding(
                "javax.inject.Provider<com.amazon.avod.media.ads.internal.AdEnabledVideoPlayer>",
                DefaultAdEnabledVideoPresentationFactory.class, getClass().getClassLoader());
        planFactoryProvider = (Binding<Provider<AdPlanFactory>>) linker.requestBinding(
                "javax.inject.Provider<com.amazon.avod.media.ads.internal.AdPlanFactory>",
                DefaultAdEnabledVideoPresentationFactory.class, getClass().getClassLoader());
        volumeManagerProvider = (Binding<Provider<VolumeManager>>) linker.requestBinding(
                "javax.inject.Provider<com.amazon.avod.media.framework.volume.VolumeManager>",
                DefaultAdEnabledVideoPresentationFactory.class, getClass().getClassLoader());
        executor = (Binding<ExecutorService>) linker.requestBinding("java.util.concurrent.ExecutorService",
                DefaultAdEnabledVideoPresentationFactory.class, getClass().getClassLoader());
        adUriProxy = (Binding<AdUriProxy>) linker.requestBinding("com.amazon.avod.media.ads.internal.AdUriProxy",
                DefaultAdEnabledVideoPresentationFactory.class, getClass().getClassLoader());
        context = (Binding<Context>) linker.requestBinding("android.content.Context",
                DefaultAdEnabledVideoPresentationFactory.class, getClass().getClassLoader());
        // The members/ key selects field injection for the base class, not construction of it. The
        // trailing false, true arguments mean the base class need not declare injections and the
        // binding is requested as library-style.
        supertype = (Binding<VideoPresentationFactoryBase>) linker.requestBinding(
                "members/com.amazon.avod.media.playback.VideoPresentationFactoryBase",
                DefaultAdEnabledVideoPresentationFactory.class, getClass().getClassLoader(),
                false, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // These seven match the constructor parameters one to one.
        getBindings.add(presentationFactory);
        getBindings.add(playerProvider);
        getBindings.add(planFactoryProvider);
        getBindings.add(volumeManagerProvider);
        getBindings.add(executor);
        getBindings.add(adUriProxy);
        getBindings.add(context);
        // The supertype binding goes into the members set because it is used only by
        // injectMembers.
        injectMembersBindings.add(supertype);
    }

    @Override
    public DefaultAdEnabledVideoPresentationFactory get() {
        // The argument order must follow the constructor's parameter order.
        DefaultAdEnabledVideoPresentationFactory result = new DefaultAdEnabledVideoPresentationFactory(
                presentationFactory.get(), playerProvider.get(), planFactoryProvider.get(),
                volumeManagerProvider.get(), executor.get(), adUriProxy.get(), context.get());
        // Members are injected after construction, so the base class's injected fields are still
        // unset while the constructor runs.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(DefaultAdEnabledVideoPresentationFactory object) {
        // Only the base class's members are injected, because the subclass declares no injected
        // fields of its own.
        supertype.injectMembers(object);
    }
}
