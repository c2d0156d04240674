package com.amazon.avod.client.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.avod.sdk.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.catalogue.CatalogueServer;

/** The SDK's service client broadcast changes the account's watchlist on the server and answers with the outcome. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class ServiceClientWatchlistTest {
    @Test
    public void addAndRemoveChangeTheServerWatchlistAndAnswerTheOutcome() throws Exception {
        StartApp.startApp();

        StartApp.start(call("addToWatchlist", "B00CAT0002"));
        assertEquals(Constants.CallResponseType.SUCCESS.getResponseCode(), StartApp.sBroadcastResult.getInt("callResponseType"));
        assertTrue(CatalogueServer.getWatchlist().contains("B00CAT0002"));

        StartApp.start(call("removeFromWatchlist", "B00CAT0004"));
        assertEquals(Constants.CallResponseType.SUCCESS.getResponseCode(), StartApp.sBroadcastResult.getInt("callResponseType"));
        assertFalse(CatalogueServer.getWatchlist().contains("B00CAT0004"));

        StartApp.start(call("addToWatchlist", "B00NOSUCH1"));
        assertEquals(Constants.CallResponseType.FAILURE.getResponseCode(), StartApp.sBroadcastResult.getInt("callResponseType"));
        assertEquals("CDP.Discovery.InvalidTitle", StartApp.sBroadcastResult.getString("callErrorCode"));
    }

    private static Intent call(final String call, final String asin) {
        return new Intent("com.amazon.avod.action.SERVICE_CLIENT")
                .setClassName("com.amazon.avod", ServiceClientBroadcastReceiver.class.getName())
                .putExtra("call", call).putExtra("asin", asin);
    }
}
