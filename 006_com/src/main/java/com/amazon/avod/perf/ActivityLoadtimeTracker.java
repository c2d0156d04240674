package com.amazon.avod.perf;

import android.app.Activity;

import com.amazon.avod.util.Event;
import com.amazon.avod.util.EventTracker;

/**
 * Provides functionality for tracking an Activity's loadtime.
 */
public class ActivityLoadtimeTracker {
    /**
     * The three events are separate objects, but the constructor links them. CF is built with ATF
     * and PL, and ATF is built with PL.
     */
    private final EventTracker mEventTracker;
    private final Event mCriticalFeature;
    private final Event mAboveTheFold;
    private final Event mPageLoad;
    private boolean mHasATFCompleted = false;

    /**
     * Create an ActivityLoadtimeTracker for the Activity <I>me</I>.
     * @param me The activity to track.
     */
    public ActivityLoadtimeTracker(Activity me) {
        // Event names come from the runtime class's simple name. A subclass named DetailActivity
        // gives "DetailActivity-PageLoad", "DetailActivity-AboveTheFold" and
        // "DetailActivity-CriticalFeature".
        final String myName = me.getClass().getSimpleName();
        this.mEventTracker = new EventTracker();
        // PageLoad must be built first because the two events below are constructed with it.
        // AboveTheFold must be built before CriticalFeature for the same reason.
        this.mPageLoad = new Event(myName.concat("-PageLoad"));
        this.mAboveTheFold = new Event(myName.concat("-AboveTheFold"), mPageLoad);
        this.mCriticalFeature = new Event(myName.concat("-CriticalFeature"), mAboveTheFold, mPageLoad);
    }

    /**
     * Configure the Metrics that need to fire when different stages of an Activity's load completes.
     * @param activity the activity
     */
    public void configureObservers(final Extra activity) {
        this.mCriticalFeature.addObserver(new Event.EventObserver() {
            @Override
            public void onEvent() {
                Profiler.trigger(ActivityMarkers.CF_OBSERVER, activity);
            }
        });

        this.mAboveTheFold.addObserver(new Event.EventObserver() {
            @Override
            public void onEvent() {
                Profiler.trigger(ActivityMarkers.ATF_OBSERVER, activity);
                // This flag is only set from this observer. hasATFCompleted therefore stays false
                // unless configureObservers ran before the ATF event fired.
                ActivityLoadtimeTracker.this.mHasATFCompleted = true;
            }
        });

        this.mPageLoad.addObserver(new Event.EventObserver() {
            @Override
            public void onEvent() {
                Profiler.trigger(ActivityMarkers.PL_OBSERVER, activity);
            }
        });
    }

    /**
     * Trigger the Critical Feature (CF) for an Activity.
     * Loading of <I>key</I> triggers this event.
     * @param key The feature that needs to fire a Critical Feature event when it completes loading.
     */
    public void bindToCF(String key) {
        mEventTracker.bind(key, mCriticalFeature);
    }

    /**
     * Triggers the critical feature event, only when all of <I>key</I> have loaded.
     * @param keys The features to observe loading for.
     */
    public void bindToCF(String ... keys) {
        // An empty argument list binds nothing.
        for(String key : keys) {
            this.bindToCF(key);
        }
    }

    /**
     * Add an observer to the CF event.
     * @param hook exposing the callback to retrieve when the CF event fires.
     */
    public void addObserverToCF(Event.EventObserver hook) {
        this.mCriticalFeature.addObserver(hook);
    }

    /**
     * Add an observer to the ATF event.
     * @param hook exposing the callback to retrieve when the ATF event fires.
     */
    public void addObserverToATF(Event.EventObserver hook) {
        this.mAboveTheFold.addObserver(hook);
    }

    /**
     * Add an observer to the PL event.
     * @param hook exposing the callback to retrieve when the PL event fires.
     */
    public void addObserverToPL(Event.EventObserver hook) {
        this.mPageLoad.addObserver(hook);
    }

    /**
     * Trigger the Above The Fold (ATF) event for an Activity.
     * When <I>key</I> loads, this event fires.
     * @param key The feature that needs to fire an end event when it completes loading.
     */
    public void bindToATF(String key) {
        mEventTracker.bind(key, mAboveTheFold);
    }

    /**
     * Fire the ATF event for an Activity, after all keys are loaded.
     * @param keys The feature that needs to fire an end event when it completes loading.
     */
    public void bindToATF(String ... keys) {
        for(String key : keys) {
            this.bindToATF(key);
        }
    }

    /**
     * Trigger the Page Load (PL) event for an Activity. When <I>key</I> loads, this event fires.
     * @param key The feature that need to fire an end event when it completes loading.
     */
    public void bindToPL(String key) {
        mEventTracker.bind(key, mPageLoad);
    }

    /**
     * Trigger the PageLoad (PL) event for an Activity when all of <I>keys</I> finish loading.
     * @param keys that need to finish loading before this event is fired.
     */
    public void bindToPL(String ... keys) {
        for(String key : keys) {
            this.bindToPL(key);
        }
    }

    /**
     * Report that the loading key has completed.
     * This notification will make the EventTracker assess whether Critical Feature has fired.
     * @param key that just finished loading.
     */
    public void trigger(String key) {
        // Keys are always reported against the CF event here, whichever event they were bound to.
        mEventTracker.trigger(key, mCriticalFeature);
    }

    /**
     * Fire the CF event for an Activity.
     */
    public void fireCF() {
        mEventTracker.fire(mCriticalFeature);
    }

    /**
     * Fire the ATF event for an Activity.
     */
    public void fireATF() {
        mEventTracker.fire(mAboveTheFold);
    }

    /**
     * Fire the PL event for an Activity.
     */
    public void firePL() {
        mEventTracker.fire(mPageLoad);
    }

    /**
     * @return true once the Activity's Above the fold event has fired.
     */
    public boolean hasATFCompleted() {
        return mHasATFCompleted;
    }

    /**
     * Reset the tracker, so it may be reused for a new Activity instance.
     */
    public void reset() {
        // Only the event tracker is reset. mHasATFCompleted and any registered observers keep
        // their state.
        mEventTracker.reset();
    }
}
