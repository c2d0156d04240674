package com.amazon.avod.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.amazon.avod.R;
import com.amazon.avod.StartApp;
import com.amazon.identity.auth.device.api.MAPAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Signing in with a different account refuses an empty e-mail address or password, and the account stays. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class SwitchAccountActivityTest {
    @Test
    public void anEmptyEmailOrPasswordIsRefused() throws Exception {
        final Application app = StartApp.startApp();
        final String account = new MAPAccountManager(app).getAccount();
        StartApp.start(new Intent().setClass(app, SwitchAccountActivity.class));

        for (final String email : new String[] {"", "standin@example.com"}) {
            ((EditText) StartApp.sActivity.findViewById(R.id.emailAddress)).setText(email);
            StartApp.click("Sign in");
            StartApp.click("Continue");
            final String screen = StartApp.settle();
            assertTrue(screen, screen.contains("\"Sign-in failed. Please try again.\"")
                    && screen.contains("\"We could not verify your account. Please sign in again.\""));
            StartApp.click("Close");
        }
        assertEquals(account, new MAPAccountManager(app).getAccount());
    }
}
