package com.amazon.avod.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.identity.auth.device.api.MAPAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Without an account the prompt asks to register; back from registering through the sign-in screen, the app restarts. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class RegistrationPromptActivityTest {
    @Test
    public void registeringFromThePromptRestartsTheApp() throws Exception {
        final Application app = StartApp.startApp();
        // The device's account settings sign the account out.
        final MAPAccountManager accounts = new MAPAccountManager(app);
        accounts.deregisterAccount(accounts.getAccount(), null);

        final String screen = StartApp.start(new Intent().setClass(app, RegistrationPromptActivity.class));
        assertTrue(screen, screen.contains("Dialog") && screen.contains("\"No account registered\""));

        // The sign-in stand-in registers the account at once; the user comes back from its sign-in screen.
        StartApp.click("Register");
        assertNotNull(accounts.getAccount());
        StartApp.leaveAndReturn();
        final Intent relaunch = StartApp.nextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(relaunch.getBooleanExtra(HomeScreenActivity.EXTRAS_RESTART, false));
    }
}
