/*
 * Supplies DrawableSupplierFactory instances to the Dagger object graph. The linker first calls
 * attach to resolve the bindings for the three constructor dependencies; getDependencies then
 * reports them, and get reads each one to build a factory.
 */
package com.amazon.avod.graphics.supplier;

import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.util.BlackCurtainTimer;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} for the {@link DrawableSupplierFactory} class, created through its injectable
 * constructor.
 */
public final class DrawableSupplierFactory$$InjectAdapter extends Binding<DrawableSupplierFactory>
    implements Provider<DrawableSupplierFactory>
{
    /**
     * The three binding fields stay null until attach runs, so get must not be called before that.
     */
    private Binding<MarketplaceManager> marketplaceManager;
    private Binding<PlaceholderImageCache> imageCache;
    private Binding<BlackCurtainTimer> blackCurtainTimer;

    /**
     * Constructs a new instance of the {@link DrawableSupplierFactory$$InjectAdapter} class.
     */
    public DrawableSupplierFactory$$InjectAdapter() {
        super(
                "com.amazon.avod.graphics.supplier.DrawableSupplierFactory",
                "members/com.amazon.avod.graphics.supplier.DrawableSupplierFactory",
                false,
                DrawableSupplierFactory.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(final Linker linker) {
        // Each dependency is looked up by its fully qualified class name, with
        // DrawableSupplierFactory named as the class that requires it.
        marketplaceManager = (Binding<MarketplaceManager>)
                linker.requestBinding("com.amazon.avod.identity.MarketplaceManager", 
                                        DrawableSupplierFactory.class, 
                                        getClass().getClassLoader());
        imageCache = (Binding<PlaceholderImageCache>)
                linker.requestBinding("com.amazon.avod.graphics.cache.PlaceholderImageCache", 
                                        DrawableSupplierFactory.class, 
                                        getClass().getClassLoader());
        blackCurtainTimer = (Binding<BlackCurtainTimer>) 
                linker.requestBinding("com.amazon.avod.util.BlackCurtainTimer", 
                                        DrawableSupplierFactory.class, 
                                        getClass().getClassLoader());
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, 
                                final Set<Binding<?>> injectMembersBindings)
    {
        // The three bindings are listed only as get-time dependencies; injectMembersBindings stays
        // empty because no fields are injected into the factory.
        getBindings.add(marketplaceManager);
        getBindings.add(imageCache);
        getBindings.add(blackCurtainTimer);
    }

    @Override
    public DrawableSupplierFactory get() {
        // A new factory is built on every call. The argument order must match the constructor: the
        // factory rejects a null marketplace manager or image cache, but accepts a null timer.
        DrawableSupplierFactory result = new DrawableSupplierFactory(
                                                marketplaceManager.get(), 
                                                imageCache.get(), 
                                                blackCurtainTimer.get());
        return result;
    }

}
