/*
 * Supplies RentalUtils to Dagger. attach fetches the Context binding from the linker,
 * getDependencies reports it so the graph can be checked, and get builds a RentalUtils from that
 * Context. attach must run before get, because the context field is null until then.
 */
package com.amazon.avod.util;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger adapter for RentalUtils
 */
public final class RentalUtils$$InjectAdapter extends Binding<RentalUtils> implements Provider<RentalUtils> {
    private Binding<Context> context;

    public RentalUtils$$InjectAdapter() {
        super("com.amazon.avod.util.RentalUtils", "members/com.amazon.avod.util.RentalUtils", false, RentalUtils.class);
    }

    @Override
    public void attach(Linker linker) {
        context = (Binding<Context>) linker.requestBinding("android.content.Context", RentalUtils.class,
                getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(context);
    }

    @Override
    public RentalUtils get() {
        // The false singleton flag passed to the superclass means each call creates a new
        // instance.
        RentalUtils result = new RentalUtils(context.get());
        return result;
    }
}
