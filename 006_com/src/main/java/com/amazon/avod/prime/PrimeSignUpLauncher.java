package com.amazon.avod.prime;

import android.app.Activity;

import javax.annotation.Nonnull;

/**
 * Responsible for launching the signup flow, by redirecting users
 * to the page where they can perform the signup process.
 */
public interface PrimeSignUpLauncher {
    /**
     * Launches the prime signup interaction.
     * @param callingActivity - Activity from which the signup process is being launched.
     * @param refmarker       - Reference marker for analytics purposes.
     * @param referringAsin   - Asin that will be used as referrer for followup purchase
     *                          (should be an Asin from the page that is launching the signup flow).
     */
    void launch(@Nonnull final Activity callingActivity,
                @Nonnull final String refmarker,
                @Nonnull final String referringAsin);
}
