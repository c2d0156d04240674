/*
 * Dagger binding that builds a new UnifiedDialogsUnavailableFactory on every get, passing in a
 * DialogBuilderFactory obtained from the linker. attach must run before get, because get reads the
 * binding that attach looks up; getDependencies reports that binding as the single dependency.
 */
package com.amazon.avod.client.dialog;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@link Binding} for {@link UnifiedDialogsUnavailableFactory}
 * 
 * @see Binding
 */
public final class UnifiedDialogsUnavailableFactory$$InjectAdapter extends Binding<UnifiedDialogsUnavailableFactory> implements Provider<UnifiedDialogsUnavailableFactory>  {
    /**
     * Null until attach runs, so get depends on attach having been called first.
     */
    private Binding<DialogBuilderFactory> dialogBuilderFactory;

    public UnifiedDialogsUnavailableFactory$$InjectAdapter() {
        // Registers the class under its provide key and its members-injection key; the false flag
        // leaves it unscoped, which matches get creating a new factory on each call.
        super("com.amazon.avod.client.dialog.UnifiedDialogsUnavailableFactory", "members/com.amazon.avod.client.dialog.UnifiedDialogsUnavailableFactory", false, UnifiedDialogsUnavailableFactory.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(Linker linker) {
        dialogBuilderFactory = (Binding<DialogBuilderFactory>) linker.requestBinding("com.amazon.avod.client.dialog.DialogBuilderFactory", UnifiedDialogsUnavailableFactory.class, getClass().getClassLoader());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(dialogBuilderFactory);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UnifiedDialogsUnavailableFactory get() {
        UnifiedDialogsUnavailableFactory result = new UnifiedDialogsUnavailableFactory(dialogBuilderFactory.get());
        return result;
    }

}
