package com.amazon.avod.client.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.avod.sdk.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The SDK's purchase call goes to the billing service, which answers unpaid: the call fails with its error code. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class ServiceClientPurchaseTest {
    @Test
    public void aPurchaseAnswersUnpaid() throws Exception {
        StartApp.startApp();

        StartApp.start(new Intent("com.amazon.avod.action.SERVICE_CLIENT")
                .setClassName("com.amazon.avod", ServiceClientBroadcastReceiver.class.getName())
                .putExtra("call", "purchase").putExtra("asin", "B00CAT0002"));

        assertNotNull("the receiver answered", StartApp.sBroadcastResult);
        assertEquals(Constants.CallResponseType.FAILURE.getResponseCode(), StartApp.sBroadcastResult.getInt("callResponseType"));
        assertEquals("CDP.Purchase.InvalidAccountSettings.NoDefaultCC", StartApp.sBroadcastResult.getString("callErrorCode"));
    }
}
