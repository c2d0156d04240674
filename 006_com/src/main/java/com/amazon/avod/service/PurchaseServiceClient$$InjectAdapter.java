package com.amazon.avod.service;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code javax.inject.}{@link Provider} for instances of {@link PurchaseServiceClient}.
 * This provider is invoked when an injection site needs an instance of {@link PurchaseServiceClient}.
 */
public final class PurchaseServiceClient$$InjectAdapter extends Binding<PurchaseServiceClient>
                                                           implements Provider<PurchaseServiceClient>,
                                                                      MembersInjector<PurchaseServiceClient> {

    /**
     * Members binding of the superclass. PurchaseServiceClient declares no injected fields of its
     * own, so all member injection is handed to this binding.
     */
    private Binding<AbstractServiceClient> supertype;


    /**
     * Creates an InjectAdapter that simply denotes that there is a linkable
     * binding to {@link PurchaseServiceClient}.
     */
    public PurchaseServiceClient$$InjectAdapter() {
        // The first key is the provide key and the second the members key. The true flag makes the
        // binding a singleton, matching @Singleton on the class.
        super("com.amazon.avod.service.PurchaseServiceClient",
              "members/com.amazon.avod.service.PurchaseServiceClient",
              true,
              PurchaseServiceClient.class);
    }


    /**
     * Requests the members binding of the supertype {@link AbstractServiceClient}.
     *
     * @param linker The linker from which the binding should seek dependencies.
     */
    @Override
    public void attach(Linker linker) {
        // The "members/" key asks for field injection of AbstractServiceClient rather than for an
        // instance of it.
        supertype = (Binding<AbstractServiceClient>)linker.
                requestBinding("members/com.amazon.avod.service.AbstractServiceClient",
                               PurchaseServiceClient.class,
                               getClass().getClassLoader(),
                               false,
                               true);
    }


    /**
     * Adds the supertype members binding to the members injection dependencies.
     *
     * @param getBindings The bindings needed to construct the instance.
     * @param injectMembersBindings The bindings needed to inject members of the instance.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only member bindings are listed, because the injection constructor takes no arguments.
        injectMembersBindings.add(supertype);
    }


    /**
     * Returns a fully constructed instance of {@link PurchaseServiceClient}.
     *
     * @return an instance of {@link PurchaseServiceClient}.
     * @see PurchaseServiceClient#PurchaseServiceClient()
     */
    @Override
    public PurchaseServiceClient get() {
        // The instance is constructed first and injected second, so superclass fields are set
        // before anyone receives it.
        PurchaseServiceClient result = new PurchaseServiceClient();
        injectMembers(result);
        return result;
    }


    /**
     * Injects any member dependencies of the supertype into the provided instance.
     *
     * @param object An instance of PurchaseServiceClient to be injected.
     */
    @Override
    public void injectMembers(PurchaseServiceClient object) {
        // attach must have run before this; until then supertype is null.
        supertype.injectMembers(object);
    }
}
