package com.amazon.blasthtml5android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.amazon.avod.StartApp;
import com.amazon.blasthtml5android.intents.DeepLinkIntents;
import com.amazon.blasthtml5android.recommendations.Title;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.catalogue.CatalogueServer;

/**
 * A deep link (a recommended title, with a geolocation override) starts the HTML5 shell on that title: the web client
 * is loaded for the region with the title in its fragment, and shown.
 */
@RunWith(StartApp.Runner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(manifest = "blasthtml5", shadows = {StartApp.BindingContext.class, StartApp.LoadingWebView.class})
public class DeepLinkStartTest {
    @Test
    public void theDeepLinkOpensItsTitle() throws Exception {
        final Application app = StartApp.startApp();
        final Intent deepLink = new Intent().setClassName(app, MainActivity.class.getName())
                .putExtra(MainActivity.GEOLOCATION_OVERRIDE_EXTRA, "GB");
        DeepLinkIntents.setTitle(deepLink, new Title("Low Tide", "B00EPI0112", Title.Type.EPISODE, null, null) { });

        final String screen = StartApp.start(deepLink);

        assertTrue(screen, screen.contains("BlastWebView\n"));
        final ViewGroup shown = (ViewGroup) ((ViewGroup) StartApp.sActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(CatalogueServer.getBaseUrl().replace("/cdp/", "/blast/client?deviceTypeID=A1MPSLFC7L5AFK&geoLocation=GB"
                + "#episode%2FB00EPI0112"), shadowOf((BlastWebView) shown.getChildAt(2)).getLastLoadedUrl());
    }
}
