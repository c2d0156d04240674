/*
 * Supplies the base soft-key behaviour: configuring does nothing, the options menu is
 * default_menu, and the settings, help and watchlist menu items launch their screens. Lifecycle
 * events drive it. On create it takes an IDeviceCapability from the activity's dependency
 * injector. On create, configuration change and resume it calls configureSoftkeys(Activity), which
 * subclasses override. The help item needs that injected capability, so menu handling relies on
 * the OnCreate injection having run first.
 */
package com.amazon.avod.device.impl;

import amazon.android.di.DependencyInjector;
import amazon.android.di.DependencyInjectorFactory;
import amazon.android.di.events.LifecycleEvent;
import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnConfigurationChanged;
import amazon.android.di.events.OnCreate;
import amazon.android.di.events.OnResume;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.ui.ClickstreamUILogger;
import com.amazon.avod.device.IDeviceCapability;
import com.amazon.avod.device.ISoftkeysBuilder;
import com.amazon.avod.settings.page.MainSettings;
import com.amazon.avod.util.ActivityUtils;

/**
 * A default ISoftkeysBuilder implementation, basically, a NOP. Subclasses can expand upon this
 * as needed.
 */
public class DefaultSoftkeysBuilder implements ISoftkeysBuilder {
    
    @Override
    public void configureSoftkeys(Activity activity) {
        // Do nothing for the default implementation
    }

    /**
     * In most cases, we want to be configuring the softkeys in these scenarios, and the only thing
     * that changes is the {@link Activity} target.
     * @param lifecycleEvent {@link LifecycleEvent}
     */
    @ListensTo({OnCreate.class, OnConfigurationChanged.class, OnResume.class})
    public void configureSoftkeys(final LifecycleEvent lifecycleEvent) {
        // Delegates to the Activity variant, so a subclass that overrides only that method has it
        // run on each of the three listed events.
        configureSoftkeys(lifecycleEvent.getTargetActivity());
    }
    
    /**
     * @param lifecycleEvent {@link LifecycleEvent}
     */
    @ListensTo({OnCreate.class})
    public void injectMembers(final LifecycleEvent lifecycleEvent) {
    	Activity activity = lifecycleEvent.getTargetActivity();
        DependencyInjector injector       = DependencyInjectorFactory.getDependencyInjector(activity.getBaseContext());
        // The field is overwritten on every OnCreate, so the builder holds the capability from the
        // injector of the activity created most recently.
        mDeviceCapabilities = injector.getInstance(IDeviceCapability.class);
    }
    
    @Override
    public int getActivityOptionsMenuXML(Activity activity) {
    		return R.menu.default_menu;
	}

    /**
     * Captured once, when the builder is constructed, from the shared logger instance.
     */
    private final ClickstreamUILogger mClickstreamUILogger = ClickstreamUILogger.getInstance();

    protected void reportClickstreamEvent(final String refMarker,
    									  final Activity activity,
                                          final PageAction pageAction) {
        mClickstreamUILogger.reportEvent(refMarker, activity, pageAction);
    }
    
	protected IDeviceCapability mDeviceCapabilities;

	@Override
	public boolean onMenuItemSelected(MenuItem item, Activity activity) {
    	 // Returns true for the three known item ids so the caller suppresses normal softkey
    	 // behaviour. Any other id leaves handled false.
    	 boolean handled = false;
     	 int itemId = item.getItemId();
         if (itemId == R.id.MenuSettings) {
             final Class<?> launchActivity = MainSettings.class;
             final String refMarker = activity.getString(R.string.ref_device_menu_to_prefs);
             reportClickstreamEvent(refMarker, activity, PageAction.CLICK);
             
             final Bundle extras = new Bundle();
             // The extra carries the same marker that was just logged, so the settings screen
             // receives it too.
             extras.putString("refMarker", refMarker);
             ActivityUtils.startActivity(activity, launchActivity, null, extras, -1);
             handled = true;
         } else if (itemId == R.id.MenuHelp) {
        	 String refMarker = activity.getString(R.string.ref_device_menu_to_help);
             reportClickstreamEvent(refMarker, activity, PageAction.CLICK);

             // If the OnCreate injection has not run, the help item still returns true but opens
             // nothing. Otherwise the capability builds the intent from the application context,
             // and the intent gets the same refMarker as an extra.
             if (mDeviceCapabilities != null) {
                 Intent helpIntent = mDeviceCapabilities.onHelpLinkClick(activity.getApplicationContext());
                 helpIntent.putExtra("refMarker", refMarker);
                 activity.startActivity(helpIntent);
             }
             
             handled = true;
         } else if (itemId == R.id.MenuWatchlist) {
        	 // Unlike the other two items, no clickstream event is reported here; the marker is
        	 // only handed to startWatchlistActivity.
        	 String refMarker = activity.getString(R.string.ref_device_menu_to_watchlist);
        	 ActivityUtils.startWatchlistActivity(activity, refMarker);
                      
             handled = true;
         }

		return handled;
	}
}
