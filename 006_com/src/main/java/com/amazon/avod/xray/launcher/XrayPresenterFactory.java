/*
 * Offers two ready-made ways to build an XrayPresenter from the same six dependencies.
 * LOCAL_PLAYBACK_FACTORY yields an XrayNavbarCardPresenter, and COMPANION_MODE_FACTORY yields an
 * XrayCompanionModePresenter. Callers pick a constant and call create. Each call constructs a new
 * presenter and passes every argument through unchanged and in the same order, so neither constant
 * keeps state between calls.
 */
package com.amazon.avod.xray.launcher;

import android.content.Context;

import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.resource.MarketplaceResourceProvider;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.secondscreen.xray.launcher.XrayCompanionModePresenter;
import com.amazon.avod.xray.card.view.util.XrayPopupMenuFactory;
import com.amazon.avod.xray.navbar.launcher.XrayNavbarCardPresenter;

import javax.annotation.Nonnull;

/**
 * Interface for instantiating a respective {@link XrayPresenter}
 */
public interface XrayPresenterFactory {

    /**
     * Implementations must return a non-null presenter, and every dependency is annotated as
     * required, because each one is handed straight to a presenter constructor.
     */
    @Nonnull
    XrayPresenter create(@Nonnull final Context context,
                            @Nonnull final ItemFactory itemFactory,
                            @Nonnull final MarketplaceResourceProvider marketplaceResourceProvider,
                            @Nonnull final ClickListenerFactory clickListenerFactory,
                            @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
                            @Nonnull final XrayPopupMenuFactory xrayPopupMenuFactory);

    /**
     * Stateless shared instance; every create call returns a fresh XrayNavbarCardPresenter rather
     * than reusing one.
     */
    XrayPresenterFactory LOCAL_PLAYBACK_FACTORY = new XrayPresenterFactory() {
        @Nonnull
        @Override
        public XrayPresenter create(@Nonnull final Context context,
                                                  @Nonnull final ItemFactory itemFactory,
                                                  @Nonnull final MarketplaceResourceProvider marketplaceResourceProvider,
                                                  @Nonnull final ClickListenerFactory clickListenerFactory,
                                                  @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
                                                  @Nonnull final XrayPopupMenuFactory xrayPopupMenuFactory) {
            // Arguments are forwarded by position, so any reordering of this presenter's
            // constructor parameters must be mirrored here.
            return new XrayNavbarCardPresenter(
                    context,
                    itemFactory,
                    marketplaceResourceProvider,
                    clickListenerFactory,
                    drawableSupplierFactory,
                    xrayPopupMenuFactory);
        }
    };

    /**
     * Same contract as the constant above, but builds its presenter from the second-screen package
     * instead.
     */
    XrayPresenterFactory COMPANION_MODE_FACTORY = new XrayPresenterFactory() {
        @Nonnull
        @Override
        public XrayPresenter create(@Nonnull final Context context,
                                                  @Nonnull final ItemFactory itemFactory,
                                                  @Nonnull final MarketplaceResourceProvider marketplaceResourceProvider,
                                                  @Nonnull final ClickListenerFactory clickListenerFactory,
                                                  @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
                                                  @Nonnull final XrayPopupMenuFactory xrayPopupMenuFactory) {
            // Uses the same six dependencies in the same order as the other factory, so callers
            // can swap the two constants without changing their arguments.
            return new XrayCompanionModePresenter(
                    context,
                    itemFactory,
                    marketplaceResourceProvider,
                    clickListenerFactory,
                    drawableSupplierFactory,
                    xrayPopupMenuFactory);
        }
    };
}
