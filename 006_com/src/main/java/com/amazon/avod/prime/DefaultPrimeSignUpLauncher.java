/*
 * Picks one of three ways to start the sign-up flow from an activity, based on PrimeSignUpConfig
 * values read on each launch call: an implicit intent with a configured action, the app's own
 * sign-up activity, or a learn-more dialog as the fallback. The dialog factory arrives as a
 * Provider, and an instance is requested only on the dialog path.
 */
package com.amazon.avod.prime;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.amazon.avod.client.dialog.PrimeDialogBuilderFactory;
import com.amazon.avod.util.ActivityIntentBuilder;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.Constants;
import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Responsible for actually launch the prime signup interaction. By default, we will not enable
 * this feature.
 */
public class DefaultPrimeSignUpLauncher implements PrimeSignUpLauncher {

    private final Provider<PrimeDialogBuilderFactory> mPrimeDialogBuilderFactoryProvider;
    private final PrimeSignUpConfig mPrimeSignUpConfig;

    /**
     * Used by injection, and binds the process-wide PrimeSignUpConfig singleton; the
     * package-private constructor lets a different config be supplied instead.
     */
    @Inject
    public DefaultPrimeSignUpLauncher(Provider<PrimeDialogBuilderFactory> primeDialogBuilderFactoryProvider) {
        this(PrimeSignUpConfig.getInstance(), primeDialogBuilderFactoryProvider);
    }

    @VisibleForTesting
    DefaultPrimeSignUpLauncher(PrimeSignUpConfig primeSignUpConfig,
            Provider<PrimeDialogBuilderFactory> primeDialogBuilderFactoryProvider) {
        mPrimeSignUpConfig = primeSignUpConfig;
        mPrimeDialogBuilderFactoryProvider = primeDialogBuilderFactoryProvider;
    }

    /**
     * Precedence is fixed: a non-null external action wins even when interactions are enabled, and
     * otherwise either interactions being enabled or any non-null sign-up URL selects the internal
     * activity. Example: action null, interactions false and URL set gives the internal path,
     * while all three unset gives the dialog.
     */
    @Override
    public void launch(@Nonnull final Activity activity,
                       @Nonnull final String refMarker,
                       @Nonnull final String referringAsin) {
        if (mPrimeSignUpConfig.getExternalPrimeSignUpIntentAction() != null) {
            launchSignupExternally(activity, mPrimeSignUpConfig.getExternalPrimeSignUpIntentAction());
        } else if (mPrimeSignUpConfig.isInteractionsEnabled()
                || mPrimeSignUpConfig.getPrimeSignUpUrl() != null) {
            launchSignupInternally(activity, refMarker, referringAsin);
        } else {
            // If we are not allowed to render the signup screen (neither within the app
            // flow nor using some external intent), we will show the Learn More dialog.
            launchLearnMoreDialog(activity);
        }
    }

    private static void launchSignupInternally(@Nonnull final Activity activity,
                                               @Nonnull final String refMarker,
                                               @Nonnull final String referringAsin) {
        // elapsedRealtime counts from boot and does not jump with wall-clock changes, so it works
        // as a load start time. FLAG_ACTIVITY_NO_USER_ACTION keeps the calling activity from
        // receiving onUserLeaveHint for this launch.
        final Intent intent = ActivityIntentBuilder.newBuilder()
                .withLoadStartTime(SystemClock.elapsedRealtime())
                .withReferringAsin(referringAsin)
                .withRefMarker(refMarker)
                .withFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                .build();

        ActivityUtils.startPrimeSignUpActivity(activity, intent);
    }

    private static void launchSignupExternally(@Nonnull final Activity activity,
                                               @Nonnull final String intentAction){
        final Intent intent = new Intent();
        intent.setAction(intentAction);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        // Starting for a result with the PRIME_SIGN_UP request code lets the calling activity
        // recognise the reply in onActivityResult.
        activity.startActivityForResult(intent, Constants.ActivityRequestCode.PRIME_SIGN_UP.getRequestCode());
    }

    private void launchLearnMoreDialog(final Activity activity) {
        mPrimeDialogBuilderFactoryProvider.get()
                .newLearnMoreDialogBuilder(activity)
                .create()
                .show();
    }
}
