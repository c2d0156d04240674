/*
 * Drives the Prime signup screen as a loop between a web view and the Interactions API.
 * launchFlow, and every non-link action sent by a page, goes through loadContent. loadContent
 * cancels any running GetInteractionResponseTask, signals loading and starts a fresh task, which
 * later renders the returned page or ends the workflow. Pages call back through the JavaScript
 * interface, which posts to the UI thread and calls performAction; that logs a clickstream hit and
 * sends http-prefixed actions to an external activity instead of loading them. destroy cancels the
 * current task and cleans up the web view.
 */
package com.amazon.avod.client.prime;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.clickstream.PageInfoSource;
import com.amazon.avod.controls.base.LoadingSpinner;
import com.amazon.avod.controls.base.WebViewPage;
import com.amazon.avod.perf.PlaybackPrimeMarkers;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class for controlling Amazon Video Prime FTV signup page using the Interactions API.
 */
class InteractionsPrimeSignupController implements PrimeSignupController {
    /**
     * Prepended to the name sent by the page to form the ref marker; for example, the name "start"
     * gives the marker "pft_start".
     */
    private static final String REFMARKER_PREFIX = "pft_";

    /**
     * The first request uses the "create" action with an empty interaction state, since no page
     * has supplied a state yet.
     */
    private static final String INTERACTION_API_INITIAL_COMMAND = "create";
    private static final String NO_INTERACTION_STATE = "";

    /**
     * Any action starting with this prefix, including "https" URLs, counts as an external link;
     * the check is case-sensitive.
     */
    private static final String INTERACTION_API_NAVIGATE_PREFIX = "http";

    private final WebViewPage mWebViewPage;
    private final PrimeSignupEventListener mEventListener;
    private final Context mContext;
    private final InteractionsClickstreamLogger mClickstreamLogger;

    private final GetInteractionResponseTask.Factory mGetInteractionResponseTaskFactory;
    /**
     * Holds only the most recently started task. It is replaced on each load and never cleared
     * when a task finishes, so a later cancel may target a finished task, which AsyncTask ignores.
     */
    private GetInteractionResponseTask mGetInteractionResponseTask;

    InteractionsPrimeSignupController(@Nonnull final Context context,
                                      @Nonnull final PageInfoSource pageInfoSource,
                                      @Nonnull final LoadingSpinner loadingSpinner,
                                      @Nonnull final WebViewPage webViewPage,
                                      @Nonnull final PrimeSignupEventListener eventListener,
                                      @Nullable final String referringAsin) {
        this(context,
             loadingSpinner,
             webViewPage,
             eventListener,
             new InteractionsClickstreamLogger(pageInfoSource),
             new GetInteractionResponseTask.Factory(context, eventListener, webViewPage, referringAsin));
    }

    /**
     * The context is null-checked here even though its parameter carries no annotation.
     */
    @VisibleForTesting
    InteractionsPrimeSignupController(final Context context,
                                      @Nonnull final LoadingSpinner loadingSpinner,
                                      @Nonnull final WebViewPage webViewPage,
                                      @Nonnull final PrimeSignupEventListener eventListener,
                                      @Nonnull final InteractionsClickstreamLogger clickstreamLogger,
                                      @Nonnull final GetInteractionResponseTask.Factory getInteractionResponseTaskFactory) {
        mContext = Preconditions.checkNotNull(context, "Context cannot be null");
        mWebViewPage = Preconditions.checkNotNull(webViewPage, "webViewPage cannot be null");
        mEventListener = Preconditions.checkNotNull(eventListener, "eventListener cannot be null");
        mClickstreamLogger = Preconditions.checkNotNull(clickstreamLogger, "clickstreamLogger cannot be null");
        mGetInteractionResponseTaskFactory = Preconditions.checkNotNull(getInteractionResponseTaskFactory,
                "getInteractionResponseTaskFactory cannot be null");

        // The interface keeps a reference to this controller, which is how page callbacks reach
        // performAction below.
        final InteractionsJavascriptInterface javascriptInterface =
                new InteractionsJavascriptInterface(mEventListener, this);
        mWebViewPage.initialize(javascriptInterface, loadingSpinner);

        // Do not resize the web page when the user opens the native software keyboard
        webViewPage.forceWebPageToFitScreen();
        // Do not allow navigation outside the immediate web view
        webViewPage.setNavigateWithinWebView(false);
    }

    @Override
    public void launchFlow() {
        // Starts the first request through the same path as later page actions.
        loadContent(INTERACTION_API_INITIAL_COMMAND, NO_INTERACTION_STATE);
    }

    @Override
    public void destroy() {
        // cancel the in-progress task
        if (null != mGetInteractionResponseTask) {
            // cancel(true) may interrupt the background request, and a cancelled task skips
            // onPostExecute, so no listener call or page load follows destroy.
            mGetInteractionResponseTask.cancel(true);
        }

        // clean up webViewPage
        mWebViewPage.cleanup();
    }

    /**
     * Reached only from the JavaScript interface on the UI thread. Logging comes before dispatch,
     * so external links and content loads are both recorded.
     */
    private void performAction(final String action, final String interactionState, final String name) {
        mClickstreamLogger.logAction(name);

        if (isExternalLinkAction(action)) {
            // launch an external Activity to handle the URL
            ActivityUtils.launchURIHandlerActivity(mContext, action);
        } else {
            loadContent(action, interactionState);
        }
    }

    private boolean isExternalLinkAction(final String action) {
        // Throws on a null action; the JavaScript interface drops null arguments before calling
        // through.
        return action.startsWith(INTERACTION_API_NAVIGATE_PREFIX);
    }

    private void loadContent(final String action, final String interactionState) {
        // Cancelling first keeps a slow response to an earlier action from replacing the page for
        // a newer one.
        if (null != mGetInteractionResponseTask) {
            mGetInteractionResponseTask.cancel(true);
        }

        // The matching onStopLoading comes from the task's onPostExecute, not from here.
        mEventListener.onStartLoading();
        mWebViewPage.showLoadingDialog();
        mGetInteractionResponseTask = mGetInteractionResponseTaskFactory.newGetInteractionResponseTask(action, interactionState);
        // Runs with no params, since the task reads all its inputs from the fields the factory
        // set.
        mGetInteractionResponseTask.execute();
    }

    /**
     * A class for logging clickstream actions using the Interactions API.
     */
    static class InteractionsClickstreamLogger {
        private final PageInfoSource mPageInfoSource;

        InteractionsClickstreamLogger(@Nonnull final PageInfoSource pageInfoSource) {
            mPageInfoSource = Preconditions.checkNotNull(pageInfoSource, "pageInfoSource cannot be null");
        }

        /**
         * Each action produces one PAGE_HIT event, using the page info the source returns at the
         * time of the call.
         */
        void logAction(final String name) {
            Clickstream.newEvent()
                    .withHitType(HitType.PAGE_HIT)
                    .withPageInfo(mPageInfoSource.getPageInfo())
                    .withRefMarker(REFMARKER_PREFIX + name)
                    .report();
        }

    }

    /**
     * Implementation of the JavaScript interface between native code and the WebView. Allows
     * JavaScript to call Java actions in the native code.
     */
    @VisibleForTesting
    static class InteractionsJavascriptInterface {
        private final PrimeSignupEventListener mEventListener;
        private final InteractionsPrimeSignupController mController;

        InteractionsJavascriptInterface(final PrimeSignupEventListener eventListener,
                                        final InteractionsPrimeSignupController interactionsPrimeSignupController) {
            this.mEventListener = eventListener;
            this.mController = interactionsPrimeSignupController;
        }

        @JavascriptInterface
        public void notifyParseError(String name, String message) {
            // The error is logged on the thread that runs the JavaScript callback; only the
            // listener call is posted to the UI thread, because WebView runs JavascriptInterface
            // methods off the main thread.
            DLog.errorf("Exception parsing json in webview: name=%s: message=%s", name, message);
            UIThreadUtils.postToUIThread(new Runnable() {
                @Override
                public void run() {
                    mEventListener.onError();
                }
            });
        }

        @JavascriptInterface
        public void performAction(final String action, final String interactionState, final String name) {
            // A call with any null argument is dropped silently, with no log and no listener
            // notification.
            if (null == action || null == interactionState || null == name) {
                return;
            }

            UIThreadUtils.postToUIThread(new Runnable() {
                @Override
                public void run() {
                    // The marker fires for every accepted action, including external links.
                    Profiler.trigger(PlaybackPrimeMarkers.PRIME_FREE_TRIAL_SIGNUP_BUTTON_CLICK);
                    mController.performAction(action, interactionState, name);
                }
            });
        }
    }
}
