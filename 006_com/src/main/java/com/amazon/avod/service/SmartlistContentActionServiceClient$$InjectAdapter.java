package com.amazon.avod.service;

import com.amazon.avod.core.ItemFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code javax.inject.}{@link Provider} for instances of {@link SmartlistContentActionServiceClient}.
 * This provider is invoked when an injection site needs an instance of {@link SmartlistContentActionServiceClient}.
 */
public final class SmartlistContentActionServiceClient$$InjectAdapter extends Binding<SmartlistContentActionServiceClient>
                                                           implements Provider<SmartlistContentActionServiceClient> {

    /**
     * Set in attach; get cannot be called until attach has run.
     */
    private Binding<ItemFactory> itemFactory;


    /**
     * Creates an InjectAdapter that simply denotes that there is a linkable
     * binding to {@link SmartlistContentActionServiceClient}.
     */
    public SmartlistContentActionServiceClient$$InjectAdapter() {
        // The true flag makes the binding a singleton, matching @Singleton on the class.
        super("com.amazon.avod.service.SmartlistContentActionServiceClient",
              "members/com.amazon.avod.service.SmartlistContentActionServiceClient",
              true,
              SmartlistContentActionServiceClient.class);
    }


    /**
     * Requests the {@link ItemFactory} binding needed by the injection constructor.
     *
     * @param linker The linker from which the binding should seek dependencies.
     */
    @Override
    public void attach(Linker linker) {
        // A plain provide key, with no "members/" prefix, because ItemFactory is a constructor
        // argument, not an injected field.
        itemFactory = (Binding<ItemFactory>)linker.requestBinding("com.amazon.avod.core.ItemFactory",
                SmartlistContentActionServiceClient.class,
                                   getClass().getClassLoader());
    }


    /**
     * Adds the constructor dependencies to the {@code getBindings} set.
     *
     * @param getBindings The bindings needed to construct the instance.
     * @param injectMembersBindings The bindings needed to inject members of the instance.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only getBindings is filled. The class has no injected fields and this adapter does not
        // implement MembersInjector, so injectMembersBindings stays empty.
        getBindings.add(itemFactory);
    }


    /**
     * Returns a fully constructed instance of {@link SmartlistContentActionServiceClient}.
     *
     * @return an instance of {@link SmartlistContentActionServiceClient}.
     * @see SmartlistContentActionServiceClient#SmartlistContentActionServiceClient(ItemFactory)
     */
    @Override
    public SmartlistContentActionServiceClient get() {
        // Builds a new instance on every call. Keeping one instance per graph relies on the
        // singleton flag given to the superclass constructor.
        SmartlistContentActionServiceClient result = new SmartlistContentActionServiceClient(itemFactory.get());
        return result;
    }
}
