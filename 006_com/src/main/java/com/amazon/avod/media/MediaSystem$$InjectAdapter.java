/*
 * Lets a Dagger object graph create and fill in a MediaSystem. The linker first calls attach to
 * resolve the binding for the set of media components; get and injectMembers then copy that set
 * into the target's mComponents field, so neither may run before attach.
 */
package com.amazon.avod.media;

import com.amazon.avod.media.framework.MediaComponent;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dependency injector for {@link MediaSystem} using Dagger framework. This is used by the ObjectGraph.
 */
public final class MediaSystem$$InjectAdapter extends Binding<MediaSystem> implements Provider<MediaSystem>, MembersInjector<MediaSystem> {
    private Binding<Set<MediaComponent>> mComponents;

    public MediaSystem$$InjectAdapter() {
        // The provide key and the members key name the same class; the true flag marks the binding
        // as a singleton, in line with the class's @Singleton annotation.
        super("com.amazon.avod.media.MediaSystem", "members/com.amazon.avod.media.MediaSystem", true, MediaSystem.class);
    }

    @Override
    public void attach(Linker linker) {
        mComponents =
                (Binding<Set<MediaComponent>>)linker.requestBinding("java.util.Set<com.amazon.avod.media.framework.MediaComponent>",
                        MediaSystem.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The set is listed as a members dependency, not a constructor one, because it is assigned
        // to a field after the no-argument constructor has run.
        injectMembersBindings.add(mComponents);
    }

    @Override
    public MediaSystem get() {
        MediaSystem result = new MediaSystem();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(MediaSystem object) {
        object.mComponents = mComponents.get();
    }
}
