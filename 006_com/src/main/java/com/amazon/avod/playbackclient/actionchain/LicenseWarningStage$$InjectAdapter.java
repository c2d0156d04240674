/*
 * Dagger binding that creates LicenseWarningStage instances. attach asks the linker for the
 * LicenseQueryManager binding and the Stage members binding, and getDependencies reports them to
 * Dagger. get then builds the stage through its injectable constructor and runs members injection.
 * attach must run before get or injectMembers, because both bindings stay null until it does.
 */
package com.amazon.avod.playbackclient.actionchain;

import com.amazon.avod.actionchain.Stage;
import com.amazon.avod.licensing.LicenseQueryManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Generated Dagger Injector for
 * LicenseWarningStage.
 */
public final class LicenseWarningStage$$InjectAdapter extends Binding<LicenseWarningStage>
        implements Provider<LicenseWarningStage>, MembersInjector<LicenseWarningStage> {
    /**
     * Provides the single constructor argument in get.
     */
    private Binding<LicenseQueryManager> licenseQueryManager;
    /**
     * Members-injection binding for the Stage superclass. injectMembers delegates to it.
     */
    private Binding<Stage> supertype;

    public LicenseWarningStage$$InjectAdapter() {
        // Registers both the provide key and the members key for the stage class. The false flag
        // marks the binding as not a singleton, so each get builds a fresh stage.
        super("com.amazon.avod.playbackclient.actionchain.LicenseWarningStage", "members/com.amazon.avod.playbackclient.actionchain.LicenseWarningStage", false, LicenseWarningStage.class);
    }

    /**
     * {@inheritDoc}
     *
     * @throws RuntimeException if injection fails
     */
    @Override
    public void attach(Linker linker) {
        licenseQueryManager = (Binding<LicenseQueryManager>) linker.requestBinding("com.amazon.avod.licensing.LicenseQueryManager", LicenseWarningStage.class, getClass().getClassLoader());
        // The trailing flags let this binding resolve even when Stage has no injectable members of
        // its own.
        supertype = (Binding<Stage>) linker.requestBinding("members/com.amazon.avod.actionchain.Stage", LicenseWarningStage.class, getClass().getClassLoader(), false, true);
    }

    /**
     * {@inheritDoc}
     *
     * @param getBindings
     * @param injectMembersBindings
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The query manager is needed to construct instances, while the supertype is only used for
        // members injection, so they go into separate sets.
        getBindings.add(licenseQueryManager);
        injectMembersBindings.add(supertype);
    }

    /**
     * {@inheritDoc}
     *
     * @throws RuntimeException if any dependencies did not get injected
     */
    @Override
    public LicenseWarningStage get() {
        // Constructor injection runs first, then superclass members are injected into the finished
        // object.
        LicenseWarningStage result = new LicenseWarningStage(licenseQueryManager.get());
        injectMembers(result);
        return result;
    }

    /**
     * {@inheritDoc}
     *
     * @param object
     */
    @Override
    public void injectMembers(LicenseWarningStage object) {
        supertype.injectMembers(object);
    }

}
