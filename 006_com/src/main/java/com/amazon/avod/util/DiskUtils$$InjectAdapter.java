/*
 * Dagger binding that builds DiskUtils instances: attach asks the linker for the Context binding,
 * getDependencies reports it, and get constructs a DiskUtils from the context it supplies. attach
 * must run before get, because the context field stays null until then.
 */
package com.amazon.avod.util;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger injection Adapter class for DiskUtils.
 */
public final class DiskUtils$$InjectAdapter extends Binding<DiskUtils> implements Provider<DiskUtils> {
    //CHECKSTYLE:OFF
    private Binding<Context> context;

    public DiskUtils$$InjectAdapter() {
        // The false argument marks this binding as not a singleton, so each get call builds a new
        // DiskUtils.
        super("com.amazon.avod.util.DiskUtils", "members/com.amazon.avod.util.DiskUtils", false, DiskUtils.class);
    }

    @Override
    public void attach(final Linker linker) {
        context = (Binding<Context>) linker.requestBinding("android.content.Context", DiskUtils.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        getBindings.add(context);
    }

    @Override
    public DiskUtils get() {
        final DiskUtils result = new DiskUtils(context.get());
        //no members to inject as of now
        return result;
    }

    //CHECKSTYLE:ON
}
