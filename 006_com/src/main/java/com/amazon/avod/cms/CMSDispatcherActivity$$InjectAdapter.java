package com.amazon.avod.cms;

import com.amazon.avod.client.BaseActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * GENERATED CODE: DO NOT EDIT
 *
 * Dagger binding responsible for creating instances of
 * CMSDispatcherActivity and injecting members and dependencies
 * into instances.
 */
public final class CMSDispatcherActivity$$InjectAdapter extends Binding<CMSDispatcherActivity> implements Provider<CMSDispatcherActivity>, MembersInjector<CMSDispatcherActivity> {

    private Binding<CMSRequestHandler> mRequestHandler;

    private Binding<BaseActivity> supertype;

    public CMSDispatcherActivity$$InjectAdapter() {
        super("com.amazon.avod.cms.CMSDispatcherActivity", "members/com.amazon.avod.cms.CMSDispatcherActivity", false, CMSDispatcherActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        mRequestHandler = (Binding<CMSRequestHandler>) linker.requestBinding("com.amazon.avod.cms.CMSRequestHandler", CMSDispatcherActivity.class, getClass().getClassLoader());
        supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.amazon.avod.client.BaseActivity", CMSDispatcherActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mRequestHandler);
        injectMembersBindings.add(supertype);
    }

    @Override
    public CMSDispatcherActivity get() {
    	CMSDispatcherActivity result = new CMSDispatcherActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(CMSDispatcherActivity object) {
        object.mRequestHandler = mRequestHandler.get();
        supertype.injectMembers(object);
    }

}
