package com.amazon.avod.purchase;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.StartApp;
import com.amazon.avod.contentrestriction.FSKPinEntryActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Buying an 18-rated title from its detail page runs the purchase stages: the FSK PIN, the HD notice, then the
 * purchase, which the billing service answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class PurchaseChainTest {
    @Test
    public void buyingAsksForThePinAndTheHdNoticeAndEndsUnpaid() throws Exception {
        StartApp.startApp();
        StartApp.start(new Intent().setClassName("com.amazon.avod", "com.amazon.avod.client.activity.DetailPageActivity")
                .putExtra("asin", "B00CAT0009"));
        click("Buy HD for $9.99");
        StartApp.sActivity.findViewById(R.id.PurchaseButton).performClick();
        StartApp.settle();

        assertTrue(StartApp.screen(), StartApp.sActivity instanceof FSKPinEntryActivity);
        final AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        final ViewGroup fields = (ViewGroup) pin.findViewById(com.amazon.avod.playbackclient.R.id.pinFields);
        for (int i = 0; i < fields.getChildCount(); i++) {
            ((TextView) fields.getChildAt(i)).setText("4321".substring(i, i + 1));
        }
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final String hdNotice = StartApp.settle();
        assertTrue(hdNotice, hdNotice.contains("#alertTitle \"About HD\""));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final String answer = StartApp.settle();
        assertTrue(answer, answer.startsWith("DetailPageActivity"));
        assertTrue(answer, answer.contains("#alertTitle \"Purchase failed\""));
        assertTrue(answer, answer.contains("add a payment method"));
    }

    private static void click(final String text) throws Exception {
        final ArrayList<View> views = new ArrayList<>();
        StartApp.sActivity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        StartApp.settle();
    }
}
