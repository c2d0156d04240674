/*
 * A settings entry that removes itself from the screen when a boolean resource disables account
 * switching, and otherwise relabels itself on every resume. onCreate runs with the hosting
 * activity, and onResume rereads the logged-in customer name from the identity account manager
 * each time, so the title follows whoever is currently signed in.
 */
package com.amazon.avod.settings.preference;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;

import com.amazon.avod.R;
import com.amazon.avod.identity.Identity;

/**
 * Manage the "Switch Accounts" preference setting.
 */
public class SwitchAccountPreference extends BasePreference {

    public SwitchAccountPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public SwitchAccountPreference(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchAccountPreference(final Context context) {
        this(context, null);
    }

    @Override
    public void onCreate(final PreferenceActivity activity) {
        // Only the removal happens here; when switching is enabled the entry keeps its XML-defined
        // state until onResume sets the text.
        if (!getContext().getResources().getBoolean(R.bool.isAccountSwitchingEnabled)) {
            removeSelf(activity);
        }
    }

    @Override
    public void onResume() {
        final Resources resources = getContext().getResources();
        final String title = Identity.getInstance().getAccountManager().getLoggedInCustomerName();
        // With no customer name available, falls back to a generic title instead of formatting a
        // null into the string.
        if (title == null) {
            setTitle(resources.getString(R.string.switch_videos_account));
        } else {
            // The signed_in_as resource is a format string whose placeholder receives the customer
            // name.
            setTitle(String.format(resources.getString(R.string.signed_in_as), title));
        }
        // The summary is the same in both branches.
        setSummary(resources.getString(R.string.sign_in_with_different_account));
    }
}
