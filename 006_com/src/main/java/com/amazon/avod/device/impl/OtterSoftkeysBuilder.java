/*
 * Extends the default builder to talk to the Otter system UI by broadcast. Each configureSoftkeys
 * call broadcasts the activity's flattened component name and its OtterSoftkeysConfig id. The
 * inherited lifecycle listeners trigger that call. Its own OnResume and OnPause listeners register
 * and unregister an OtterSoftkeysReceiver, through the shared mReceiver field, so that soft-key
 * presses are handled while an activity is in front. It also swaps in otter_menu for the options
 * menu.
 */
package com.amazon.avod.device.impl;

import amazon.android.di.events.LifecycleEvent;
import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnPause;
import amazon.android.di.events.OnResume;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.avod.R;
import com.amazon.avod.device.util.OtterSoftkeysConfig;
import com.amazon.avod.device.util.OtterSoftkeysReceiver;
import com.amazon.avod.device.util.OtterSystemUi;
import com.amazon.avod.util.BroadcastReceiverUtils;

/**
 * ISoftkeysBuilder implementation that facilitates the Otter-specific aspects of soft-key driven
 * navigation.  Subclassed from DefaultSoftkeysBuilder in order to reuse its Activity lifecycle logic.
 */
public class OtterSoftkeysBuilder extends DefaultSoftkeysBuilder {
    
    /**
     * Holds the receiver registered on the last resume, or null when none is registered, so a
     * pause without an earlier resume does nothing.
     */
    private BroadcastReceiver mReceiver;
        
    @Override
    public void configureSoftkeys(Activity activity) {
        super.configureSoftkeys(activity);
        
        // MainSettings maps to OtterSoftkeysConfig.Settings (21); every other activity class gets
        // None (2).
        int     activityID      = OtterSoftkeysConfig.getID(activity.getClass());
        String  activityName    = activity.getComponentName().flattenToString();
        
        Intent  otterIntent     = new Intent(OtterSystemUi.ACTION_CONFIG_SOFTKEYS);

        otterIntent.putExtra(OtterSystemUi.EXTRA_WINDOW_KEY, activityName);
        otterIntent.putExtra(OtterSystemUi.EXTRA_CONFIG_ID,  activityID);
        
        activity.sendBroadcast(otterIntent);
    }

    @ListensTo(OnResume.class)
    public void createSoftkeysReceiver(final LifecycleEvent lifecycleEvent) {
        Activity        activity    = lifecycleEvent.getTargetActivity();
        IntentFilter    filter      = new IntentFilter();

        filter.addAction(OtterSystemUi.ACTION_APP_SOFTKEY);

        // A new receiver is bound to the activity being resumed each time, so its null-activity
        // check passes for presses arriving while that activity is registered.
        mReceiver = new OtterSoftkeysReceiver(activity);
        activity.registerReceiver(mReceiver, filter);
    }
    
    @ListensTo(OnPause.class)
    public void deregisterReceiver(final LifecycleEvent lifecycleEvent) {
        if (mReceiver != null) {
            BroadcastReceiverUtils.unregisterReceiver(lifecycleEvent.getTargetActivity(), mReceiver);
            // Cleared after unregistering so that a second pause does not unregister the same
            // receiver again.
            mReceiver = null;
        }
    }

    @Override
    public int getActivityOptionsMenuXML(Activity activity) {
		return R.menu.otter_menu;            	
    }
}
