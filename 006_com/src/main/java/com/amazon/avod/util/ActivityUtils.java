package com.amazon.avod.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.activity.BrowseGridActivity;
import com.amazon.avod.client.activity.CastDetailsActivity;
import com.amazon.avod.client.activity.HomeScreenActivity;
import com.amazon.avod.client.activity.PrimeSignUpActivity;
import com.amazon.avod.client.activity.RegistrationPromptActivity;
import com.amazon.avod.client.activity.SearchListActivity;
import com.amazon.avod.client.activity.WatchlistGridActivity;
import com.amazon.avod.client.activity.WebViewActivity;
import com.amazon.avod.client.activity.YVLGridActivity;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.imdb.IMDbCastMember;
import com.amazon.avod.perf.ActivityExtras;
import com.amazon.avod.perf.ActivityMarkers;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.BasePlaybackActivity;
import com.amazon.avod.util.compare.OrderBy;
import com.amazon.avod.util.config.categories.BrowseCategory;
import com.amazon.avod.util.config.categories.BrowseSectionNode;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Utility methods to simplify managing Activities end-to-end, and getting stuff to/from Activity
 * Intents and Bundles.
 */
public class ActivityUtils {
    /**
     * Null sentinel for callers that want no action; startActivity skips setAction when given
     * null.
     */
    public static final String NO_INTENT_ACTION = null;
    /**
     * Sentinel meaning "add no flags"; the launch helpers compare against it and leave the
     * Intent's flags untouched. Because -1 has every bit set, it cannot also be passed as a real
     * flag combination.
     */
    public static final int NO_FLAGS = -1;

    /**
     * A data ID used by some deep link handlers.  This corresponds to the ID of the offer that
     * the deep link wants to navigate to.
     */
    private static final String DATA_ID = "did";

    /**
     * The intent action codes supported by the platform.
     */
    public static class ActivityActionCodes {
        /**
         * The request code used when launching an activity to handle authentication for 
         * parental control.
         * 
         * @deprecated
         */
        @Deprecated
        public static final int AUTHENTICATE_PARENTAL_CONTROL = 0x08;

        /*
         * The request code used when launching an activity to check whether 
         * we should play a title with and without parental control.
         */
        @Deprecated
        public static final int CHECK_PARENTAL_CONTROL = 0x09;
    }

    public static void startHomeScreenActivity(final Context context,
                                                final String action, final Bundle extras, final int intentFlags) {
        Profiler.trigger(ActivityMarkers.START_ACTIVITY_INTENT, ActivityExtras.HOMESCREEN);
        ActivityUtils.startActivity(context, HomeScreenActivity.class, action, extras, intentFlags);
    }

    public static void startPrimeSignUpActivity(final Activity context, final Intent startingIntent) {
        startingIntent.setClass(context, PrimeSignUpActivity.class);
        // The caller's Intent is reused with its extras. The result arrives in onActivityResult
        // under the PRIME_SIGN_UP request code.
        context.startActivityForResult(startingIntent, Constants.ActivityRequestCode.PRIME_SIGN_UP.getRequestCode());
    }

    public static void startCastDetailPageActivity(final Context context,
                                                   final IMDbCastMember castMember,
                                                   final String refMarker) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("cast_member", castMember);
        // This flag is the only difference from the director launcher below; both share the same
        // keys.
        bundle.putBoolean("is_director", false);
        bundle.putString("refMarker", refMarker);

        ActivityUtils.startActivity(context, CastDetailsActivity.class, null, bundle);
    }

    public static void startDirectorDetailPageActivity(final Context context,
                                                       final IMDbCastMember castMember,
                                                       final String refMarker) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("cast_member", castMember);
        bundle.putBoolean("is_director", true);
        bundle.putString("refMarker", refMarker);

        ActivityUtils.startActivity(context, CastDetailsActivity.class, null, bundle);
    }

    public static void startSearchListActivity(final Context context, final Intent startingIntent) {
        // Exact class match, so subclasses fall to the other branch. From a SearchListActivity,
        // SINGLE_TOP reuses the top instance, which receives the new intent instead of stacking a
        // copy. From anywhere else, NEW_TASK is used.
        int flags = context.getClass().equals(SearchListActivity.class) ? Intent.FLAG_ACTIVITY_SINGLE_TOP : Intent.FLAG_ACTIVITY_NEW_TASK;
        Profiler.trigger(ActivityMarkers.START_ACTIVITY_INTENT, ActivityExtras.SEARCH);
        // Mutates the caller's Intent: flags are ORed onto any it already has, while class and
        // action are overwritten.
        startingIntent
            .setClass(context, SearchListActivity.class)
            .addFlags(flags)
            .setAction(Intent.ACTION_VIEW);
        context.startActivity(startingIntent);
    }

    /**
     * Launches the Browse Activity with a given section title.
     */
    public static void startBrowseListActivity(final Context context,
            final BrowseCategory result,
            final boolean isCustomToggleOn,
            final String selectedSectionTitle,
            final String selectedChildSectionTitle,
            final String refMarker) {
        // The short form launches with captions, AVOD and X-Ray filters all off.
        startBrowseListActivity(context, result, isCustomToggleOn, false, false, false, selectedSectionTitle, selectedChildSectionTitle, refMarker);
    }

    public static void startBrowseListActivity(final Context context,
            final BrowseCategory result,
            final boolean isCustomToggleOn,
            final boolean isClosedCaptionsOn,
            final boolean isAvodOn,
            final boolean isXrayOn,
            final String selectedSectionTitle,
            final String selectedChildSectionTitle,
            final String refMarker) {
        String preferredSectionTitle = selectedSectionTitle;
        String preferredChildSectionTitle = selectedChildSectionTitle;

        Profiler.trigger(ActivityMarkers.START_ACTIVITY_INTENT, ActivityExtras.BROWSE);

        // Prefer the section the caller asked for. Fall back to the first leaf only when it cannot
        // be found.
        BrowseSectionNode selectedSection = BrowseTreeUtils.findSelectedSection(result, isCustomToggleOn, selectedSectionTitle, selectedChildSectionTitle);
        if (selectedSection == null) {
            // This block sets the initial section (top menu category + subcategory) to open as default

            DLog.dev("Selecting top section to start browse activity.");

            // The fallback section is unrelated to the requested child title, so that title is
            // cleared below.
            selectedSection = BrowseTreeUtils.findFirstSectionLeaf(result, isCustomToggleOn);

            // If there is no default section found then we abort launching the browse activity.
            if (selectedSection == null) {
                DLog.warn("No top leaf section found. Unable to launch BrowseListActivity");
                // Nothing is launched when the category has no leaf, and callers are not told.
                return;
            }

            preferredSectionTitle = selectedSection.getTitle();
            preferredChildSectionTitle = null;
        }

        final Bundle bundle = new Bundle();

        // The receiving activity reads these exact keys, so renaming any of them silently drops
        // that value.
        bundle.putParcelable("com.amazon.avod.EXTRA_PARCELABLE_BROWSE_CATEGORY", result);
        bundle.putBoolean("com.amazon.avod.EXTRA_BOOLEAN_IS_CUSTOM_TOGGLE_ON", isCustomToggleOn);
        bundle.putString("com.amazon.avod.EXTRA_STRING_SELECTED_SECTION_TITLE", preferredSectionTitle);
        bundle.putString("com.amazon.avod.EXTRA_STRING_CHILD_SECTION_TITLE", preferredChildSectionTitle);
        bundle.putParcelable("com.amazon.avod.EXTRA_PARCELABLE_SELECTED_SECTION", selectedSection);
        bundle.putBoolean("com.amazon.avod.EXTRA_BOOLEAN_IS_CLOSED_CAPTIONS_ON", isClosedCaptionsOn);
        bundle.putBoolean("com.amazon.avod.EXTRA_BOOLEAN_IS_AVOD_ON", isAvodOn);
        bundle.putBoolean("com.amazon.avod.EXTRA_BOOLEAN_IS_XRAY_ON", isXrayOn);
        bundle.putString("refMarker", refMarker);

        // SINGLE_TOP lets an existing browse screen on top receive the new selection instead of
        // stacking another one.
        ActivityUtils.startActivity(context, BrowseGridActivity.class, null, bundle, Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    public static void startRegistrationPromptActivity(final Context context) {
        // CLEAR_TASK with NEW_TASK empties the task first, so Back from the prompt does not return
        // to earlier screens.
        ActivityUtils.startActivity(context, RegistrationPromptActivity.class,
                Intent.ACTION_VIEW, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    public static void startActivity(final Context context,
                                      final Class<?> newActivity,
                                      final String action,
                                      final Bundle extras) {
        // NO_FLAGS means the Intent keeps whatever flags a fresh Intent has.
        startActivity(context, newActivity, action, extras, NO_FLAGS);
    }

    public static void launchURIInWebViewActivity(final Context context,
                                                   final String uri) {
        launchURIInWebViewActivity(context, uri, null);
    }

    public static void launchURIInWebViewActivity(final Context context,
                                                   final String uri,
                                                   final Bundle extras) {
        final Intent startActivityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivityIntent.setClass(context, WebViewActivity.class);
        if (null != extras) {
            startActivityIntent.putExtras(extras);
        }

        context.startActivity(startActivityIntent);
    }

    public static void launchURIHandlerActivity(final Context context,
                                                   final String uri) {
        // Implicit Intent. If no app handles the URI, startActivity throws
        // ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    public static void startTermsOfUseActivity(final Context context) {
        launchURIInWebViewActivity(context, "http://www.shop.example/help/terms-of-use");
    }

    /**
     * Sets up an intent with a new Activity's specification, then calls startActivity(Intent).
     * Avoids requiring users to create the boilerplate code to create a new Activity or
     * define how a new Activity should be initialized if the goal is simply to launch
     * it.
     *
     * @param context the Context from which to create the Intent.
     * @param newActivity the Class object representing the Activity to start. Note: null reference is valid.
     * @param action the Intent action to set. Note: null action reference is valid.
     * @param extras a Bundle containing any flags or primitive values to set in the Intent.
     * Note: Null Bundle reference is valid.
     * @param presetFlags an int containing any Flags previously created. Note: ActivityUtils.NO_FLAGS
     * is valid.
     */
    public static void startActivity(final Context context,
                                      final Class<?> newActivity,
                                      final String action,
                                      final Bundle extras,
                                      int presetFlags) {
        final Intent intent = new Intent();
        // A null class leaves the Intent implicit, resolved from the action alone; the settings
        // launchers below rely on this.
        if (null != newActivity) {
            intent.setClass(context, newActivity);
        }

        if (null != action) {
            intent.setAction(action);
        }

        if (null != extras) {
            intent.putExtras(extras);
        }

        // The Intent is new, so addFlags here has the same effect as setFlags.
        if (NO_FLAGS != presetFlags) {
            intent.addFlags(presetFlags);
        }

        context.startActivity(intent);
    }

    public static void startActivityWithClassNameWithinPackageName(final Context context,
            final String packageName,
            final String className,
            final Bundle extras,
            int presetFlags) {
        // Both names are required for an explicit component; a missing one is logged and the
        // launch skipped.
        if (null == className || null == packageName) {
            DLog.warn("Attempted to start an intent without passing class name or the package name");
            return;
        }
        final Intent intent = new Intent();
        intent.setClassName(packageName, className);

        if (null != extras) {
            intent.putExtras(extras);
        }

        if (NO_FLAGS != presetFlags) {
            intent.addFlags(presetFlags);
        }

        // Resolve first so that a component not installed is logged and skipped instead of making
        // startActivity throw ActivityNotFoundException.
        if (!isIntentAvailable(context, intent)) {
            DLog.warn("Attempted to start an activity with incorrect intent");
            return;
        }
        context.startActivity(intent);
    }

    private static boolean isIntentAvailable(final Context context, final Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // An empty result means nothing can handle the Intent.
        return list.size() > 0;
    }

    public static void startActivityWithClassName(final Context context,
            final String qualifiedClassName,
            final Bundle extras,
            int presetFlags) {
        // A null name leaves clazz null, so only extras and flags reach the Intent.
        Class<?> clazz = null;
        if (null != qualifiedClassName) {
            try {
                // The class must be loadable by this app's class loader, otherwise the launch is
                // dropped with a warning.
                clazz = Class.forName(qualifiedClassName);
            } catch (ClassNotFoundException e) {
                DLog.warnf("Attempted to start an intent with class (%s) that is not available.", qualifiedClassName);
                return;
            }
        }
        startActivity(context, clazz, null, extras, presetFlags);
    }

    /**
     * Sets up an intent with a new Activity's specification, then calls startActivityForResult(Intent).
     * Avoids requiring users to create the boilerplate code to create a new Activity or
     * define how a new Activity should be initialized if the goal is simply to launch
     * it.
     *
     * @param context the Activity from which to create the Intent.
     * @param newActivity the Class object representing the Activity to start.
     * @param action the Intent action to set. Note: null action reference is valid.
     * @param extras a Bundle containing any flags or primitive values to set in the Intent.
     * Note: Null Bundle reference is valid.
     * @param presetFlags an int containing any Flags previously created. Note: ActivityUtils.NO_FLAGS
     * is valid.
     * @param requestCode the Request code for the result.
     */
    public static void startActivityForResult(final Activity context,
                                               final Class<?> newActivity,
                                               final String action,
                                               final Bundle extras,
                                               int presetFlags,
                                               int requestCode) {
        final Intent intent = new Intent();
        // Unlike startActivity, there is no null check on newActivity.
        intent.setClass(context, newActivity);

        if (null != action) {
            intent.setAction(action);
        }

        if (null != extras) {
            intent.putExtras(extras);
        }

        if (NO_FLAGS != presetFlags) {
            // setFlags replaces rather than ORs; on a fresh Intent the result is the same.
            intent.setFlags(presetFlags);
        }

        // The result comes back to this activity's onActivityResult, tagged with requestCode.
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Redirect to the YVLGridActivity, optionally finishing the calling activity.
     */
    public static void redirectToYvlActivity(final Activity context, final String refMarker, final boolean batchProcessFiles) {
        Profiler.trigger(ActivityMarkers.START_ACTIVITY_INTENT, ActivityExtras.LIBRARY);

        final Bundle extras = new Bundle();
        extras.putString("refMarker", refMarker);
        // Forwards the caller's "content_type" extra as the library filter; if that extra is
        // absent, null is stored.
        if (context.getIntent() != null) {
            extras.putString("yvl_filter_type", context.getIntent().getStringExtra("content_type"));
        }

        final BaseActivity baseActivity = CastUtils.castTo(context, BaseActivity.class);
        // The entry-point marker is added only when the cast yields a BaseActivity flagged as the
        // app entry point.
        if (baseActivity != null && baseActivity.isAppEntryPoint()) {
            extras.putBoolean("com.amazon.avod.EXTRA_BOOLEAN_ACTIVITY_IS_APP_ENTRY_DELEGATE", true);
        }

        // CLEAR_TOP with SINGLE_TOP reuses an existing library screen and drops everything above
        // it instead of creating a new one.
        ActivityUtils.startActivity(context, YVLGridActivity.class, Intent.ACTION_VIEW, extras,
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The caller is finished only when asked, after the new activity has been requested, so it
        // leaves the back stack.
        if (batchProcessFiles) {
            context.finish();
        }
    }

    /**
     * Starts Your Video Library Activity
     * @deprecated
     */
    @Deprecated
    public static void startYvlActivity(final Context context, final String refMarker, final boolean useCloud,
            final ContentType contentType, final OrderBy sortOrder) {
        Profiler.trigger(ActivityMarkers.START_ACTIVITY_INTENT, ActivityExtras.LIBRARY);

        final Bundle extras = new Bundle();
        extras.putString("refMarker", refMarker);
        extras.putBoolean("use_cloud", useCloud);
        // contentType and sortOrder must be non-null; name() and toString() on null throw
        // NullPointerException.
        extras.putString("yvl_filter_type", contentType.name());
        extras.putString("order_by", sortOrder.toString());

        ActivityUtils.startActivity(context, YVLGridActivity.class, null, extras,
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * Starts Your Video Library Activity with the provided intent.
     */
    public static void startYvlActivity(final Context context, final Intent intent) {
        Profiler.trigger(ActivityMarkers.START_ACTIVITY_INTENT, ActivityExtras.LIBRARY);
        // Only the target class is changed; the caller's action, flags and extras are kept.
        intent.setClass(context, YVLGridActivity.class);

        context.startActivity(intent);
    }

    /**
     * Starts Your Watchlist Activity
     * @deprecated
     */
    @Deprecated
    public static void startWatchlistActivity(final Context context, final String refMarker) {
        Profiler.trigger(ActivityMarkers.START_ACTIVITY_INTENT, ActivityExtras.WATCHLIST);
        final Bundle extras = new Bundle();
        extras.putString("refMarker", refMarker);

        ActivityUtils.startActivity(context, WatchlistGridActivity.class, null, extras,
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * Starts Your Watchlist Activity with the provided intent.
     */
    public static void startWatchlistActivity(final Context context, final Intent intent) {
        Profiler.trigger(ActivityMarkers.START_ACTIVITY_INTENT, ActivityExtras.WATCHLIST);
        intent.setClass(context, WatchlistGridActivity.class);

        context.startActivity(intent);
    }

    /**
     * This is just a wrapper for the Activity.setResult.
     * @param activity Activity
     * @param resultCode int
     */
    public static void setResult(final Activity activity, final int resultCode) {
        activity.setResult(resultCode);
    }
    
    /**
     * Lookup order: "asin" extra, then the deep-link "did" extra, then the data URI path. Returns
     * null for a null Intent or when none of these applies.
     */
    @Nullable
    public static String extractAsinFromIntent(final Intent intent) {
        String asin = null;
        
        if(intent != null) {
            final Bundle extras = intent.getExtras();
            final Uri uri = intent.getData();
            
            if (intent.hasExtra("asin")) {
                // hasExtra returned true, so extras is non-null here.
                asin = extras.getString("asin");
            }
            // used by deep link
            else if (intent.hasExtra(DATA_ID)) {
                asin = extras.getString(DATA_ID);
            } 
            else if (uri != null) {           
                final String lastPathSegment = uri.getLastPathSegment();
                // A trailing "online" segment is skipped, taking the one before it. For example,
                // segments [detail, X1, online] give "X1", while a path of just "online" gives
                // null.
                if ("online".equals(lastPathSegment)) {
                    final List<String> pathSegments = uri.getPathSegments();
                    if (pathSegments.size() >= 2) {
                        asin = pathSegments.get(pathSegments.size() - 2);
                    }
                } else {
                    // Any other URI uses its last segment, which is null when the path is empty.
                    asin = lastPathSegment;
                }
            }
        }
        
        return asin;
    }

    /**
     * Sends the user to the home screen on the device.
     * @param context The context to send from.
     */
    public static void sendToLauncher(final Context context) {
        // HOME with MAIN resolves to the device launcher. This app is only backgrounded, not
        // finished.
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }

    /**
     * Launches the Wireless & Network Settings Activity
     * 
     * @param context the Activity from which to create the Intent.
     */
    public static void startWirelessSettingsActivity(final Context context) {
        // Implicit system-settings Intent; NEW_TASK allows launching from a non-Activity context.
        ActivityUtils.startActivity(context, null, Settings.ACTION_WIRELESS_SETTINGS, null, Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    
    /**
     * Launches the Mobile Networks settings activity.
     *
     * @param context the Activity from which to create the Intent.
     */
    public static void startMobileSettingsActivity(final Context context) {
        ActivityUtils.startActivity(context, null, Settings.ACTION_DATA_ROAMING_SETTINGS,
                null, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Launches the manage package storage activity.
     *
     * @param context the Activity from which to create the Intent.
     */
    public static void startManageStorageSettingsActivity(final Context context) {
        // NO_HISTORY keeps the storage screen out of the back stack once the user leaves it.
        ActivityUtils.startActivity(context, null, Intent.ACTION_MANAGE_PACKAGE_STORAGE,
                null, Intent.FLAG_ACTIVITY_NO_HISTORY);
    }
    
    /**
     * Returns if activity is in the foreground (visible on a screen)
     * If activity is null or is in finishing state, it is not in the foreground
     */
    public static boolean isActivityInForeground(final Activity activity) {
        // Starts true, so a live activity that is neither a BaseActivity nor a
        // BasePlaybackActivity counts as foreground.
        boolean isForeground = true;

        if (!isActivityAvailable(activity)) {
            isForeground = false;
        } else if (activity instanceof BaseActivity) {
            final BaseActivity baseActivity = (BaseActivity) activity;
            if (baseActivity.isStopped() || baseActivity.isPaused()) {
                isForeground = false;
            }
        } else if (activity instanceof BasePlaybackActivity) {
            final BasePlaybackActivity basePlaybackActivity = (BasePlaybackActivity) activity;
            isForeground = basePlaybackActivity.isActivityInForeground();
        }

        return isForeground;
    }

    private static boolean isActivityAvailable(final Activity activity) {
        // Null or finishing activities are treated as unavailable.
        return activity != null && !activity.isFinishing();
    }
}
