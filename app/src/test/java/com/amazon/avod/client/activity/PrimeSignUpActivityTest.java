package com.amazon.avod.client.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.amazon.avod.R;
import com.amazon.avod.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.catalogue.CatalogueServer;

/** The Prime sign-up flow shows the service's sign-up page, which for an account that can't pay says it is unavailable. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class PrimeSignUpActivityTest {
    @Test
    public void theSignUpPageSaysSignUpIsUnavailable() throws Exception {
        final Application app = StartApp.startApp();
        StartApp.start(new Intent().setClass(app, PrimeSignUpActivity.class)
                .putExtra("com.amazon.avod.EXTRA_STRING_REFERRING_ASIN", "B00CAT0003"));

        assertTrue(CatalogueServer.getServiceRequests().toString(), CatalogueServer.getServiceRequests().stream()
                .anyMatch(request -> request.startsWith("interaction/PrimeSignup")));
        final WebView page = (WebView) ((ViewGroup) StartApp.sActivity.findViewById(R.id.prime_sign_up_webview)).getChildAt(0);
        final String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Prime sign-up is not available"));
        // Nothing was bought: the flow has not ended.
        assertFalse(StartApp.sActivity.isFinishing());
    }
}
