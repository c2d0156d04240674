/*
 * Answers every IDeviceCapability question with a fixed value, and sends feedback and help clicks
 * to the same CS-app intent built from OtterSystemUi constants. Compared with
 * DefaultDeviceCapability it flips each answer: playback is Wi-Fi only, dropped frames can be
 * counted, X-Ray is supported, sign-in stays outside the app, and the Wi-Fi-specific no-internet
 * toast is used.
 */
package com.amazon.avod.device.impl;

import android.content.Context;
import android.content.Intent;

import com.amazon.avod.R;
import com.amazon.avod.device.IDeviceCapability;
import com.amazon.avod.device.util.OtterSystemUi;

/**
 * Capabilities for default Kindle Fire devices.
 */
public class DefaultAmazonDeviceCapability implements IDeviceCapability {

    @Override
    public Intent onFeedbackLinkClick(Context context) {
       return createCSAppIntent();
    }

	@Override
	public Intent onHelpLinkClick(Context context) {
		return createCSAppIntent();
	}
	
	
	/**
	 * Builds a new intent on each call from an action string alone, so the Context both link
	 * handlers receive is not needed here. The mode extra is always the offline value.
	 */
	private Intent createCSAppIntent() {
		Intent i = new Intent(OtterSystemUi.ACTION_LAUNCH_CS_APP);
		i.putExtra(OtterSystemUi.CS_APP_NAME_KEY, OtterSystemUi.CS_APP_NAME);
		i.putExtra(OtterSystemUi.CS_APP_VERSION_KEY, OtterSystemUi.CS_APP_VERSION);
		i.putExtra(OtterSystemUi.CS_APP_HELP_CONTEXT_KEY, OtterSystemUi.CS_APP_HELP_CONTEXT);
		i.putExtra(OtterSystemUi.CS_APP_MODE_KEY, OtterSystemUi.CS_APP_MODE_OFFLINE);
		
		return i;
	}
    
	
	@Override
	public int getInternetToastResourceID() {
		return R.string.no_wifi_internet_toast;
	}
	
    @Override
    public boolean showSignInWithinApp() {
        return false;
    }

    @Override
    public Boolean canCountDroppedFrames() {
        return true;
    }

    @Override
    public Boolean isWifiOnly() {
        return true;
    }

    @Override
    public boolean isXRaySupported() {
        return true;
    }

}
