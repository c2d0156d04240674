package com.amazon.avod.controls.base.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.avod.util.ReflectionUtils;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Utility class that allows an Accessibility description to be set on a view to the correct target SDK.<br/>
 * <br/>
 * Accessibility attributes and methods that are newer than the running SDK are only used when available.
 */
public class AccessibilityUtils {

    /**
     * Constant that can be passed into {@link #setDescription(android.view.View, boolean, int, Object[])} to indicate that this view
     * comes from an adapter.
     */
    public static final boolean VIEW_IS_FROM_ADAPTER = true;

    /**
     * Description that accessibility services will not read out.
     */
    private static final String DO_NOT_READ = "";

    /**
     * Platform levels are plain ints compared against SDK_INT, so this class loads on any level;
     * both flags are fixed once, when the class loads.
     */
    private static final int ICE_CREAM_SANDWICH = 14;
    private static final int JELLY_BEAN = 16;
    private static final boolean JB_PLUS = Build.VERSION.SDK_INT >= JELLY_BEAN;
    private static final boolean ICS_PLUS = Build.VERSION.SDK_INT >= ICE_CREAM_SANDWICH;
    /**
     * The event type to use for announcements, depending on the SDK level.
     */
    public static int TYPE_ANNOUNCEMENT;
    static {
        // AccessibilityEvent.TYPE_ANNOUNCEMENT exists only from Jelly Bean (16). Older levels fall
        // back to the notification-state-changed type so announcements still carry a valid event
        // type.
        if (JB_PLUS) {
            TYPE_ANNOUNCEMENT = AccessibilityEvent.TYPE_ANNOUNCEMENT;
        } else {
            TYPE_ANNOUNCEMENT = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        }
    }

    /**
     * Both methods are looked up on View by name. The flag passed is true below Jelly Bean, where
     * View has neither requestAccessibilityFocus nor setImportantForAccessibility.
     */
    private static final ReflectionUtils.MethodWrapperFactory<Void> REQUEST_ACCESSIBILITY_FOCUS = new ReflectionUtils.MethodWrapperFactory<Void>(!JB_PLUS, View.class, "requestAccessibilityFocus");
    private static final ReflectionUtils.MethodWrapperFactory<Void> SET_IMPORTANT_FOR_ACCESSIBILITY = new ReflectionUtils.MethodWrapperFactory<Void>(!JB_PLUS, View.class,
            "setImportantForAccessibility", int.class);

    private AccessibilityUtils() {
    }

    /**
     * Does nothing below Jelly Bean. Callers get no signal that focus was not requested.
     */
    public static void requestAccessibilityFocusIfPossible(View view) {
        if (JB_PLUS) {
            REQUEST_ACCESSIBILITY_FOCUS.createForInstance(view).call();
        }
    }

    /**
     * Constructs an AccessibilityEvent to pass to {@link android.view.accessibility.AccessibilityManager#sendAccessibilityEvent(AccessibilityEvent event)}.
     * @param view The view that announcement is being made from.
     * @param typeAnnouncement Should be equal to {@link #TYPE_ANNOUNCEMENT}. Not all SDK's will be compatible with this.
     * @param toVocalize The contents to be spoken when using TTS capable devices.
     * @return An AccessibilityEvent ready to be sent.
     * @see android.view.accessibility.AccessibilityManager#sendAccessibilityEvent(AccessibilityEvent event)
     */
    @Nonnull
    public static AccessibilityEvent obtainAccessibilityEvent(@Nonnull final View view, final int typeAnnouncement, @Nonnull final CharSequence toVocalize) {
        Preconditions.checkNotNull(view, "View");
        Preconditions.checkNotNull(toVocalize, "toVocalize");

        // The event comes from the platform's obtain() and has only the fields set here. Package
        // and class name come from the view, so services attribute the text to the view's class.
        final AccessibilityEvent event = AccessibilityEvent.obtain(typeAnnouncement);
        event.setPackageName(view.getContext().getPackageName());
        event.setClassName(view.getClass().getName());

        // The text is added only when the event exposes a text list; otherwise the event is
        // returned without anything to speak.
        if (event.getText() != null) {
            event.getText().add(toVocalize);
        }

        // Below Ice Cream Sandwich the source is left unset, and the event is still returned.
        setSourceOnEvent(event, view);
        return event;
    }

    /**
     * Constructs an AccessibilityEvent to pass to {@link android.view.accessibility.AccessibilityManager#sendAccessibilityEvent(AccessibilityEvent event)}.
     * @param activity The parent activity that the announcement is being made from, ideally it will be showing when the announcement is made.
     * @param typeAnnouncement should be equal to {@link #TYPE_ANNOUNCEMENT}. Not all SDK's will be compatible with this.
     * @param toVocalize the contents to be spoken when using TTS capable devices.
     * @return an AccessibilityEvent ready to be sent.
     * @see android.view.accessibility.AccessibilityManager#sendAccessibilityEvent(AccessibilityEvent event)
     * {@link #obtainAccessibilityEvent(android.view.View, int, CharSequence)}
     */
    @Nonnull
    public static AccessibilityEvent obtainAccessibilityEvent(@Nonnull final Activity activity, final int typeAnnouncement,
            @Nonnull final CharSequence toVocalize) {
        Preconditions.checkNotNull(activity, "Activity");
        Preconditions.checkNotNull(toVocalize, "toVocalize");
        final AccessibilityEvent event = AccessibilityEvent.obtain(typeAnnouncement);
        // Unlike the View overload, the class name is the activity's class, while the source is
        // its decor view.
        event.setPackageName(activity.getPackageName());
        event.setClassName(activity.getClass().getName());

        if (event.getText() != null) {
            event.getText().add(toVocalize);
        }
        //Use the overall View of an activity to be set
        setSourceOnEvent(event, activity.getWindow().getDecorView());
        return event;
    }

    /**
     * Constructs an AccessibilityEvent to pass to {@link android.view.accessibility.AccessibilityManager#sendAccessibilityEvent(AccessibilityEvent event)}.
     * Performs a {@link Activity#getString(int, Object...)} to obtain the <code>CharSequence</code> passed to {@link #obtainAccessibilityEvent(Activity, int, CharSequence)}.
     * @param activity The parent activity that the announcement is being made from, ideally it will be showing when the announcement is made.
     * @param typeAnnouncement should be equal to {@link #TYPE_ANNOUNCEMENT}. Not all SDK's will be compatible with this.
     * @param resIdToVocalize the String resource ID containing the contents to be spoken when using TTS capable devices.
     * @param formatArgs the formatting arguments to replace substitutions in the String resource.
     * @return an AccessibilityEvent ready to be sent.
     * {@link #obtainAccessibilityEvent(Activity, int, CharSequence)}
     */
    @Nonnull
    public static AccessibilityEvent obtainAccessibilityEvent(@Nonnull final Activity activity, final int typeAnnouncement,
            final int resIdToVocalize, final Object... formatArgs) {
        // The string is formatted by Activity.getString, so the resource id must name a string
        // resource or the lookup throws before any event is obtained.
        return obtainAccessibilityEvent(activity, typeAnnouncement, activity.getString(resIdToVocalize, formatArgs));
    }

    /**
     * Used to set the source view of an AccessibilityEvent provided that the minimum SDK version is met.
     * @param event The event to be set
     * @param source The view that the event is to be attributed to
     */
    @TargetApi(ICE_CREAM_SANDWICH)
    private static void setSourceOnEvent(final AccessibilityEvent event, final View source) {
        // AccessibilityEvent.setSource exists only from Ice Cream Sandwich (14); the flag keeps
        // older platforms from calling it.
        if (ICS_PLUS) {
            event.setSource(source);
        }
    }

    /**
     * Set the content description of a view to be a string that will not be spoken by accessibility services such as TTS on Android.
     * @param viewNotToRead The View that should not have its content spoken
     */
    public static void setDescriptionToNotRead(@Nonnull final View viewNotToRead) {
        Preconditions.checkNotNull(viewNotToRead, "View");
        // The empty description is set first, then the view is marked unimportant. For TextView,
        // ViewGroup and ProgressBar this also makes the view non-clickable.
        setDescription(viewNotToRead, DO_NOT_READ);
        setImportantForAccessibility(viewNotToRead, false);
    }

    /**
     * Set the content description of an Activity to be a string that will not be spoken by accessibility services such as TTS on Android.
     * @param activityNotToRead Activity whose title should not be spoken.
     */
    public static void setDescriptionToNotRead(final Activity activityNotToRead) {
        // Only the title is cleared; an Activity has no importance flag or clickable state to
        // change.
        setDescription(activityNotToRead, DO_NOT_READ);
    }

    public static void setDescription(@Nonnull final View view, final int descriptionId, final Object... descriptionArgs) {
        Preconditions.checkNotNull(view, "View");

        // The description is formatted from the view's own resources, so the string follows that
        // view's configuration.
        final String contentDescription = view.getResources().getString(descriptionId, descriptionArgs);
        setDescription(view, contentDescription);
    }

    public static void setDescription(@Nonnull final View view, final boolean isViewFromAdapter, final int descriptionId,
            final Object... descriptionArgs) {
        Preconditions.checkNotNull(view, "View");

        final String contentDescription = view.getResources().getString(descriptionId, descriptionArgs);
        setDescription(view, isViewFromAdapter, contentDescription);
    }

    /**
     * Set multiple phrases describing an accessibility event on the given View.
     * Each phrase will have a pause between words to aid in TTS rendering by accessibility services offered on Android.
     *
     * @param view The View to assign the description to.
     * @param descriptionPhrases Each phrase can be used to describe another area of this View.
     */
    public static void setDescription(@Nonnull final View view, @Nonnull final CharSequence... descriptionPhrases) {
        // Treated as a view not from an adapter, so the view is also marked important and, for
        // some widget types, clickable.
        setDescription(view, false, descriptionPhrases);
    }

    public static void setDescription(@Nonnull final View view, final boolean isViewFromAdapter, @Nonnull final CharSequence ... descriptionPhrases) {
        Preconditions.checkNotNull(view, "View");

        // Null phrases are dropped; an empty phrase list gives an empty description, which is also
        // the do-not-read value.
        view.setContentDescription(joinPhrasesWithPause(descriptionPhrases));

        // Views from an adapter keep their current importance and clickable state; only the
        // description changes.
        if (!isViewFromAdapter) {
            setImportantForAccessibility(view, true);
        }
    }

    public static void setDescription(final Activity activity, final int descriptionId, final Object... descriptionArgs) {
        final String contentDescription = activity.getString(descriptionId, descriptionArgs);
        setDescription(activity, contentDescription);
    }

    public static void setDescription(final Activity activity, @Nonnull final CharSequence... descriptionPhrases) {
        activity.setTitle(joinPhrasesWithPause(descriptionPhrases));
    }

    @Nonnull
    public static String joinPhrasesWithPause(@Nonnull final CharSequence... phrases) {
        // For ("Title", null, "2 seasons") the result is "Title. 2 seasons"; a single phrase gets
        // no separator.
        return Joiner.on(". ").skipNulls().join(phrases);
    }

    /**
     * @param textView TextView
     *            Invoke this method on any type of {@link TextView} to set the Text of the View as the description.
     */
    public static void setDescriptionToText(final TextView textView) {
        // The description is a snapshot of the current text; later setText calls do not update it.
        textView.setContentDescription(textView.getText());
        setImportantForAccessibility(textView, true);
    }

    private static void setImportantForAccessibility(final View view, final boolean shouldBeImportant) {
        // Clickable is overwritten both ways, so a clickable TextView or ViewGroup marked
        // unimportant stops reacting to clicks, and an important one becomes clickable.
        if ((view instanceof TextView) || (view instanceof ViewGroup) || (view instanceof ProgressBar)) {
            view.setClickable(shouldBeImportant);
        }
        // Below Jelly Bean only the clickable state changes.
        if (JB_PLUS) {
            SET_IMPORTANT_FOR_ACCESSIBILITY.createForInstance(view).call((shouldBeImportant) ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }
}
