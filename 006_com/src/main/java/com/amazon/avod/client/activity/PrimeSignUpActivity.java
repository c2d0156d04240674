/*
 * Runs the Prime sign-up flow in a web view and reports its outcome to the caller through the
 * activity result. onCreateAfterInject builds a PrimeSignupController from the layout's web view,
 * the loading spinner and the referring ASIN and ref marker extras, then launches it. The
 * controller reports back through mPrimeSignupEventListener, whose callbacks drive load-time
 * tracking, failure dialogs and finishing. When purchases are parental-controlled, a PIN check is
 * started on each resume until one succeeds.
 */
package com.amazon.avod.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.page.PageInfoBuilder;
import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.activity.clickstream.ActivityPageHitReporter;
import com.amazon.avod.client.activity.clickstream.ActivityRefMarkerTracker;
import com.amazon.avod.client.dialog.PrimeDialogBuilderFactory;
import com.amazon.avod.client.prime.PrimeSignupController;
import com.amazon.avod.client.prime.PrimeSignupController.PrimeSignupEventListener;
import com.amazon.avod.client.prime.PrimeSignupControllerFactory;
import com.amazon.avod.contentrestriction.ParentalControls;
import com.amazon.avod.contentrestriction.PinCheckFeature;
import com.amazon.avod.contentrestriction.RestrictedActionType;
import com.amazon.avod.controls.base.WebViewPage;
import com.amazon.avod.perf.ActivityExtras;
import com.amazon.avod.perf.Extra;

import javax.inject.Inject;

/**
 * Flow for signing up for Prime.
 */
public class PrimeSignUpActivity extends BaseActivity {
    private static final PageInfo PAGE_INFO = PageInfoBuilder.newBuilder(PageType.PRIME_SIGNUP).build();
    private final ActivityPageHitReporter mPageHitReporter = new ActivityPageHitReporter(PAGE_INFO);
    /**
     * A new factory per activity instance; the controller it creates is destroyed in
     * onDestroyAfterInject.
     */
    private final PrimeSignupControllerFactory mPrimeSignupControllerFactory = new PrimeSignupControllerFactory();

    @Inject ParentalControls mParentalControls;
    @Inject PrimeDialogBuilderFactory mPrimeDialogBuilderFactory;
    private PrimeSignupController mPrimeSignupController; 

    /**
     * Set only by a successful PIN check and never reset, so this instance stops asking once
     * verified.
     */
    private boolean mIsPinVerified = false;
    
    /**
     * Load time marker for the sign-up web view on this page.
     */
    private static final String LOADTIME_WEBVIEW = "WEBVIEW";

    @Override
    protected void configureRefMarkerTracker(final ActivityRefMarkerTracker refMarkerTracker) {
        refMarkerTracker.configureIncomingFallbackSuffix("pft");
        refMarkerTracker.configureOutgoingBackPressPagePrefix("pft");
    }

    @Override
    protected void onBeforeInject(final Bundle savedInstanceState) {
        super.onBeforeInject(savedInstanceState);
        registerBeforeInjectLifecycleListener(mPageHitReporter);
    }

    @Override
    public void onCreateAfterInject(final Bundle savedInstanceState) {
        super.onCreateAfterInject(savedInstanceState);
        setContentView(R.layout.activity_prime_signup);

        // Binds the WEBVIEW marker so that onStopLoading can trigger it when a page load ends.
        mActivityLoadtimeTracker.bindToCF(LOADTIME_WEBVIEW);
        final WebViewPage webViewPage = (WebViewPage) findViewById(R.id.prime_sign_up_webview);

        final Intent intent = getIntent();
        // getStringExtra returns null when an extra is absent, and both values are passed to the
        // controller unchecked.
        final String asin = intent.getStringExtra("com.amazon.avod.EXTRA_STRING_REFERRING_ASIN");
        final String refmarker = intent.getStringExtra("refMarker");

        mPrimeSignupController = mPrimeSignupControllerFactory.createPrimeSignupController(
                this,
                this,
                getLoadingSpinner(),
                webViewPage,
                mPrimeSignupEventListener,
                refmarker,
                asin);

        mPrimeSignupController.launchFlow();
    }

    @Override
    protected int getBackgroundLayoutId() {
        // The sign-up flow takes over the full screen, so no background is needed.
        return -1;
    }

    @Override
    protected void onResumeAfterInject() {
        super.onResumeAfterInject();
        mPageHitReporter.transition(getRefMarkerTracker().getRefMarkerOrThrow(), PAGE_INFO);
        // Runs on every resume, so returning from the background asks for the PIN again until a
        // check has succeeded.
        verifyPinIfNecessary();
    }

    @Override
    protected void onDestroyAfterInject() {
        super.onDestroyAfterInject();
        // The controller is destroyed after super's teardown has run.
        mPrimeSignupController.destroy();
    }

    private final PrimeSignupEventListener mPrimeSignupEventListener = new PrimeSignupEventListener() {

        @Override
        public void onStartLoading() {
            // Reset at the start of each load, so a later page is timed from its own start.
            mActivityLoadtimeTracker.reset();
        }

        @Override
        public void onStopLoading(final LoadStatus status) {
            // The marker is triggered on both success and failure. Only FAILURE sets
            // RESULT_CANCELED and shows the dialog, and the activity stays open.
            mActivityLoadtimeTracker.trigger(LOADTIME_WEBVIEW);
            if (status == LoadStatus.FAILURE) {
                setResult(Activity.RESULT_CANCELED);
                mPrimeDialogBuilderFactory.newSignUpFailureDialogBuilder(PrimeSignUpActivity.this).create().show();
            }
        }
        
        @Override
        public void onError() {
            // Gives the same cancelled result and failure dialog as a failed load, without
            // touching the load-time tracker.
            setResult(Activity.RESULT_CANCELED);
            mPrimeDialogBuilderFactory.newSignUpFailureDialogBuilder(PrimeSignUpActivity.this).create().show();
        }

        @Override
        public void onWorkflowEnd() {
            // The spinner is shown while the activity finishes with RESULT_OK, so the screen does
            // not look idle.
            getLoadingSpinner().show();
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

    // Asks for the PIN when purchases are parental-controlled and it has not been verified yet.
    private void verifyPinIfNecessary() {
        if (!mIsPinVerified && mParentalControls.isParentalControlled(RestrictedActionType.PURCHASE)) {
             // The listener is set before the PIN activity starts so its outcome arrives here. A
             // failed check finishes without calling setResult, leaving whatever result was set
             // before, or RESULT_CANCELED if none was.
             getPinCheckFeature().setPinCheckListener(new PinCheckFeature.PinCheckListener() {
                 @Override
                 public void onPinCheckSucceeded() {
                     mIsPinVerified = true;
                 }

                 @Override
                 public void onPinCheckFailed() {
                     finish();
                 }
             });

             mParentalControls.startActivity(this, RestrictedActionType.PURCHASE);
        }
    }

    @Override
    public PageInfo getPageInfo() {
        return mPageHitReporter.getPageInfo();
    }

    @Override
    protected Extra getActivityExtra() {
        return ActivityExtras.PRIME_SIGN_UP;
    }
}
