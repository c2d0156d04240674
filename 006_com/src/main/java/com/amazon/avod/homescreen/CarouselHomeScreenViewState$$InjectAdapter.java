/*
 * Supplies CarouselHomeScreenViewState instances to a Dagger object graph and fills in their
 * inherited members. attach asks the linker for the four constructor dependencies and for a
 * members binding of the HomeScreenViewStateEmptyImpl supertype. getDependencies reports these
 * bindings back to the linker. get calls the constructor with the resolved values and then runs
 * member injection. attach must run before get or injectMembers, because every binding field stays
 * null until then.
 */
package com.amazon.avod.homescreen;

import com.amazon.avod.client.activity.feature.CarouselCacheManager;
import com.amazon.avod.client.views.dynamic.home.HomeViewCreatorFactory;
import com.amazon.avod.util.AVODServiceClient;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger injection adapter to support creating of the {@link CarouselHomeScreenViewState} class.
 */
public final class CarouselHomeScreenViewState$$InjectAdapter extends Binding<CarouselHomeScreenViewState>
        implements Provider<CarouselHomeScreenViewState>, MembersInjector<CarouselHomeScreenViewState> {
    private Binding<HomeViewCreatorFactory> homeViewCreatorFactory;
    private Binding<CarouselImpressionLogger> carouselImpressionLogger;
    private Binding<CarouselCacheManager> carouselCacheManager;
    private Binding<AVODServiceClient> serviceClient;
    private Binding<HomeScreenViewStateEmptyImpl> supertype;

    public CarouselHomeScreenViewState$$InjectAdapter() {
        // The first key is used to provide instances and the second, with the "members/" prefix,
        // to inject members. The false flag marks the binding as not a singleton, so each get call
        // builds a new object.
        super("com.amazon.avod.homescreen.CarouselHomeScreenViewState", "members/com.amazon.avod.homescreen.CarouselHomeScreenViewState", false, CarouselHomeScreenViewState.class);
    }

    @Override
    public void attach(Linker linker) {
        homeViewCreatorFactory = (Binding<HomeViewCreatorFactory>) linker.requestBinding("com.amazon.avod.client.views.dynamic.home.HomeViewCreatorFactory", CarouselHomeScreenViewState.class, getClass().getClassLoader());
        carouselImpressionLogger = (Binding<CarouselImpressionLogger>) linker.requestBinding("com.amazon.avod.homescreen.CarouselImpressionLogger", CarouselHomeScreenViewState.class, getClass().getClassLoader());
        carouselCacheManager = (Binding<CarouselCacheManager>) linker.requestBinding("com.amazon.avod.client.activity.feature.CarouselCacheManager", CarouselHomeScreenViewState.class, getClass().getClassLoader());
        serviceClient = (Binding<AVODServiceClient>) linker.requestBinding("com.amazon.avod.util.AVODServiceClient", CarouselHomeScreenViewState.class, getClass().getClassLoader());
        // The "members/" key asks only for the supertype's member injection, not for a way to
        // construct it.
        supertype = (Binding<HomeScreenViewStateEmptyImpl>) linker.requestBinding("members/com.amazon.avod.homescreen.HomeScreenViewStateEmptyImpl", CarouselHomeScreenViewState.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The four constructor inputs go into getBindings because get needs their values.
        getBindings.add(homeViewCreatorFactory);
        getBindings.add(carouselImpressionLogger);
        getBindings.add(carouselCacheManager);
        getBindings.add(serviceClient);
        // The supertype goes into injectMembersBindings because it is used only to fill fields on
        // an object that already exists.
        injectMembersBindings.add(supertype);
    }

    @Override
    public CarouselHomeScreenViewState get() {
        // The arguments are passed in the same order as the four parameters of the @Inject
        // constructor.
        CarouselHomeScreenViewState result = new CarouselHomeScreenViewState(homeViewCreatorFactory.get(), carouselImpressionLogger.get(), carouselCacheManager.get(), serviceClient.get());
        // Member injection runs after construction so that the fields inherited from
        // HomeScreenViewStateEmptyImpl are filled before the object is returned.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(CarouselHomeScreenViewState object) {
        supertype.injectMembers(object);
    }
}
