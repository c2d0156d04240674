package com.amazon.avod.client.activity;

import static org.junit.Assert.assertTrue;

import com.amazon.avod.StartApp;
import com.amazon.identity.auth.device.api.MAPAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The start flow when no account is signed in: the home screen gives way to the registration prompt. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class HomeScreenSignedOutTest {
    @Test
    public void signedOutTheLauncherOpensTheRegistrationPrompt() throws Exception {
        // The device's account settings sign the account out before the app starts.
        final MAPAccountManager accounts = new MAPAccountManager(null);
        accounts.deregisterAccount(accounts.getAccount(), null);

        final String screen = StartApp.run();

        assertTrue(screen, StartApp.sActivity instanceof RegistrationPromptActivity);
        assertTrue(screen, screen.contains("Dialog"));
    }
}
