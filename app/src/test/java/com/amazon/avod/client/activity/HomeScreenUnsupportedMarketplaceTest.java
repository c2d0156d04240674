package com.amazon.avod.client.activity;

import static org.junit.Assert.assertTrue;

import com.amazon.avod.R;
import com.amazon.avod.StartApp;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The start flow for an account of a marketplace the app doesn't serve: the home screen says so. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class HomeScreenUnsupportedMarketplaceTest {
    @Test
    public void anUnsupportedMarketplaceGetsItsOwnDialog() throws Exception {
        // The account's country (its marketplace) is one the app has no service for.
        CustomerAttributeStore.getInstance(null).setAttribute(new MAPAccountManager(null).getAccount(), "PFM",
                "A2EUQ1WTGCTBG2", null);

        final String screen = StartApp.run();

        assertTrue(screen, StartApp.sActivity instanceof HomeScreenActivity);
        assertTrue(screen, screen.contains(RuntimeEnvironment.getApplication().getString(
                R.string.unsupported_marketplace_dialog_title)));
        assertTrue(screen, StartApp.sActivity.findViewById(R.id.BrowseHomeView) == null);
    }
}
