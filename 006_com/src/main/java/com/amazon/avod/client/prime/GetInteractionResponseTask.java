/*
 * Runs one Interactions API request off the UI thread and shows its result in a web view.
 * doInBackground builds a PRIME_SIGNUP service client from the factory and asks it for the
 * response to the stored action and state. onPostExecute then runs on the UI thread and reports
 * load success or failure to the listener. On a "Complete" response it ends the workflow;
 * otherwise it loads the response's HTML and, once the web view reports that load finished, runs a
 * JavaScript initialize call carrying the encoded JSON body and a locale. The nested Factory holds
 * the per-screen dependencies, so each new task needs only an action and an interaction state.
 */
package com.amazon.avod.client.prime;

import android.content.Context;
import android.os.AsyncTask;

import com.amazon.avod.client.prime.PrimeSignupController.PrimeSignupEventListener;
import com.amazon.avod.controls.base.WebViewPage;
import com.amazon.avod.core.InteractionResponse;
import com.amazon.avod.prime.PrimeSignUpConfig;
import com.amazon.avod.service.InteractionServiceClient;
import com.amazon.avod.service.InteractionServiceClientFactory;
import com.amazon.avod.service.InteractionServiceClientFactory.InteractionType;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class for getting the response from the Interactions API.
 */
class GetInteractionResponseTask extends AsyncTask<String, Void, InteractionResponse> {
    /**
     * Matched against response.getType() with equals, so the comparison is exact and
     * case-sensitive; any other type, including null, is treated as a page to render.
     */
    @VisibleForTesting
    static final String INTERACTION_API_COMPLETE_RESPONSE_TYPE = "Complete";

    /**
     * The action and interaction state are passed unchanged to the service client; the referring
     * asin may be null and is forwarded as is.
     */
    private final String mAction;
    private final String mInteractionState;
    private final String mReferringAsin;
    private final PrimeSignupEventListener mEventListener;
    private final WebViewPage mWebViewPage;
    private final Context mContext;
    private final PrimeSignUpConfig mPrimeSignUpConfig;
    private final InteractionServiceClientFactory mInteractionServiceClientFactory;

    /**
     * Performs no null checks of its own; the Factory validates its arguments before calling here,
     * so direct callers such as tests must supply the non-null values themselves.
     */
    @VisibleForTesting
    GetInteractionResponseTask(@Nonnull final String action,
                               @Nonnull final String interactionState,
                               @Nullable final String referringAsin,
                               @Nonnull final PrimeSignupEventListener eventListener,
                               @Nonnull final WebViewPage webViewPage,
                               @Nonnull final Context context,
                               @Nonnull final PrimeSignUpConfig primeSignUpConfig,
                               @Nonnull final InteractionServiceClientFactory interactionServiceClientFactory) {
        mAction = action;
        mInteractionState = interactionState;
        mReferringAsin = referringAsin;
        mPrimeSignUpConfig = primeSignUpConfig;
        mInteractionServiceClientFactory = interactionServiceClientFactory;
        mEventListener = eventListener;
        mWebViewPage = webViewPage;
        mContext = context;
    }

    @Override
    protected InteractionResponse doInBackground(final String... params) {
        final InteractionServiceClient serviceClient =
                mInteractionServiceClientFactory.buildInteractionServiceClient(InteractionType.PRIME_SIGNUP);
        return serviceClient.getInteractionResponse(mAction, mInteractionState, mReferringAsin);
    }

    @Override
    protected void onPostExecute(final InteractionResponse response) {
        // A null response is the only failure signal: the listener gets FAILURE and nothing is
        // loaded into the web view.
        if (null == response) {
            mEventListener.onStopLoading(PrimeSignupEventListener.LoadStatus.FAILURE);
        } else {
            // SUCCESS is reported as soon as a response arrives, before its HTML has loaded, so
            // the stop-loading event does not track the web view load.
            mEventListener.onStopLoading(PrimeSignupEventListener.LoadStatus.SUCCESS);

            // A "Complete" response ends the workflow and leaves the current page as it is.
            if (GetInteractionResponseTask.INTERACTION_API_COMPLETE_RESPONSE_TYPE.equals(response.getType())) {
                mEventListener.onWorkflowEnd();
            } else {
                // The initialize call waits for the web view to report the HTML load complete, so
                // it runs against the page just loaded. onLoadComplete ignores loadStatus, so it
                // runs after a failed load too.
                final WebViewPage.WebPageLoadEventListener loadEventListener = new WebViewPage.WebPageLoadEventListener() {
                    @Override
                    public void onLoadComplete(final WebViewPage.LoadStatus loadStatus) {
                        // Use the device locale only when interactions localization is enabled,
                        // otherwise fall back to en_US
                        final Locale contentLocale = mPrimeSignUpConfig.isInteractionsLocalizationEnabled()
                                ? mContext.getResources().getConfiguration().locale
                                : Locale.US;
                        // Both values go between single quotes as they are. For example, with
                        // localization disabled the locale is Locale.US and the command becomes
                        // initialize('<body>', 'en_US'), so the encoded body must be safe to place
                        // inside a single-quoted JavaScript string.
                        final String initializeCommand = String.format("initialize('%s', '%s')",
                                response.getEncodedJsonBody(),
                                contentLocale.toString());

                        // The "javascript:" scheme makes the web view evaluate the command in the
                        // current page instead of navigating away from it.
                        mWebViewPage.loadUrlWithNoCookieSync("javascript:" + initializeCommand);
                    }
                };

                // load the content string
                mWebViewPage.loadHtmlString(response.getMessage(), loadEventListener);
            }
        }
    }

    /**
     * A factory for creating GetInteractionResponseTask.
     */
    static class Factory {
        /**
         * These values are shared by every task this factory creates, which ties all of them to
         * the same web view, listener and referring asin.
         */
        private final PrimeSignUpConfig mPrimeSignUpConfig;
        private final InteractionServiceClientFactory mInteractionServiceClientFactory;
        private final WebViewPage mWebViewPage;
        private final PrimeSignupEventListener mEventListener;
        private final String mReferringAsin;
        private final Context mContext;

        /**
         * The production constructor uses the singleton config and the singleton service client
         * factory.
         */
        Factory(@Nonnull final Context context,
                @Nonnull final PrimeSignupEventListener eventListener,
                @Nonnull final WebViewPage webViewPage,
                @Nullable final String referringAsin) {
            this(context,
                    eventListener,
                    webViewPage,
                    referringAsin,
                    PrimeSignUpConfig.getInstance(),
                    InteractionServiceClientFactory.getInstance());
        }

        /**
         * Null checks here fail fast with a NullPointerException at construction; referringAsin is
         * the only value allowed to be null.
         */
        @VisibleForTesting
        Factory(@Nonnull final Context context,
                @Nonnull final PrimeSignupEventListener eventListener,
                @Nonnull final WebViewPage webViewPage,
                @Nullable final String referringAsin,
                @Nonnull final PrimeSignUpConfig primeSignUpConfig,
                @Nonnull final InteractionServiceClientFactory interactionServiceClientFactory) {
            mContext = Preconditions.checkNotNull(context, "context cannot be null");
            mEventListener = Preconditions.checkNotNull(eventListener, "eventListener cannot be null");
            mWebViewPage = Preconditions.checkNotNull(webViewPage, "webViewPage cannot be null");
            mReferringAsin = referringAsin;
            mPrimeSignUpConfig = Preconditions.checkNotNull(primeSignUpConfig, "primeSignUpConfig cannot be null");
            mInteractionServiceClientFactory = Preconditions.checkNotNull(interactionServiceClientFactory,
                    "interactionServiceClientFactory cannot be null");
        }

        /**
         * Returns a new, unstarted task on every call, because an AsyncTask can be executed only
         * once.
         */
        GetInteractionResponseTask newGetInteractionResponseTask(
                @Nonnull final String action,
                @Nonnull final String interactionState) {

            Preconditions.checkNotNull(action, "action cannot be null");
            Preconditions.checkNotNull(interactionState, "interactionState cannot be null");

            return new GetInteractionResponseTask(action,
                                                  interactionState,
                                                  mReferringAsin,
                                                  mEventListener,
                                                  mWebViewPage,
                                                  mContext,
                                                  mPrimeSignUpConfig,
                                                  mInteractionServiceClientFactory);
        }
    }
}
