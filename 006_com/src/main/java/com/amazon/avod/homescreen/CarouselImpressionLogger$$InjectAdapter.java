/*
 * Dagger binding that provides CarouselImpressionLogger instances. attach resolves the Context
 * binding through the linker, getDependencies reports it to the graph, and get builds a new logger
 * from the current Context on each call. attach must run before get, because the context field
 * stays null until then.
 */
package com.amazon.avod.homescreen;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CarouselImpressionLogger$$InjectAdapter extends Binding<CarouselImpressionLogger>
        implements Provider<CarouselImpressionLogger> {
    private Binding<Context> context;

    public CarouselImpressionLogger$$InjectAdapter() {
        super("com.amazon.avod.homescreen.CarouselImpressionLogger", "members/com.amazon.avod.homescreen.CarouselImpressionLogger", false, CarouselImpressionLogger.class);
    }

    @Override
    public void attach(Linker linker) {
        context = (Binding<Context>) linker.requestBinding("android.content.Context", CarouselImpressionLogger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(context);
    }

    @Override
    public CarouselImpressionLogger get() {
        CarouselImpressionLogger result = new CarouselImpressionLogger(context.get());
        return result;
    }
}
