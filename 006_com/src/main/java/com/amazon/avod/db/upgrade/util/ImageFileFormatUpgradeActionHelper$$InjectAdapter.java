/*
 * Dagger 1 binding that supplies ImageFileFormatUpgradeActionHelper by resolving a Context binding
 * and passing it to the helper's constructor. The linker must call attach first, because get reads
 * the context binding that attach sets.
 */
package com.amazon.avod.db.upgrade.util;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<ImageFileFormatUpgradeActionHelper>} implementation for use
 * with Dagger 1.
 * Generated code; do not attempt to modify.
 */
public final class ImageFileFormatUpgradeActionHelper$$InjectAdapter extends Binding<ImageFileFormatUpgradeActionHelper> implements Provider<ImageFileFormatUpgradeActionHelper> {
    private Binding<Context> context;

    public ImageFileFormatUpgradeActionHelper$$InjectAdapter() {
        super("com.amazon.avod.db.upgrade.util.ImageFileFormatUpgradeActionHelper",
            "members/com.amazon.avod.db.upgrade.util.ImageFileFormatUpgradeActionHelper", false,
            ImageFileFormatUpgradeActionHelper.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // The Context is looked up by its class-name key, with the helper class recorded as the
        // type that requires it.
        context = (Binding<Context>) linker.requestBinding("android.content.Context", ImageFileFormatUpgradeActionHelper.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Reporting context as a get-binding makes the linker resolve Context before get() can
        // run.
        getBindings.add(context);
    }

    @Override
    public ImageFileFormatUpgradeActionHelper get() {
        // A new helper is built on each call.
        ImageFileFormatUpgradeActionHelper result = new ImageFileFormatUpgradeActionHelper(context.get());
        return result;
    }
}
