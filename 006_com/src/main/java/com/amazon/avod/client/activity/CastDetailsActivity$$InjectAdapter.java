/*
 * Wires the injected fields of CastDetailsActivity for the Dagger 1 runtime. attach resolves one
 * binding per injected field, plus a members binding for BaseClientActivity. getDependencies
 * reports all of them as members-injection dependencies. injectMembers copies each binding's value
 * into the activity's package-visible fields and then hands the same object to the parent binding.
 * get builds an activity with the no-argument constructor and injects it, so attach must run
 * before get or injectMembers; until then the binding fields are null.
 */
package com.amazon.avod.client.activity;

import com.amazon.avod.client.activity.feature.CarouselCacheManager;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.controller.CastMemberPhotoController;
import com.amazon.avod.client.util.imdb.IMDbHelper;
import com.amazon.avod.nitro.NitroController;
import com.amazon.avod.service.BrowseServiceClient;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} for injection of {@link CastDetailsActivity}
 */
public final class CastDetailsActivity$$InjectAdapter extends Binding<CastDetailsActivity> implements Provider<CastDetailsActivity>, MembersInjector<CastDetailsActivity>
{
    private Binding<BrowseServiceClient> mBrowseServiceClient;
    private Binding<IMDbHelper> mIMDbHelper;
    private Binding<ClickListenerFactory> mClickListenerFactory;
    private Binding<CarouselCacheManager> mCarouselCacheManager;
    private Binding<CastMemberPhotoController> mCastMemberPhotoController;
    private Binding<NitroController> mNitroController;

    /**
     * Members-only binding for the parent class, so the fields BaseClientActivity declares are
     * injected as well.
     */
    private Binding<BaseClientActivity> supertype;

    public CastDetailsActivity$$InjectAdapter()
    {
        // The first key names the type for provision and the members/ key names it for field
        // injection; false marks it as not a singleton.
        super("com.amazon.avod.client.activity.CastDetailsActivity", "members/com.amazon.avod.client.activity.CastDetailsActivity", false, CastDetailsActivity.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(final Linker linker)
    {
        // Each key is the type's fully qualified name, with the activity class passed as the class
        // that needs the binding.
        mBrowseServiceClient = (Binding<BrowseServiceClient>) linker.requestBinding("com.amazon.avod.service.BrowseServiceClient", CastDetailsActivity.class, getClass().getClassLoader());
        mIMDbHelper = (Binding<IMDbHelper>) linker.requestBinding("com.amazon.avod.client.util.imdb.IMDbHelper", CastDetailsActivity.class, getClass().getClassLoader());
        mClickListenerFactory = (Binding<ClickListenerFactory>) linker.requestBinding("com.amazon.avod.client.clicklistener.ClickListenerFactory", CastDetailsActivity.class, getClass().getClassLoader());
        mCarouselCacheManager = (Binding<CarouselCacheManager>) linker.requestBinding("com.amazon.avod.client.activity.feature.CarouselCacheManager", CastDetailsActivity.class, getClass().getClassLoader());
        mCastMemberPhotoController = (Binding<CastMemberPhotoController>) linker.requestBinding("com.amazon.avod.client.controller.CastMemberPhotoController", CastDetailsActivity.class, getClass().getClassLoader());
        mNitroController = (Binding<NitroController>) linker.requestBinding("com.amazon.avod.nitro.NitroController", CastDetailsActivity.class, getClass().getClassLoader());
        // The parent is requested only by its members/ key because only its fields are filled, and
        // no parent instance is ever constructed.
        supertype = (Binding<BaseClientActivity>) linker.requestBinding("members/com.amazon.avod.client.activity.BaseClientActivity", CastDetailsActivity.class, getClass().getClassLoader(), false, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings)
    {
        // All seven bindings go into the members set and none into getBindings, since construction
        // takes no injected arguments.
        injectMembersBindings.add(mBrowseServiceClient);
        injectMembersBindings.add(mIMDbHelper);
        injectMembersBindings.add(mClickListenerFactory);
        injectMembersBindings.add(mCarouselCacheManager);
        injectMembersBindings.add(mCastMemberPhotoController);
        injectMembersBindings.add(mNitroController);
        injectMembersBindings.add(supertype);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CastDetailsActivity get()
    {
        // No constructor arguments are needed, so every dependency arrives through injectMembers.
        final CastDetailsActivity result = new CastDetailsActivity();
        injectMembers(result);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void injectMembers(final CastDetailsActivity object)
    {
        object.mBrowseServiceClient = mBrowseServiceClient.get();
        object.mIMDbHelper = mIMDbHelper.get();
        object.mClickListenerFactory = mClickListenerFactory.get();
        object.mCarouselCacheManager = mCarouselCacheManager.get();
        object.mCastMemberPhotoController = mCastMemberPhotoController.get();
        object.mNitroController = mNitroController.get();
        // The subclass fields are assigned first, and then the parent binding fills the fields
        // that BaseClientActivity declares.
        supertype.injectMembers(object);
    }
}
