package com.amazon.aiv.blast.android.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.amazon.avod.StartApp;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The blast app refuses a client package that is not signed with its own certificate: it shows its error page, starts
 * nothing and keeps no copy of the package, on a retry too.
 */
@RunWith(StartApp.Runner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(manifest = "blast", shadows = StartApp.BindingContext.class)
public class BlastAppForeignPackageTest {
    @Test
    public void aPackageSignedByAnotherKeyIsRefused() throws Exception {
        final Application app = StartApp.startApp();
        StartApp.sign("com/amazon/aiv/blast/android/main/other-signer.pem");

        final String screen = StartApp.start(new Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity.class.getName()));

        assertTrue(screen, StartApp.sActivity instanceof MainActivity);
        assertTrue(screen, screen.contains("Button #button_retry \"Retry\""));
        assertFalse(new File(app.getDir("dex", Context.MODE_PRIVATE), "ATVBlastAndroidGTVClient.apk").exists());

        // Retry fetches the package again, still refused: the error page comes back and nothing starts.
        StartApp.click("Retry");
        final String retried = StartApp.settle();
        assertTrue(retried, StartApp.sActivity instanceof MainActivity);
        assertTrue(retried, retried.contains("Button #button_retry \"Retry\""));
    }
}
