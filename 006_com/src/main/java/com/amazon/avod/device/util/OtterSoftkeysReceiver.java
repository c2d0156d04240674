/*
 * Turns soft-key broadcasts into navigation by comparing the softkey_id extra with
 * OtterSoftkeysConfig ids. The video-library key opens YVLGridActivity and the browse key opens
 * HomeScreenActivity. The settings key is logged and ignored, and any other id is logged as a
 * warning. The activity given at construction only decides whether a broadcast is handled;
 * launches use the context passed to onReceive.
 */
package com.amazon.avod.device.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.avod.client.activity.HomeScreenActivity;
import com.amazon.avod.client.activity.YVLGridActivity;
import com.amazon.avod.util.DLog;

/**
 * Broadcast receiver for Otter's ACTION_APP_SOFTKEY intent
 */
public class OtterSoftkeysReceiver extends BroadcastReceiver {

    /**
     * The activity the receiver was created for.
     */
    private Activity                     mActivityContext  = null;

    /**
     * The activity may be null, in which case onReceive drops every broadcast.
     */
    public OtterSoftkeysReceiver(Activity context) {
        mActivityContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without an activity the broadcast is dropped.
        if (null == mActivityContext) {
            DLog.log("Received softkey with no activity context; ignoring");
            return;
        }

        // The ID of the softkey that was pressed.
        int     id          = intent.getIntExtra(OtterSystemUi.EXTRA_SOFTKEY_ID, OtterSystemUi.ID_SOFTKEY_INVALID);
        
        // A missing extra yields ID_SOFTKEY_INVALID (0), which matches none of the ids (3, 4, 21)
        // and ends in the warning branch.
        if (id == OtterSoftkeysConfig.VideoLibrary) {
            DLog.log("Received VideoLibrary softkey; starting YVLGridActivity");
            startActivity(context, YVLGridActivity.class);
        } else if (id == OtterSoftkeysConfig.Browse) {
            DLog.log("Received Browse softkey; starting HomeScreenActivity");
            startActivity(context, HomeScreenActivity.class);
        } else if (id == OtterSoftkeysConfig.Settings) {
            DLog.log("Received Settings softkey; ignoring");
        } else {
            DLog.warn("Received unknown softkey ID ", id);
        }
    }

    private void startActivity(Context context, Class<?> activity) {
        Intent  intent = new Intent();

        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets the start proceed from a receiver context that need not be an activity.
        // CLEAR_TOP brings an existing instance of the target forward and closes the activities
        // above it, rather than stacking a duplicate.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(context, activity);

        context.startActivity(intent);
    }
}
