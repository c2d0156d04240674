package com.amazon.avod.perf;

/**
 * Markers of the life cycle of an activity and of its loading stages. They are triggered with the
 * {@link ActivityExtras} extra of the activity that fires them.
 */
public final class ActivityMarkers {
    /** An intent to start the activity was sent. */
    public static final Marker START_ACTIVITY_INTENT = new Marker("START_ACTIVITY_INTENT");
    public static final Marker ACTIVITY_ONCREATE = new Marker("ACTIVITY_ONCREATE");
    public static final Marker ACTIVITY_ONRESTART = new Marker("ACTIVITY_ONRESTART");
    public static final Marker ACTIVITY_ONRESUME = new Marker("ACTIVITY_ONRESUME");
    public static final Marker ACTIVITY_ONPAUSE = new Marker("ACTIVITY_ONPAUSE");

    /** The critical feature of the activity is shown. */
    public static final Marker CF_OBSERVER = new Marker("CF_OBSERVER");
    /** Everything above the fold is shown. */
    public static final Marker ATF_OBSERVER = new Marker("ATF_OBSERVER");
    /** The whole page is loaded. */
    public static final Marker PL_OBSERVER = new Marker("PL_OBSERVER");

    /** The detail page loaded a movie. */
    public static final Marker DETAILPAGE_MOVIE = new Marker("DETAILPAGE_MOVIE");
    /** The detail page loaded a season. */
    public static final Marker DETAILPAGE_SEASON = new Marker("DETAILPAGE_SEASON");

    public static final Marker SEARCHSUGGESTION_ONREQUEST = new Marker("SEARCHSUGGESTION_ONREQUEST");
    public static final Marker SEARCHSUGGESTION_ONLOADED = new Marker("SEARCHSUGGESTION_ONLOADED");

    private ActivityMarkers() {
    }
}
