package com.amazon.avod.client.activity;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.amazon.avod.StartApp;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A switch of account that fails after the user has left its page shows no error on the page that is gone. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class SwitchAccountActivityLeaveTest {
    @Test
    public void aSwitchThatFailsAfterThePageIsGoneShowsNoError() throws Exception {
        final Application app = StartApp.startApp();
        StartApp.start(new Intent().setClass(app, SwitchAccountActivity.class));
        final Activity page = StartApp.sActivity;
        // The switch waits on the page's worker, behind a task of the test's, until the page is gone.
        final ExecutorService worker = ReflectionHelpers.getField(page, "mFeatureExecutorService");
        final CountDownLatch gone = new CountDownLatch(1);
        worker.execute(() -> {
            try {
                gone.await();
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // An empty e-mail address: the switch fails.
        StartApp.click("Sign in");
        StartApp.click("Continue");

        // The user leaves the page (Back): Android finishes, pauses, stops and destroys it.
        page.finish();
        final Map<Activity, ActivityController<? extends Activity>> controllers =
                ReflectionHelpers.getStaticField(StartApp.class, "CONTROLLERS");
        controllers.get(page).pause().stop().destroy();
        gone.countDown();
        worker.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(StartApp.screen(), dialog.isShowing());
        }
    }
}
