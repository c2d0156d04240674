/*
 * Implements up navigation that starts the home screen activity with a VIEW action, carrying the
 * up ref marker and a back-history-for-up flag in an extras bundle.
 */
package com.amazon.avod.upnavigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.avod.R;
import com.amazon.avod.util.ActivityUtils;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class UpNavigatesToHomeScreen implements UpNavigationBehavior {

    @Nonnull
    private final Context mContext;

    public UpNavigatesToHomeScreen(@Nonnull final Context context) {
        mContext = Preconditions.checkNotNull(context, "Context cannot be null");
    }

    @Override
    public void navigateUp() {

        final String refMarker = mContext.getResources().getString(R.string.ref_navbar_up);
        final Bundle extras = new Bundle();
        extras.putString("refMarker", refMarker);
        // False opts the home screen out of back-history up navigation, since UpNavigator reads
        // this key and treats a missing value as true.
        extras.putBoolean("com.amazon.avod.EXTRA_BOOLEAN_USE_BACK_HISTORY_FOR_UP", false);
        ActivityUtils.startHomeScreenActivity(mContext, Intent.ACTION_VIEW, extras, -1);
    }
    
}
