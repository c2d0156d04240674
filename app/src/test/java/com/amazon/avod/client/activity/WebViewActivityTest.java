package com.amazon.avod.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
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

/** The web view screen loads the page its data URI names, with the asked user agent; without a URI it closes. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class WebViewActivityTest {
    @Test
    public void loadsThePageOfItsDataUri() throws Exception {
        final Application app = StartApp.startApp();
        final String url = CatalogueServer.getBaseUrl() + "ping";
        StartApp.start(new Intent().setClass(app, WebViewActivity.class).setData(Uri.parse(url))
                .putExtra(WebViewActivity.EXTRA_STRING_USER_AGENT_SUFFIX, " DMS:A2STANDINDEVICE#1##"));

        final WebView page = (WebView) ((ViewGroup) StartApp.sActivity.findViewById(R.id.webview)).getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getUserAgentString(), page.getSettings().getUserAgentString().endsWith(" DMS:A2STANDINDEVICE#1##"));

        StartApp.start(new Intent().setClass(app, WebViewActivity.class));
        assertTrue(StartApp.sActivity.isFinishing());
    }
}
