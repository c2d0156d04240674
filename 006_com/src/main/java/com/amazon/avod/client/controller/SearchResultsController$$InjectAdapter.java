package com.amazon.avod.client.controller;

import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.device.IDeviceCapability;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.nitro.NitroController;
import com.amazon.avod.util.Config;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A <code>Binding</code> implementation for a <code>
 * {@link java.lang.Class Class}</code> that has
 * constructor injections.
 * The <code>constructor injection</code> is represented by <code>
 * {@link SearchResultsController#SearchResultsController(PlaceholderImageCache, ClickListenerFactory,
 * com.amazon.avod.graphics.supplier.DrawableSupplierFactory, MarketplaceAwarePriceFormatter, IDeviceCapability,
 * Config, NitroController)}
 * </code>.
 */
public final class SearchResultsController$$InjectAdapter extends Binding<SearchResultsController>
	implements Provider<SearchResultsController> {
	private Binding<PlaceholderImageCache> placeholderCache;
	private Binding<ClickListenerFactory> clickListenerFactory;
	private Binding<DrawableSupplierFactory> drawableSupplierFactory;
	private Binding<MarketplaceAwarePriceFormatter> marketplaceAwarePriceFormatter;
	private Binding<IDeviceCapability> deviceCapability;
	private Binding<Config> config;
	private Binding<NitroController> nitroController;

	/**
	 * Creates a new binding for the
	 * <code>{@link com.amazon.avod.client.controller.SearchResultsController SearchResultsController}</code>.
	 */
	public SearchResultsController$$InjectAdapter() {
		// The arguments are the provide key, the members key, not singleton, and the requiring
		// class. Not singleton means each get() builds a new controller.
		super("com.amazon.avod.client.controller.SearchResultsController", "members/com.amazon.avod.client.controller.SearchResultsController", false, SearchResultsController.class);
	}

	/**
	 * Links the dependencies that will be used for constructing the object.
	 *
	 * @param linker the Linker.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		// Each key must be the fully qualified name of a constructor parameter type.
		// SearchResultsController is named as the requirer when a binding is missing.
		placeholderCache = (Binding<PlaceholderImageCache>) linker.requestBinding("com.amazon.avod.graphics.cache.PlaceholderImageCache", SearchResultsController.class, getClass().getClassLoader());
		clickListenerFactory = (Binding<ClickListenerFactory>) linker.requestBinding("com.amazon.avod.client.clicklistener.ClickListenerFactory", SearchResultsController.class, getClass().getClassLoader());
		drawableSupplierFactory = (Binding<DrawableSupplierFactory>) linker.requestBinding("com.amazon.avod.graphics.supplier.DrawableSupplierFactory", SearchResultsController.class, getClass().getClassLoader());
		marketplaceAwarePriceFormatter = (Binding<MarketplaceAwarePriceFormatter>) linker.requestBinding("com.amazon.avod.util.MarketplaceAwarePriceFormatter", SearchResultsController.class, getClass().getClassLoader());
		deviceCapability = (Binding<IDeviceCapability>) linker.requestBinding("com.amazon.avod.device.IDeviceCapability", SearchResultsController.class, getClass().getClassLoader());
		config = (Binding<Config>) linker.requestBinding("com.amazon.avod.util.Config", SearchResultsController.class, getClass().getClassLoader());
		nitroController = (Binding<NitroController>) linker.requestBinding("com.amazon.avod.nitro.NitroController", SearchResultsController.class, getClass().getClassLoader());
	}

	/**
	 * Collects the dependencies of the requested object.
	 *
	 * @param getBindings the Collection of dependant Binding objects.
	 * @param injectMembersBindings no op.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Every binding requested in attach must be listed here so the graph can validate it.
		// injectMembersBindings is left untouched because the class has no field injection.
		getBindings.add(placeholderCache);
		getBindings.add(clickListenerFactory);
		getBindings.add(drawableSupplierFactory);
		getBindings.add(marketplaceAwarePriceFormatter);
		getBindings.add(deviceCapability);
		getBindings.add(config);
		getBindings.add(nitroController);
	}

	/**
	 * Constructs the required object and satisfies its dependencies via constructor injection.
	 *
	 * @return the requested object.
	 */
	@Override
	public SearchResultsController get() {
		// The arguments must follow the constructor's parameter order. This works only after
		// attach has filled these bindings.
		SearchResultsController result = new SearchResultsController(placeholderCache.get(), clickListenerFactory.get(), drawableSupplierFactory.get(), marketplaceAwarePriceFormatter.get(), deviceCapability.get(), config.get(), nitroController.get());
		return result;
	}

}
