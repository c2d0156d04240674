package com.amazon.avod.perf;

/**
 * Contains Markers (represent discrete points in time) related to playback behavior in Amazon Video
 * that is specific to Prime.
 */
public class PlaybackPrimeMarkers {

    // Marks the click on the Prime free trial sign-up button.
    public static final Marker PRIME_FREE_TRIAL_SIGNUP_BUTTON_CLICK
            = new Marker("SignUpPrimeFreeTrial");
}
