/*
 * Dagger binding that builds a new PurchaseErrorDialogPresenter on every get, passing in a
 * DialogBuilderFactory obtained from the linker. attach must run before get, because get reads the
 * dependency binding that attach looks up; getDependencies reports that same binding to the graph.
 */
package com.amazon.avod.client.dialog;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@link Binding} for {@link PurchaseErrorDialogPresenter}
 * 
 * @see Binding
 */
public final class PurchaseErrorDialogPresenter$$InjectAdapter extends Binding<PurchaseErrorDialogPresenter> implements Provider<PurchaseErrorDialogPresenter>  {
    /**
     * Null until attach runs, so get depends on attach having been called first.
     */
    private Binding<DialogBuilderFactory> dialogBuilderFactory;

    public PurchaseErrorDialogPresenter$$InjectAdapter() {
        // Registers the class under both its provide key and its members-injection key; the false
        // flag leaves it unscoped, which matches get creating a new presenter on each call.
        super("com.amazon.avod.client.dialog.PurchaseErrorDialogPresenter", "members/com.amazon.avod.client.dialog.PurchaseErrorDialogPresenter", false, PurchaseErrorDialogPresenter.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(Linker linker) {
        dialogBuilderFactory = (Binding<DialogBuilderFactory>) linker.requestBinding("com.amazon.avod.client.dialog.DialogBuilderFactory", PurchaseErrorDialogPresenter.class, getClass().getClassLoader());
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
    public PurchaseErrorDialogPresenter get() {
        PurchaseErrorDialogPresenter result = new PurchaseErrorDialogPresenter(dialogBuilderFactory.get());
        return result;
    }

}
