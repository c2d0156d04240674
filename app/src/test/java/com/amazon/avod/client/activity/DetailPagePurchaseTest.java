package com.amazon.avod.client.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.amazon.avod.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.catalogue.CatalogueServer;

/** A title not owned: the watchlist button changes the watchlist; the rent button starts a purchase, answered unpaid. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class DetailPagePurchaseTest {
    @Test
    public void theWatchlistAndRentButtonsReachTheirServices() throws Exception {
        String screen = StartApp.start(new Intent().setClassName(StartApp.startApp(), DetailPageActivity.class.getName())
                .putExtra("asin", "B00CAT0008"));
        assertTrue(screen, screen.contains("\"Buy HD for $14.99\"") && screen.contains("\"Rent HD for $3.99\""));

        StartApp.click("Add to Watchlist");
        screen = StartApp.settle();
        assertTrue(screen, screen.contains("\"Remove from Watchlist\"") && CatalogueServer.getWatchlist().contains("B00CAT0008"));

        StartApp.click("Rent HD for $3.99");
        StartApp.click("Rent HD");
        StartApp.settle();
        StartApp.click("OK"); // the notice that this device plays HD titles in SD
        screen = StartApp.settle();
        assertTrue(screen, screen.contains("\"Purchase failed\"") && CatalogueServer.getServiceRequests().stream()
                .anyMatch(request -> request.startsWith("library/Purchase") && request.contains("B00CAT0008")));
    }
}
