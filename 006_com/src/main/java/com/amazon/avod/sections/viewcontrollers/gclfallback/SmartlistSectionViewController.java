/*
 * Drives a smartlist carousel that reloads its content whenever the SmartlistChangeManager fires
 * the section's refresh event. The query request and the list content actions are derived from the
 * section before the base constructor runs. The refresh listener is registered only while the
 * controller is started: start adds it after the base start, stop removes it before the base stop,
 * and finish removes it regardless of state.
 */
package com.amazon.avod.sections.viewcontrollers.gclfallback;

import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.provider.module.impl.PermanentDataModule;
import com.amazon.avod.provider.module.impl.TaggedPartnerServiceQueryRequest;
import com.amazon.avod.provider.module.impl.TaggedQueryRequest;
import com.amazon.avod.smartlist.SmartlistChangeManager;
import com.amazon.avod.smartlist.SmartlistOptionsModel;
import com.amazon.avod.util.config.categories.SmartlistCarouselSection;
import com.amazon.avod.util.config.categories.SmartlistRefreshEvent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An extension of {@link CollectionSectionViewController} that adds the ability to re-load the
 * Smartlist's content when receiving a refresh event from the Smartlist Change Manager.
 */
public class SmartlistSectionViewController extends CollectionSectionViewController {
    /**
     * Reloads without a completion callback. The listener is kept in a field so the same instance
     * can be deregistered later.
     */
    private final SmartlistChangeManager.SmartlistRefreshEventListener mRefreshEventListener = new SmartlistChangeManager.SmartlistRefreshEventListener() {
        @Override
        public void onRefreshEvent() {
            SmartlistSectionViewController.this.loadContent(NO_CALLBACK);
        }
    };
    private final SmartlistChangeManager mSmartListChangeManager;
    private final SmartlistRefreshEvent mSmartlistRefreshEvents;

    public SmartlistSectionViewController(final @Nonnull BaseActivity activity,
                                          final @Nonnull ClickListenerFactory clickListenerFactory,
                                          final @Nonnull DrawableSupplierFactory drawableSupplierFactory,
                                          final @Nonnull OfflineTransitionFeature offlineTransitionFeature,
                                          final @Nonnull PermanentDataModule dataModule,
                                          final @Nonnull SmartlistCarouselSection section,
                                          final @Nonnull SmartlistChangeManager smartListManager,
                                          final @Nullable LoadEventListener loadEventListener) {
        super(activity, clickListenerFactory, drawableSupplierFactory, dataModule,
                generateQueryRequest(section), offlineTransitionFeature,
                new SmartlistOptionsModel(section.getListContentActions()), section, loadEventListener);
        mSmartListChangeManager = smartListManager;
        mSmartlistRefreshEvents = section.getRefreshEvent();
    }

    /**
     * Static because it runs inside the super call, before this object's fields exist. The
     * section's URI and query become a partner service query request.
     */
    private static TaggedQueryRequest generateQueryRequest(final SmartlistCarouselSection section) {
        final String uri = section.getUri();
        final String query = section.getQuery();
        return new TaggedPartnerServiceQueryRequest(uri, query);
    }

    @Override
    public void start() {
        // The started check keeps a repeated start from registering the listener twice.
        // Registering after super.start means refresh events only reach the controller once the
        // base start has run.
        if (!isCurrentlyStarted()) {
            super.start();
            mSmartListChangeManager.registerListener(mRefreshEventListener, mSmartlistRefreshEvents);
        }
    }

    @Override
    public void stop() {
        // Deregistering before super.stop keeps refresh events from starting a load on a stopping
        // controller. A stop while not started does nothing.
        if (isCurrentlyStarted()) {
            mSmartListChangeManager.deregisterListener(mRefreshEventListener, mSmartlistRefreshEvents);
            super.stop();
        }
    }

    @Override
    public void finish() {
        // Deregisters even when the controller is not started, so a finish without a matching stop
        // still removes the listener.
        mSmartListChangeManager.deregisterListener(mRefreshEventListener, mSmartlistRefreshEvents);
        super.finish();
    }
}
