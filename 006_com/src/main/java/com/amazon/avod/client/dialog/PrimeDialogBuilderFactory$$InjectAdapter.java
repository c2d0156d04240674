/*
 * Supplies PrimeDialogBuilderFactory to Dagger's object graph from a single DialogBuilderFactory
 * binding, resolved in attach, reported in getDependencies and read in get.
 */
package com.amazon.avod.client.dialog;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger Adapter for the {@link PrimeDialogBuilderFactory}.
 */
public final class PrimeDialogBuilderFactory$$InjectAdapter extends Binding<PrimeDialogBuilderFactory> implements Provider<PrimeDialogBuilderFactory> {
    private Binding<DialogBuilderFactory> dialogBuilderFactory;

    public PrimeDialogBuilderFactory$$InjectAdapter() {
        // The true flag marks this binding as singleton, matching the @Singleton annotation, so
        // the graph reuses the first factory it builds.
        super("com.amazon.avod.client.dialog.PrimeDialogBuilderFactory", "members/com.amazon.avod.client.dialog.PrimeDialogBuilderFactory", true,
            PrimeDialogBuilderFactory.class);
    }

    @SuppressWarnings("unchecked") @Override public void attach(final Linker linker) {
        dialogBuilderFactory = (Binding<DialogBuilderFactory>) linker.requestBinding(//@formatter:off
                "com.amazon.avod.client.dialog.DialogBuilderFactory",
                PrimeDialogBuilderFactory.class,
                getClass().getClassLoader()
        );//@formatter:on
    }

    @Override public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        getBindings.add(dialogBuilderFactory);
    }

    @Override public PrimeDialogBuilderFactory get() {
        // Uses the one-argument injected constructor, which fetches MarketplaceConfig itself
        // rather than receiving it from the graph.
        final PrimeDialogBuilderFactory result = new PrimeDialogBuilderFactory(dialogBuilderFactory.get());
        return result;
    }

}
