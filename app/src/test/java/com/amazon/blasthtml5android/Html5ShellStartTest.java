package com.amazon.blasthtml5android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.amazon.avod.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.catalogue.CatalogueServer;

/**
 * The HTML5 shell's launcher loads the web client from the address its build names, with the device type, and shows it
 * over Ruby's video surface once it has loaded.
 */
@RunWith(StartApp.Runner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(manifest = "blasthtml5", shadows = {StartApp.BindingContext.class, StartApp.LoadingWebView.class})
public class Html5ShellStartTest {
    @Test
    public void theLauncherShowsTheWebClient() throws Exception {
        final Application app = StartApp.startApp();

        final String screen = StartApp.start(new Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity.class.getName()));

        assertTrue(screen, screen.contains("RubySurfaceView\n") && screen.contains("BlastWebView\n"));
        final String root = CatalogueServer.getBaseUrl().replace("/cdp/", "");
        final ViewGroup shown = (ViewGroup) ((ViewGroup) StartApp.sActivity.findViewById(android.R.id.content)).getChildAt(0);
        final BlastWebView page = (BlastWebView) shown.getChildAt(2);
        assertEquals(root + "/blast/client?deviceTypeID=A1MPSLFC7L5AFK", shadowOf(page).getLastLoadedUrl());
    }
}
