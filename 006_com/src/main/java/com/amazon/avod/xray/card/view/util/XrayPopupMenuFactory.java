/*
 * Keeps the data-connection and item-factory dependencies that every menu shares, and creates a
 * new XrayPopupMenu for each tapped person from the activity, ASIN and view given at call time.
 */
package com.amazon.avod.xray.card.view.util;

import android.app.Activity;
import android.view.View;

import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.network.DataConnection;

import javax.annotation.Nonnull;

/** Factory to create {@link XrayPopupMenu} objects.
 */
public class XrayPopupMenuFactory {
    protected final ItemFactory mItemFactory;
    protected final DataConnection mDataConnection;

    public XrayPopupMenuFactory(@Nonnull final DataConnection dataConnection, @Nonnull final ItemFactory itemFactory) {
        mDataConnection = dataConnection;
        mItemFactory = itemFactory;
    }

    public XrayPopupMenu newPopupMenu(
            @Nonnull final Activity activityContext,
            @Nonnull final String asin,
            @Nonnull final View clickedView) {

        return new XrayPopupMenu(activityContext, mDataConnection, mItemFactory, asin, clickedView);
    }
}
