/*
 * Lets Dagger build RightPanelControllerFactory through its constructor. attach asks the linker
 * for bindings of the two factory dependencies. getDependencies reports those bindings so the
 * graph can link them. get pulls an instance from each binding and passes both to the constructor.
 * attach must run before get, otherwise the binding fields are still null.
 */
package com.amazon.avod.rightpanel;

import com.amazon.avod.sections.viewcontrollers.CollectionViewControllerFactory;
import com.amazon.avod.sections.viewcontrollers.gclfallback.CollectionSectionViewControllerFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/** A Dagger {@link Binding} implementation for injecting RightPanelControllerFactory */
public final class RightPanelControllerFactory$$InjectAdapter extends Binding<RightPanelControllerFactory>
        implements Provider<RightPanelControllerFactory> {
    private Binding<CollectionViewControllerFactory> collectionViewControllerFactory;
    private Binding<CollectionSectionViewControllerFactory> gclCollectionViewControllerFactory;

    public RightPanelControllerFactory$$InjectAdapter() {
        // The false flag marks the binding as not a singleton, so each get() builds a new factory.
        super("com.amazon.avod.rightpanel.RightPanelControllerFactory", "members/com.amazon.avod.rightpanel.RightPanelControllerFactory", false, RightPanelControllerFactory.class);
    }

    @Override
    public void attach(Linker linker) {
        collectionViewControllerFactory = (Binding<CollectionViewControllerFactory>) linker.requestBinding("com.amazon.avod.sections.viewcontrollers.CollectionViewControllerFactory", RightPanelControllerFactory.class, getClass().getClassLoader());
        gclCollectionViewControllerFactory = (Binding<CollectionSectionViewControllerFactory>) linker.requestBinding("com.amazon.avod.sections.viewcontrollers.gclfallback.CollectionSectionViewControllerFactory", RightPanelControllerFactory.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only constructor dependencies are reported; the class has no injected members, so the
        // second set is left untouched.
        getBindings.add(collectionViewControllerFactory);
        getBindings.add(gclCollectionViewControllerFactory);
    }

    @Override
    public RightPanelControllerFactory get() {
        // Dependencies are resolved on every call, in constructor parameter order.
        RightPanelControllerFactory result = new RightPanelControllerFactory(collectionViewControllerFactory.get(), gclCollectionViewControllerFactory.get());
        return result;
    }

}
