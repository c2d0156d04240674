/*
 * Supplies KindleSSORegistrationHelper instances to Dagger. attach looks up the Context binding
 * through the Linker, getDependencies reports that binding as a dependency of get, and get builds
 * a new helper from the binding's current value. attach must run before get, because context stays
 * null until then.
 */
package com.amazon.avod.authenticator;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injection adapter for {@link KindleSSORegistrationHelper}.
 */
public final class KindleSSORegistrationHelper$$InjectAdapter extends Binding<KindleSSORegistrationHelper> implements Provider<KindleSSORegistrationHelper> {

    private Binding<Context> context;


    public KindleSSORegistrationHelper$$InjectAdapter() {
        // The false argument leaves the binding unscoped, so each get call constructs a fresh
        // helper.
        super("com.amazon.avod.authenticator.KindleSSORegistrationHelper", "members/com.amazon.avod.authenticator.KindleSSORegistrationHelper", false, KindleSSORegistrationHelper.class);
    }
    
    
    @Override
    public void attach(Linker linker) {
        this.context = (Binding<Context>) linker.requestBinding("android.content.Context", KindleSSORegistrationHelper.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(context);
    }

    @Override
    public KindleSSORegistrationHelper get() {
        KindleSSORegistrationHelper result = new KindleSSORegistrationHelper(context.get());
        return result;
    }

}
