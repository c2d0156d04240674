/*
 * Builds DialogBuilder chains for two Prime dialogs: a learn-more prompt and a sign-up network
 * failure notice. Both start from the injected DialogBuilderFactory, and their accept actions open
 * the marketplace's Prime upsell URL through ActivityUtils. The failure dialog also finishes the
 * host activity from either button. MarketplaceConfig comes from its global instance unless a test
 * passes one in.
 */
package com.amazon.avod.client.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.amazon.avod.R;
import com.amazon.avod.marketplace.MarketplaceConfig;
import com.amazon.avod.util.ActivityUtils;
import com.google.common.annotations.VisibleForTesting;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory for getting PrimeDialogBuilders that are used to display a variety of Amazon Prime related dialogs
 */
@Singleton
public class PrimeDialogBuilderFactory {

    private final DialogBuilderFactory mDialogBuilderFactory;
    private final MarketplaceConfig mMarketplaceConfig;

    @Inject
    public PrimeDialogBuilderFactory(final DialogBuilderFactory dialogBuilderFactory) {
        // Production path: the global MarketplaceConfig is used, while the package-private
        // constructor below lets tests substitute their own.
        this(dialogBuilderFactory, MarketplaceConfig.getInstance());
    }

    @VisibleForTesting
    PrimeDialogBuilderFactory(final DialogBuilderFactory dialogBuilderFactory, final MarketplaceConfig marketplaceConfig) {
        mDialogBuilderFactory = dialogBuilderFactory;
        mMarketplaceConfig = marketplaceConfig;
    }

    /**
     * Returns a new {@code Builder} to create a Prime Learn More Dialog
     */
    public DialogBuilder newLearnMoreDialogBuilder(final Activity activity) {
        return mDialogBuilderFactory.newBuilder(activity)
                .setTitle(R.string.prime_learn_more_dialog_title)
                .setMessage(R.string.prime_learn_more_dialog_contents)
                .setCancelButtonText(R.string.prime_learn_more_dialog_negative)
                .setCancelRefMarker(R.string.ref_detail_info_prime_close)
                .setAcceptButtonText(R.string.prime_learn_more_dialog_positive)
                .setAcceptRefMarker(R.string.ref_detail_info_prime_start)
                .setAcceptAction(new DialogClickAction() {
                    @Override
                    public void executeAction(final DialogInterface dialog) {
                        // The URL is read when the button is pressed, not when the builder is
                        // made.
                        ActivityUtils.launchURIHandlerActivity(activity, mMarketplaceConfig.getPrimeUpsellUrlForBrowser());
                    }
                });
    }

    public DialogBuilder newSignUpFailureDialogBuilder(final Activity activity) {

        // The format string needs one placeholder for the URL; the URL shown there has its http
        // scheme stripped by getPrimeUpsellUrl.
        final String message = String.format(
                    activity.getResources().getString(R.string.prime_sign_up_network_error_dialog_contents),
                    getPrimeUpsellUrl());
        return mDialogBuilderFactory.newBuilder(activity)
                .setTitle(R.string.prime_sign_up_network_error_dialog_title)
                .setMessage(message)
                .setCancelButtonText(R.string.prime_sign_up_network_error_dialog_negative)
                .setCancelRefMarker(R.string.ref_pft_error_negative)
                .setCancelAction(new DialogClickAction() {
                    @Override
                    public void executeAction(final DialogInterface dialog) {
                        // Cancelling ends the hosting activity instead of returning the user to
                        // it.
                        activity.finish();
                    }
                })
                .setAcceptButtonText(R.string.prime_sign_up_network_error_dialog_positive)
                .setAcceptRefMarker(R.string.ref_pft_error_negative)
                .setAcceptAction(new DialogClickAction() {
                    @Override
                    public void executeAction(final DialogInterface dialog) {
                        ActivityUtils.launchURIHandlerActivity(activity, mMarketplaceConfig.getPrimeUpsellUrlForBrowser());
                        // Both buttons finish the activity; on accept the URI handler is launched
                        // first.
                        activity.finish();
                    }
                });
    }

    private String getPrimeUpsellUrl() {
        return mMarketplaceConfig.getPrimeUpsellUrlForBrowser().replace("http://", "");
    }
}
