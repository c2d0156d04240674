/*
 * Supplies the IDeviceCapability answers for devices without the CS app. The feedback link becomes
 * an ACTION_SEND email intent filled with device details, and the help link opens the in-app
 * HelpActivity. Every other answer is a fixed value, the reverse of
 * DefaultAmazonDeviceCapability's. The class is abstract although it implements every interface
 * method, so only subclasses of it are created.
 */
package com.amazon.avod.device.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;

import com.amazon.avod.R;
import com.amazon.avod.client.activity.HelpActivity;
import com.amazon.avod.device.IDeviceCapability;
import com.amazon.avod.marketplace.MarketplaceConfig;
import com.amazon.avod.util.GeneralUtils;

/**
 * Capabilities for standard Android devices including phones and non-Amazon tablets
 */
public abstract class DefaultDeviceCapability implements IDeviceCapability {
    
    @Override
    public Intent onFeedbackLinkClick(Context context) {
        // The body is, in order: the feedback_email_data text, the device model, brand and OS
        // release, then the formatted settings footer, each followed by a newline.
        StringBuilder emailBody = new StringBuilder();
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        
        // Client version of the application
        String appVersionName = GeneralUtils.findClientVersionForApplication(context);
        
        emailBody.append(context.getString(R.string.feedback_email_data));
        emailBody.append("\n");
        emailBody.append(Build.MODEL);
        emailBody.append("\n");
        emailBody.append(Build.BRAND);
        emailBody.append("\n");
        emailBody.append(Build.VERSION.RELEASE);
        emailBody.append("\n");
        // settings_footer is a format string whose placeholder takes the client version found
        // above. Html.fromHtml turns its markup into styled text, and appending that to the
        // StringBuilder keeps only the characters, so EXTRA_TEXT gets plain text.
        emailBody.append(Html.fromHtml(String.format(context.getString(R.string.settings_footer), appVersionName)));
        emailBody.append("\n");
        
        // EXTRA_EMAIL expects a String array, so the single marketplace-specific address is
        // wrapped in a one-element array.
        String[] aEmailList = { MarketplaceConfig.getInstance().getFeedbackEmailAddress() }; 
        
        i.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_email_subject));
        i.putExtra(android.content.Intent.EXTRA_TEXT, emailBody.toString());
            
        return i;
    }

    @Override
    public Intent onHelpLinkClick(Context context) {
        return new Intent(context, HelpActivity.class);
    }

    @Override
    public int getInternetToastResourceID() {
        return R.string.no_internet_toast;
    }
    
    @Override
    public Boolean canCountDroppedFrames() {
        return false;
    }

    @Override
    public Boolean isWifiOnly() {
        return false;
    }

    @Override
    public boolean showSignInWithinApp() {
        return true;
    }

    @Override
    public boolean isXRaySupported() {
        return false;
    }
    
}
