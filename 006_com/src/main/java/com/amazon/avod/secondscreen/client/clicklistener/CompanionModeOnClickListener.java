/*
 * Opens the companion screen for one content item on one remote device when a view is clicked, by
 * handing the clicked view's context, the device key, the item and the view's ref marker to a
 * CompanionModeLauncher that joins the device's existing session. The public constructor makes its
 * own launcher, while the package-private one lets a launcher be supplied.
 */
package com.amazon.avod.secondscreen.client.clicklistener;

import android.view.View;

import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.core.Item;
import com.amazon.avod.secondscreen.CompanionModeLauncher;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class CompanionModeOnClickListener implements View.OnClickListener {
    private final Item mItem;
    private final RemoteDeviceKey mDeviceKey;
    private final CompanionModeLauncher mCompanionModeLauncher;

    public CompanionModeOnClickListener(@Nonnull final Item item,
                                        @Nonnull final RemoteDeviceKey deviceKey) {
        this(item, deviceKey, new CompanionModeLauncher());
    }

    @VisibleForTesting
    CompanionModeOnClickListener(@Nonnull final Item item,
                                 @Nonnull final RemoteDeviceKey deviceKey,
                                 @Nonnull final CompanionModeLauncher launcher) {
        // Null arguments fail here at construction, so onClick can use the fields without checking
        // them.
        mItem = Preconditions.checkNotNull(item, "item");
        mDeviceKey = Preconditions.checkNotNull(deviceKey, "deviceKey");
        mCompanionModeLauncher = Preconditions.checkNotNull(launcher, "launcher");

    }

    @SuppressClickstreamReason("This event will be reported at the NavigationPaneController level")
    @Override
    public void onClick(final View v) {
        DLog.devf("Launching companion page for asin item %s and device %s.", mItem, mDeviceKey);

        // The ref marker is read from the clicked view itself, so each view can report its own.
        mCompanionModeLauncher.joinExistingSession(v.getContext(), mDeviceKey, mItem, RefMarkerUtils.getRefMarker(v));
    }
}
