/*
 * Dagger members-injection binding that fills the four injected fields of BaseGridActivity and
 * then hands the same instance to the BaseClientActivity members binding. The Linker must call
 * attach first, because it resolves each field's binding by key. getDependencies then reports
 * these bindings so the graph can check them. injectMembers reads a value from each binding, and
 * before attach every binding field is still null.
 */
package com.amazon.avod.client.activity;

import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.nitro.NitroController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link BaseGridActivity} to inject its dependencies
 */
public final class BaseGridActivity$$InjectAdapter extends Binding<BaseGridActivity> implements MembersInjector<BaseGridActivity> {

    private Binding<ClickListenerFactory> mClickListenerFactory;
    private Binding<PlaceholderImageCache> mPlaceholderImageCache;
    private Binding<DrawableSupplierFactory> mDrawableSupplierFactory;
    private Binding<NitroController> mNitroController;
    private Binding<BaseClientActivity> supertype;

    /**
     * Default constructor.
     */
    public BaseGridActivity$$InjectAdapter() {
        // A null provide key means this adapter can only inject members into an existing activity
        // and cannot construct one; false marks the binding as not a singleton.
        super(null, "members/com.amazon.avod.client.activity.BaseGridActivity", false, BaseGridActivity.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(final Linker linker) {
        mClickListenerFactory = (Binding<ClickListenerFactory>) linker.requestBinding("com.amazon.avod.client.clicklistener.ClickListenerFactory",
            BaseGridActivity.class, getClass().getClassLoader());
        mPlaceholderImageCache = (Binding<PlaceholderImageCache>) linker.requestBinding("com.amazon.avod.graphics.cache.PlaceholderImageCache",
            BaseGridActivity.class, getClass().getClassLoader());
        mDrawableSupplierFactory = (Binding<DrawableSupplierFactory>) linker.requestBinding("com.amazon.avod.graphics.supplier.DrawableSupplierFactory",
            BaseGridActivity.class, getClass().getClassLoader());
        mNitroController = (Binding<NitroController>) linker.requestBinding("com.amazon.avod.nitro.NitroController",
            BaseGridActivity.class, getClass().getClassLoader());
        // The members key asks for the superclass's field injection, and mustHaveInjections=false
        // lets linking succeed even if BaseClientActivity declares no injected fields.
        supertype = (Binding<BaseClientActivity>) linker.requestBinding("members/com.amazon.avod.client.activity.BaseClientActivity", BaseGridActivity.class,
            getClass().getClassLoader(), /* mustHaveInjections= */ false, /* library= */ true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        // All five bindings go into the members set rather than getBindings, because they feed
        // field assignment, not constructor arguments.
        injectMembersBindings.add(mClickListenerFactory);
        injectMembersBindings.add(mPlaceholderImageCache);
        injectMembersBindings.add(mDrawableSupplierFactory);
        injectMembersBindings.add(mNitroController);
        injectMembersBindings.add(supertype);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void injectMembers(final BaseGridActivity object) {
        object.mClickListenerFactory = mClickListenerFactory.get();
        object.mPlaceholderImageCache = mPlaceholderImageCache.get();
        object.mDrawableSupplierFactory = mDrawableSupplierFactory.get();
        object.mNitroController = mNitroController.get();
        // Superclass fields are injected last, after this class's own fields, using the same
        // object.
        supertype.injectMembers(object);
    }
}
