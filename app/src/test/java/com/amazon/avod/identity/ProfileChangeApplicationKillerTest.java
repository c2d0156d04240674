package com.amazon.avod.identity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;

import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** When the device switches to another user, the app ends its process. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class ProfileChangeApplicationKillerTest {
    @Test
    public void sentToTheBackgroundUserTheAppExits() throws Exception {
        StartApp.run();
        final Application app = StartApp.sActivity.getApplication();
        // The process's end is caught here instead of ending the test JVM.
        final AtomicInteger exitStatus = new AtomicInteger(-1);
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(final Permission permission) {
            }

            @Override
            public void checkExit(final int status) {
                exitStatus.set(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            StartApp.start(new Intent("android.intent.action.USER_BACKGROUND")
                    .setClassName(app, "com.amazon.avod.identity.ProfileChangeApplicationKiller$UserBackgroundReceiver"));
        } catch (final SecurityException exited) {
            // The app's process ended here.
        } finally {
            System.setSecurityManager(null);
        }

        assertEquals(0, exitStatus.get());
    }
}
