package com.amazon.avod.client.prime;

import android.content.Context;

import com.amazon.avod.clickstream.PageInfoSource;
import com.amazon.avod.controls.base.LoadingSpinner;
import com.amazon.avod.controls.base.WebViewPage;
import com.amazon.avod.prime.PrimeSignUpConfig;
import com.amazon.avod.prime.PrimeSignUpUrlResolver;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class for building PrimeSignupControllers.
 */
public class PrimeSignupControllerFactory {

    /**
     * Read on every create call, so a config change applies to the next controller built.
     */
    private final PrimeSignUpConfig mPrimeSignUpConfig;
    private final PrimeSignUpUrlResolver mPrimeSignUpUrlResolver;

    /**
     * Constructor for PrimeSignupControllerFactory.
     */
    public PrimeSignupControllerFactory() {
        this(PrimeSignUpConfig.getInstance(), new PrimeSignUpUrlResolver());
    }

    /**
     * No null checks; callers must pass non-null collaborators.
     */
    @VisibleForTesting
    PrimeSignupControllerFactory(final PrimeSignUpConfig primeSignUpConfig,
                                 final PrimeSignUpUrlResolver primeSignUpUrlResolver) {
        mPrimeSignUpConfig = primeSignUpConfig;
        mPrimeSignUpUrlResolver = primeSignUpUrlResolver;
    }

    /**
     * Create a PrimeSignupController. If a web-based sign-up URL is configured, this will return
     * a WebBasedPrimeSignupController. If no web-based sign-up URL is configured, this will
     * return a PrimeSignupController that makes calls to the Interactions endpoint.
     *
     * @param context The context of the activity.
     * @param pageInfoSource The PageInfoSource used for clickstream reporting.
     * @param loadingSpinner The loading spinner component used to indicate loading state.
     * @param webViewPage The web view component used to display the prime signup workflow content.
     * @param eventListener The listener for reporting relevant events to the client.
     * @param refMarker The refMarker used to resolve the web-based sign-up URL.
     * @param referringAsin The referring asin to use for Interactions calls.
     * @return A PrimeSignupController for controlling the Prime FTV signup page.
     */
    public PrimeSignupController createPrimeSignupController(@Nonnull final Context context,
                                                             @Nonnull final PageInfoSource pageInfoSource,
                                                             @Nonnull final LoadingSpinner loadingSpinner,
                                                             @Nonnull final WebViewPage webViewPage,
                                                             @Nonnull final PrimeSignupController.PrimeSignupEventListener eventListener,
                                                             @Nullable final String refMarker,
                                                             @Nullable final String referringAsin) {
        // Whether a URL is present decides the flow. Only null selects Interactions; an empty
        // string still selects the web-based flow.
        final String primeSignUpUrl = mPrimeSignUpConfig.getPrimeSignUpUrl();

        final PrimeSignupController controller;
        if (null != primeSignUpUrl) {
            // A null refMarker reaches the resolver as an empty string.
            final String resolvedPrimeSignUpUrl = mPrimeSignUpUrlResolver.resolveUrl(primeSignUpUrl, Strings.nullToEmpty(refMarker));
            // The web-based flow does not use context, pageInfoSource or referringAsin.
            controller = new WebBasedPrimeSignupController(webViewPage, resolvedPrimeSignUpUrl, loadingSpinner, eventListener);
        } else {
            // refMarker is not used in this flow. The referring asin is passed on to the
            // Interactions calls instead.
            controller = new InteractionsPrimeSignupController(context,
                                                               pageInfoSource,
                                                               loadingSpinner,
                                                               webViewPage,
                                                               eventListener,
                                                               referringAsin);
        }

        return controller;
    }
}
