package com.amazon.avod.playbackclient.stage;

import android.app.Activity;

import com.amazon.avod.client.dialog.DialogContext;
import com.amazon.avod.core.Item;
import com.amazon.avod.playbackclient.licensing.LicenseClockType;

import javax.annotation.Nullable;

/**
 * What the license clock warning needs to know about the title about to play.
 */
public interface LicenseChainContext extends DialogContext {
    /**
     * @return The activity the warning is shown on, null once it is gone.
     */
    @Override
    @Nullable
    Activity getActivity();

    /**
     * @return The title played.
     */
    String getAsin();

    /**
     * @return The title's catalogue item, if known.
     */
    @Nullable
    Item getItem();

    /**
     * @return The kind of clock of the title's license.
     */
    LicenseClockType getLicenseClockType();

    /**
     * @return true if the playback was sent from another device.
     */
    boolean isFling();

    /**
     * @return true if the license clock has to be checked before playing.
     */
    boolean shouldCheckLicenseClock();
}
