package com.amazon.aiv.blast.android.main;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.amazon.aiv.blast.InitActivity;
import com.amazon.avod.StartApp;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.catalogue.CatalogueServer;

/**
 * The blast app's launcher reads its configuration from the server config service, fetches the client package, finds
 * it signed with the app's own certificate, loads it and starts the package's InitActivity with the configuration.
 */
@RunWith(StartApp.Runner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(manifest = "blast", shadows = StartApp.BindingContext.class)
public class BlastAppStartTest {
    @Test
    public void theLauncherStartsTheClientPackageSignedWithTheAppsCertificate() throws Exception {
        final Application app = StartApp.startApp();
        StartApp.sign("com/amazon/aiv/blast/android/main/app-signing.pem");

        final String screen = StartApp.start(new Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity.class.getName()));

        assertTrue(screen, StartApp.sActivity instanceof InitActivity);
        assertTrue(screen, screen.contains("secondaryDexName: ATVBlastAndroidGTVClient.apk"));
        assertTrue(screen, screen.contains("thinClientVersion: 1\n"));
        final String request = String.valueOf(CatalogueServer.getServiceRequests());
        assertTrue(request, request.contains("usage/GetServerConfig {deviceID=STANDINDSN00000001, deviceTypeID=A1MPSLFC7L5AFK, "
                + "firmware=fmw:robolectric-app:1, format=json, geoLocation=, version=1.0}"));
        assertTrue(new File(app.getDir("dex", Context.MODE_PRIVATE), "ATVBlastAndroidGTVClient.apk").isFile());
    }
}
