/*
 * Lets Dagger create ContentRestrictionCheckStage. attach asks the Linker for bindings of the
 * three constructor dependencies and for the members binding of the Stage superclass.
 * getDependencies reports those bindings, and get builds the stage from their resolved values and
 * then runs member injection. attach has to run before get or injectMembers, because the binding
 * fields stay null until it does.
 */
package com.amazon.avod.download.internal;

import com.amazon.avod.actionchain.Stage;
import com.amazon.avod.contentrestriction.FSKControls;
import com.amazon.avod.contentrestriction.ParentalControls;
import com.amazon.avod.service.GetAsinDetailsServiceClient;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Helper class for injecting {@link ContentRestrictionCheckStage}.
 */
public final class ContentRestrictionCheckStage$$InjectAdapter extends Binding<ContentRestrictionCheckStage> implements Provider<ContentRestrictionCheckStage>, MembersInjector<ContentRestrictionCheckStage> {
    /**
     * Stores the parental controls that we use within the stage.
     */
    private Binding<ParentalControls> parentalControls;
    /**
     * Stores the FSK controls that we use within the stage.
     */
    private Binding<FSKControls> fskControls;
    /**
     * Stores the GetAsinDetails service client for retrieving ContentGuard related metadata.
     */
    private Binding<GetAsinDetailsServiceClient> getAsinDetailsClient;
    /**
     * Stores the super class we extend.
     */
    private Binding<Stage> supertype;

    public ContentRestrictionCheckStage$$InjectAdapter() {
        // The first key is used to provide the stage and the "members/" key to inject it; the
        // false flag marks the binding as not a singleton, so each get() builds a new stage.
        super("com.amazon.avod.download.internal.ContentRestrictionCheckStage", "members/com.amazon.avod.download.internal.ContentRestrictionCheckStage", false,
                ContentRestrictionCheckStage.class);
    }
   
    /**
     * Link the bindings and dependency inject.
     * 
     * {@inheritDoc}
     */

    @Override
    public void attach(Linker linker) {
        parentalControls = (Binding<ParentalControls>) linker.requestBinding("com.amazon.avod.contentrestriction.ParentalControls", ContentRestrictionCheckStage.class,
                getClass().getClassLoader());
        fskControls = (Binding<FSKControls>) linker.requestBinding("com.amazon.avod.contentrestriction.FSKControls", ContentRestrictionCheckStage.class, getClass()
                .getClassLoader());
        getAsinDetailsClient = (Binding<GetAsinDetailsServiceClient>) linker.requestBinding("com.amazon.avod.service.GetAsinDetailsServiceClient", ContentRestrictionCheckStage.class, getClass()
                .getClassLoader());
        // The "members/" key requests field injection into the Stage superclass, not a provider of
        // a Stage.
        supertype = (Binding<Stage>) linker.requestBinding(
                "members/com.amazon.avod.actionchain.Stage", ContentRestrictionCheckStage.class,
                getClass().getClassLoader(), false, true);

    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The three constructor arguments go in the get set; only the superclass binding goes in
        // the members-injection set.
        getBindings.add(parentalControls);
        getBindings.add(fskControls);
        getBindings.add(getAsinDetailsClient);
        injectMembersBindings.add(supertype);
    }


    @Override
    public ContentRestrictionCheckStage get() {
        // Every call builds a fresh stage with its own ContentGuardCoordinator, created inside the
        // stage's constructor.
        ContentRestrictionCheckStage result = new ContentRestrictionCheckStage(parentalControls.get(), fskControls.get(), getAsinDetailsClient.get());
        injectMembers(result);
        return result;
    }


    @Override
    public void injectMembers(ContentRestrictionCheckStage object) {
        // Only members declared by Stage are injected here; the stage's own fields are filled by
        // its constructor.
        supertype.injectMembers(object);
    }
}
