package com.amazon.avod.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.amazon.avod.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.catalogue.CatalogueServer;

/** A server minimum above the app's versionCode forces the upgrade dialog, which leads to the app store. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class ClientUpdateManagerTest {
    @Test
    public void anOutdatedVersionMustUpgrade() throws Exception {
        CatalogueServer.start();
        CatalogueServer.setServerConfig("minimumRequiredVersion", "2");
        final Application app = StartApp.startApp();
        ConfigManager.getInstance().waitForValidConfig();

        final String screen = StartApp.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(screen, dialog != null && dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.amazon.avod",
                shadowOf(StartApp.sActivity).getNextStartedActivity().getDataString());
        assertTrue(StartApp.sActivity.isFinishing());
    }
}
