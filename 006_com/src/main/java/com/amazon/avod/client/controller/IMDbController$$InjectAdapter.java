/*
 * Builds IMDbController for Dagger through constructor injection. attach asks the linker for one
 * binding per constructor parameter, each keyed by its full class name. getDependencies reports
 * those same five bindings, and get takes an instance from each and passes them to the
 * constructor. attach must run before get, because the binding fields stay null until then.
 */
package com.amazon.avod.client.controller;

import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.dialog.UnifiedDialogsFactory;
import com.amazon.avod.client.util.imdb.IMDbHelper;
import com.amazon.avod.client.util.imdb.PhotoDimensionCalculator;
import com.amazon.avod.nitro.NitroController;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding for constructor injection into IMDbController
 */
public final class IMDbController$$InjectAdapter extends Binding<IMDbController> implements Provider<IMDbController> {
    /**
     * Each field is filled in by attach and read by get, one for each constructor parameter.
     */
    private Binding<PhotoDimensionCalculator> photoDimensionCalculator;
    private Binding<IMDbHelper> imdbHelper;
    private Binding<UnifiedDialogsFactory> unifiedDialogsFactory;
    private Binding<ClickListenerFactory> clickListenerFactory;
    private Binding<NitroController> nitroController;

    /**
     * Constructs a new binding
     */
    public IMDbController$$InjectAdapter() {
        // The provide key is the class name, and the members key is the same name with a
        // "members/" prefix.
        super("com.amazon.avod.client.controller.IMDbController", "members/com.amazon.avod.client.controller.IMDbController", false, IMDbController.class);
    }

    /**
     * Links the bindings together.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(final Linker linker) {
        // Get an injectable binding for every constructor parameter
        photoDimensionCalculator = (Binding<PhotoDimensionCalculator>) linker.requestBinding("com.amazon.avod.client.util.imdb.PhotoDimensionCalculator", IMDbController.class, getClass().getClassLoader());
        // IMDbController.class is passed as the type requiring this binding, and this adapter's
        // class loader is used to find it.
        imdbHelper = (Binding<IMDbHelper>) linker.requestBinding("com.amazon.avod.client.util.imdb.IMDbHelper", IMDbController.class, getClass().getClassLoader());
        unifiedDialogsFactory = (Binding<UnifiedDialogsFactory>) linker.requestBinding("com.amazon.avod.client.dialog.UnifiedDialogsFactory", IMDbController.class, getClass().getClassLoader());
        clickListenerFactory = (Binding<ClickListenerFactory>) linker.requestBinding("com.amazon.avod.client.clicklistener.ClickListenerFactory", IMDbController.class, getClass().getClassLoader());
        nitroController = (Binding<NitroController>) linker.requestBinding("com.amazon.avod.nitro.NitroController", IMDbController.class, getClass().getClassLoader());
    }

    /**
     * Adds the binding's dependencies.
     */
    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        // All five bindings go into getBindings. injectMembersBindings is left empty because
        // nothing is injected into fields of the controller.
        getBindings.add(photoDimensionCalculator);
        getBindings.add(imdbHelper);
        getBindings.add(unifiedDialogsFactory);
        getBindings.add(clickListenerFactory);
        getBindings.add(nitroController);
    }

    /**
     * Returns a fully injected instance of this controller.
     */
    @Override
    public IMDbController get() {
        // The get calls follow the constructor's parameter order: calculator, helper, dialogs
        // factory, click-listener factory, then NitroController.
        final IMDbController result = new IMDbController(photoDimensionCalculator.get(), imdbHelper.get(), unifiedDialogsFactory.get(), clickListenerFactory.get(), nitroController.get());

        return result;
    }

}
