package com.amazon.avod.client.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.amazon.avod.R;
import com.amazon.avod.StartApp;
import com.amazon.avod.identity.AVODMAPBroadcastReceiver;
import com.amazon.avod.identity.Identity;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The start flow when the account's marketplace is unknown: the home screen loads nothing. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class HomeScreenUnknownMarketplaceTest {
    @Test
    public void anUnknownMarketplaceShowsNoCarousels() throws Exception {
        final Application app = StartApp.startApp();
        Identity.getInstance().waitOnInitialized();
        // The account's marketplace becomes blank, and the sign-in service tells the app.
        CustomerAttributeStore.getInstance(app).setAttribute(new MAPAccountManager(app).getAccount(), "PFM", "", null);
        StartApp.start(new Intent("com.amazon.dcp.sso.broadcast.CORPFMHasChanged")
                .setClassName(app, AVODMAPBroadcastReceiver.class.getName()));

        final String screen = StartApp.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        assertTrue(screen, StartApp.sActivity instanceof HomeScreenActivity && !StartApp.sActivity.isFinishing());
        assertTrue(screen, StartApp.sActivity.findViewById(R.id.BrowseHomeView) == null && screen.contains("ProgressBar"));
    }
}
