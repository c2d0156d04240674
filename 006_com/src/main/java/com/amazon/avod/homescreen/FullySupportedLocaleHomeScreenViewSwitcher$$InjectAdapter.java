/*
 * Dagger binding that both provides FullySupportedLocaleHomeScreenViewSwitcher instances and
 * injects their members. attach requests bindings for the three constructor arguments, plus a
 * members binding for the superclass HomeScreenViewSwitcherEmptyImpl. getDependencies puts the
 * first three in the construction set and the superclass binding in the member-injection set. get
 * builds the switcher from the three bindings and then runs injectMembers, which hands the object
 * to the superclass binding so inherited injected fields are filled. attach must run before get or
 * injectMembers.
 */
package com.amazon.avod.homescreen;

import com.amazon.avod.config.UserConfig;
import com.amazon.avod.identity.MarketplaceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FullySupportedLocaleHomeScreenViewSwitcher$$InjectAdapter extends Binding<FullySupportedLocaleHomeScreenViewSwitcher>
        implements Provider<FullySupportedLocaleHomeScreenViewSwitcher>,
                MembersInjector<FullySupportedLocaleHomeScreenViewSwitcher> {
    private Binding<CarouselHomeScreenViewState> carouselState;
    private Binding<UserConfig> userConfig;
    private Binding<MarketplaceManager> marketplaceManager;
    private Binding<HomeScreenViewSwitcherEmptyImpl> supertype;

    public FullySupportedLocaleHomeScreenViewSwitcher$$InjectAdapter() {
        super("com.amazon.avod.homescreen.FullySupportedLocaleHomeScreenViewSwitcher", "members/com.amazon.avod.homescreen.FullySupportedLocaleHomeScreenViewSwitcher", false, FullySupportedLocaleHomeScreenViewSwitcher.class);
    }

    @Override
    public void attach(Linker linker) {
        carouselState = (Binding<CarouselHomeScreenViewState>) linker.requestBinding("com.amazon.avod.homescreen.CarouselHomeScreenViewState", FullySupportedLocaleHomeScreenViewSwitcher.class, getClass().getClassLoader());
        userConfig = (Binding<UserConfig>) linker.requestBinding("com.amazon.avod.config.UserConfig", FullySupportedLocaleHomeScreenViewSwitcher.class, getClass().getClassLoader());
        marketplaceManager = (Binding<MarketplaceManager>) linker.requestBinding("com.amazon.avod.identity.MarketplaceManager", FullySupportedLocaleHomeScreenViewSwitcher.class, getClass().getClassLoader());
        // Requested by its members key, so it is used only to inject the inherited fields and
        // never supplies a constructor argument.
        supertype = (Binding<HomeScreenViewSwitcherEmptyImpl>) linker.requestBinding("members/com.amazon.avod.homescreen.HomeScreenViewSwitcherEmptyImpl", FullySupportedLocaleHomeScreenViewSwitcher.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(carouselState);
        getBindings.add(userConfig);
        getBindings.add(marketplaceManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public FullySupportedLocaleHomeScreenViewSwitcher get() {
        FullySupportedLocaleHomeScreenViewSwitcher result = new FullySupportedLocaleHomeScreenViewSwitcher(carouselState.get(), userConfig.get(), marketplaceManager.get());
        // Member injection runs right after construction, so the inherited fields are set before
        // the instance is returned.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(FullySupportedLocaleHomeScreenViewSwitcher object) {
        supertype.injectMembers(object);
    }
}
