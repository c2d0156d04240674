package com.amazon.avod.util;

import android.content.Intent;

import com.amazon.avod.client.activity.AppEntryPoint;
import com.google.common.base.Preconditions;

/**
 * Builder pattern class to construct new Intent for starting new Activity instances.
 */
public class ActivityIntentBuilder
{
    /**
     * Every setter mutates this one Intent. build() returns it without copying, so later setter
     * calls still change an Intent already built.
     */
    private final Intent mIntent;

    private ActivityIntentBuilder()
    {
        mIntent = new Intent();
    }

    /**
     * Create a new intent builder
     */
    public static ActivityIntentBuilder newBuilder()
    {
        return new ActivityIntentBuilder();
    }

    /**
     * Present the referring ref marker for the target activity.
     *
     * @param refMarker The refMarker that points to the referring source. Cannot be null.
     */
    public ActivityIntentBuilder withRefMarker(final String refMarker)
    {
        // A null ref marker throws NullPointerException at once, not at launch.
        Preconditions.checkNotNull(refMarker);
        mIntent.putExtra("refMarker", refMarker);
        return this;
    }

    /**
     * Present the referring asin for the target activity.
     * @param referringASIN The ASIN that points to the asin that invoked this activity. Cannot be null.
     */
    public ActivityIntentBuilder withReferringAsin(final String referringASIN)
    {
        Preconditions.checkNotNull(referringASIN);
        mIntent.putExtra("com.amazon.avod.EXTRA_STRING_REFERRING_ASIN", referringASIN);
        return this;
    }

    /**
     * Present the timestamp which an interaction wanting to launch an Activity was initiated.
     * @param startTime The timestamp.
     */
    public ActivityIntentBuilder withLoadStartTime(final long startTime)
    {
        mIntent.putExtra("com.amazon.avod.EXTRA_LONG_LOADTIME_LOGGER_START", startTime);
        return this;
    }

    /**
     * Sets the flags of the intent being built.
     * @param flags A bitwise combination of android {@link Intent} flags.
     */
    public ActivityIntentBuilder withFlags(final int flags)
    {
        // setFlags replaces any flags set earlier; it does not add to them.
        mIntent.setFlags(flags);
        return this;
    }


    /**
     * This should only be used for framework case, you probably should be using one of the below.
     */
    @Deprecated
    public ActivityIntentBuilder withAction(final String action) {
        Preconditions.checkNotNull(action);
        mIntent.setAction(action);
        return this;
    }

    /**
     * For ActivityLaunch to know what query it needs to search for when the SearchActivity is launched
     */
    public ActivityIntentBuilder withSearchQuery(final String searchQuery)
    {
        Preconditions.checkNotNull(searchQuery);
        mIntent.putExtra("intent_extra_data_key", searchQuery);
        return this;
    }

    /**
     * Adds the prefix of the search query.
     */
    public ActivityIntentBuilder withSearchQueryPrefix(final String searchQueryPrefix)
    {
        // Unlike the other setters, this one accepts a null prefix and stores it.
        mIntent.putExtra("com.amazon.avod.EXTRA_STRING_SEARCH_PREFIX", searchQueryPrefix);
        return this;
    }

    /**
     * Adds the ASIN the target activity is launched for.
     */
    public ActivityIntentBuilder withAsin(final String asin)
    {
        Preconditions.checkNotNull(asin);
        mIntent.putExtra("asin", asin);
        return this;
    }

    /**
     * If the callingActivity invoking this method is an application entry point activity then the resulting activity with this builder will
     * derive an application entry type delegate. 
     * 
     * @param callingActivity
     *  The instance of the activity invoking this method.
     */
    public ActivityIntentBuilder asAppEntryPointDelegateIfApplicable(final AppEntryPoint callingActivity)
    {
        Preconditions.checkNotNull(callingActivity);

        // For activities that are not entry points, nothing is written, so the extra is absent
        // rather than false.
        if (callingActivity.isAppEntryPoint())
        {
            mIntent.putExtra("com.amazon.avod.EXTRA_BOOLEAN_ACTIVITY_IS_APP_ENTRY_DELEGATE", true);
        }

        return this;
    }

    /**
     * Provides an indication as to what caused the launch of the resulting activity.
     * @param launchType Captures the sort of user action that caused the activity to be launched.
     */
    public ActivityIntentBuilder withLaunchType(final ActivityLaunchType launchType)
    {
        // A null launchType throws NullPointerException. Only the int is stored;
        // ActivityLaunchType.getEnumValue converts it back.
        mIntent.putExtra("com.amazon.avod.EXTRA_INTEGER_ACTIVITY_LAUNCH_TYPE", launchType.getValue());
        return this;
    }

    /**
     * Build the intent. This expects valid state to be set.
     * @return The new instance of the intent.
     */
    public Intent build()
    {
        // Performs no validation and returns the same instance on every call.
        return mIntent;
    }
}
