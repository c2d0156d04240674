/*
 * Supplies LicenseInfoDialogBuilderFactory instances to Dagger's object graph. The Linker calls
 * attach first to look up the Context and DialogBuilderFactory bindings, getDependencies reports
 * both so the graph can be checked, and get then builds a factory from their current values.
 */
package com.amazon.avod.client.dialog;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger Adapter for the {@link LicenseInfoDialogBuilderFactory}.
 */
public final class LicenseInfoDialogBuilderFactory$$InjectAdapter extends Binding<LicenseInfoDialogBuilderFactory> implements Provider<LicenseInfoDialogBuilderFactory> {
    private Binding<Context> context;
    private Binding<DialogBuilderFactory> dialogBuilderFactory;

    public LicenseInfoDialogBuilderFactory$$InjectAdapter() {
        // The false flag marks this binding as not singleton, so each get call constructs a new
        // factory.
        super("com.amazon.avod.client.dialog.LicenseInfoDialogBuilderFactory", "members/com.amazon.avod.client.dialog.LicenseInfoDialogBuilderFactory", false,
            LicenseInfoDialogBuilderFactory.class);
    }

    @SuppressWarnings("unchecked") @Override public void attach(final Linker linker) {
        // The key string must match the key the Context is bound under; the requesting class is
        // passed so unresolved-binding errors can name who needed it.
        context = (Binding<Context>) linker.requestBinding("android.content.Context", LicenseInfoDialogBuilderFactory.class,
                getClass().getClassLoader());
        dialogBuilderFactory = (Binding<DialogBuilderFactory>) linker.requestBinding(
                "com.amazon.avod.client.dialog.DialogBuilderFactory", LicenseInfoDialogBuilderFactory.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        getBindings.add(context);
        getBindings.add(dialogBuilderFactory);
    }

    @Override public LicenseInfoDialogBuilderFactory get() {
        // Valid only after attach has run; before that both binding fields are null and this
        // throws NullPointerException.
        final LicenseInfoDialogBuilderFactory result = new LicenseInfoDialogBuilderFactory(context.get(), dialogBuilderFactory.get());
        return result;
    }
}
