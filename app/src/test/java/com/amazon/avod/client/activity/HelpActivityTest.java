package com.amazon.avod.client.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The help screen shows the app's help. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class HelpActivityTest {
    @Test
    public void showsTheHelp() throws Exception {
        final Application app = StartApp.startApp();
        final String screen = StartApp.start(new Intent().setClass(app, HelpActivity.class));
        assertTrue(screen, screen.contains("TextView \"Help\"") && screen.contains("\"Browse movies and TV shows from the home screen"));
    }
}
