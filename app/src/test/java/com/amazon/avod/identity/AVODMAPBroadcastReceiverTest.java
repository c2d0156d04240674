package com.amazon.avod.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.identity.auth.device.api.MAPAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The sign-in service's account-removed broadcast signs the app out and clears the account's data. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class AVODMAPBroadcastReceiverTest {
    @Test
    public void anAccountRemovedBroadcastSignsTheAppOut() throws Exception {
        final Application app = StartApp.startApp();
        final Identity identity = Identity.getInstance();
        identity.waitOnInitialized();
        app.getSharedPreferences("InternalPreferences", Context.MODE_PRIVATE).edit().putString("probe", "x").commit();
        // The device's account settings sign the account out; the sign-in service tells the apps.
        final MAPAccountManager accounts = new MAPAccountManager(app);
        accounts.deregisterAccount(accounts.getAccount(), null);

        StartApp.start(new Intent("com.amazon.dcp.sso.action.account.removed")
                .setClassName(app, AVODMAPBroadcastReceiver.class.getName()));

        assertFalse(identity.getAccountManager().isRegistered());
        assertEquals(Marketplace.UNKNOWN, identity.getMarketplaceManager().getMarketplaceFromCache());
        assertTrue(app.getSharedPreferences("InternalPreferences", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
