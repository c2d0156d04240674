package com.amazon.avod.client.activity;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.amazon.avod.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** A detail page for a title that neither the catalogue nor the device has: the page's error, then the library. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class DetailPageUnknownAsinTest {
    @Test
    public void anUnknownTitleShowsTheErrorAndLeadsToTheLibrary() throws Exception {
        final String screen = StartApp.start(new Intent().setClassName(StartApp.startApp(), DetailPageActivity.class.getName())
                .putExtra("asin", "B00NOSUCH0"));
        assertTrue(screen, screen.contains("Dialog") && screen.contains("\"No internet connection\"")
                && !screen.contains("#TitleText"));

        final Dialog error = ShadowDialog.getLatestDialog();
        error.cancel();
        assertTrue(StartApp.settle(), StartApp.sActivity instanceof YVLGridActivity);
    }
}
