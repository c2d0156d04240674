package com.amazon.avod.settings.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.RefMarkerSource;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.util.DLog;

import javax.annotation.Nullable;

/**
 * The base class for all preferences.
 * It adds the arrow image to indicate this preference has a child item.
 * It also holds the ref marker for this preference.
 */
public class BasePreference extends Preference implements RefMarkerSource, UpdatablePreference {

    /* Device capabilities used when deciding whether to remove self from a preference screen. */
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;

    /* Whether this preference shows a child item. */
    private final boolean mHasChild;
    /* The ref marker for this preference. */
    @Nullable
    private final String mRefMarker;
    /* If we are displaying as compact device */
    private final boolean mIsCompactDevice;
    /* User Preference Config */
    private final UserConfig mUserConfig;

    /**
     * Creates a new instance.
     * 
     * @param context
     *            the Context in which this preference exists.
     * @param attrs
     *            the AttributeSet containing attributes declared from XML for this preference.
     * @param defStyle
     *            the Xml style to use.
     */
    public BasePreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // The attributes are read before recycle. The TypedArray must not be touched after that
        // call.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BasePreference);
        mHasChild = getHasChild(typedArray);
        mRefMarker = getRefMarkerFromStyle(typedArray);
        typedArray.recycle();

        // Compact devices never show the child arrow, whatever the XML attribute says.
        mIsCompactDevice = context.getResources().getBoolean(R.bool.is_compact);
        
        mUserConfig = UserConfig.getInstance();

        mDeviceCapabilityConfig = DeviceCapabilityConfig.getInstance();
    }

    /**
     * Creates a new instance.
     * 
     * @param context
     *            the Context in which this preference exists.
     * @param attrs
     *            the AttributeSet containing attributes declared from XML for this preference.
     */
    public BasePreference(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates a new instance.
     * 
     * @param context
     *            the Context in which this preference exists.
     */
    public BasePreference(final Context context) {
        this(context, null);
    }

    @Override
    protected View onCreateView(final ViewGroup parent) {
        // Must be set before super.onCreateView, which inflates the layout resource.
        setLayoutResource(R.layout.preference_base);
        final View view = super.onCreateView(parent);

        if (mHasChild && !mIsCompactDevice) {
            // The right anchor stays hidden unless the XML marks a child and the device is not
            // compact.
            view.findViewById(R.id.right_anchor).setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Searches nested groups, so this works when the preference sits inside a category and not
     * only at the top level of the screen. If no parent is found, the preference stays in place
     * and the miss is only logged.
     */
    protected void removeSelf(final PreferenceActivity preferenceActivity) {
        final PreferenceGroup parent = findParentPreferenceGroup(preferenceActivity.getPreferenceScreen(), this);
        if (parent != null) {
            parent.removePreference(this);
        } else {
            // We shouldn't ever get here because every preference should have a parent group, but if
            // we do, fail gracefully.
            DLog.logf("Failed to find parent preference group of the %s", this);
        }
    }

    /**
     * Determines whether this Preference can be actioned on.
     * 
     * This should be overridden by classes which actually do some action when they are selected.
     * 
     * @return
     *     Whether this Preference can be actioned on
     */
    protected boolean isActionable() {
        return true;
    }

    @Override
    public View getView(final View convertView, final ViewGroup parent) {
        final View view = super.getView(convertView, parent);

        final TextView summary = (TextView) view.findViewById(android.R.id.summary);
        final boolean isActionable = isActionable();
        // Removing the background also removes the pressed highlight, so rows that cannot be
        // actioned give no tap feedback.
        if (!isActionable) {
            view.setBackgroundDrawable(null);
        }

        // The summary color is set on every getView call, because recycled views may carry the
        // other color.
        if (summary != null) {
            final Context context = getContext();
            final int summaryTextColor = context.getResources()
                    .getColor(isActionable ? R.color.avod_user_selected_preference_summary_text
                            : R.color.avod_static_preference_summary_text);
            summary.setTextColor(summaryTextColor);
        }

        return view;
    }

    /**
     * Finds the PreferenceGroup which contains the given Preference object.
     * 
     * @param root
     *            the group to search, including its nested groups.
     * @param targetPref
     *            the preference whose parent group is looked for.
     * @return the containing group, or null if none was found.
     */
    @Nullable
    protected static PreferenceGroup findParentPreferenceGroup(final PreferenceGroup root, final Preference targetPref) {
        // This is a depth-first search: a nested group is searched before later siblings are
        // compared. Groups are recursed into rather than compared, so a group passed as targetPref
        // is never found. The first match wins. Returns null when the preference is absent.
        for (int i = 0; i < root.getPreferenceCount(); ++i) {
            final Preference pref = root.getPreference(i);
            if (pref instanceof PreferenceGroup) {
                final PreferenceGroup subPrefGroup = findParentPreferenceGroup((PreferenceGroup) pref, targetPref);
                if (subPrefGroup != null) {
                    return subPrefGroup;
                }
            } else if (pref == targetPref) {
                return root;
            }
        }
        return null;
    }

    private boolean getHasChild(final TypedArray typedArray) {
        // The index follows the attribute order declared in R.styleable.BasePreference. If that
        // order changes, this must change too.
        return typedArray.getBoolean(0, false);
    }

    /* Utilize the custom attribute for ref tag marker */
    @Nullable
    private String getRefMarkerFromStyle(final TypedArray typedArray) {
        // Returns null when the attribute is not set in XML.
        return typedArray.getString(1);
    }

    /** @return Provides access to preference config */
    protected UserConfig getUserConfig() {
        return mUserConfig;
    }

    protected DeviceCapabilityConfig getDeviceCapability() {
        return mDeviceCapabilityConfig;
    }

    @Override
    @Nullable
    public String getRefMarker() {
        return mRefMarker;
    }

    @Override
    public @Nullable PageAction getPageAction() {
        return null;
    }

    @Override
    public void onCreate(final PreferenceActivity preferenceActivity) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
