package com.amazon.avod.contentrestriction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.avod.StartApp;
import com.amazon.avod.playbackclient.BasePlaybackActivity;
import com.amazon.avod.playbackclient.PlaybackSteps;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.util.Constants.URLType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The FSK 18 PIN screen asks for pinLength digits and lets only the account's PIN (checked by the service) pass; asked
 * for over the player on the title's trailer, the right PIN hands the player back its turn, which plays it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class FSKPinEntryActivityTest {
    @Test
    public void aShortOrWrongPinIsRefusedAndTheAccountPinLetsThePlayerGoOn() throws Exception {
        final Application app = StartApp.startAppOnWifi();
        StartApp.start(new Intent().setClassName("com.amazon.avod", FSKPinEntryActivity.class.getName())
                .putExtra("pinLength", 0));
        assertTrue("no PIN to ask for", StartApp.sActivity.isFinishing());

        StartApp.start(PlaybackSteps.player(app, "B00CAT0009", URLType.TYPE_PREVIEW));
        final Activity activity = StartApp.sActivity;
        assertTrue(StartApp.screen(), activity instanceof FSKPinEntryActivity);
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, ((ViewGroup) dialog.findViewById(R.id.pinFields)).getChildCount());

        for (final String pin : new String[] {"432", "1234"}) {
            enter(dialog, pin);
            final TextView invalid = (TextView) dialog.findViewById(R.id.invalidPinText);
            assertEquals(pin, View.VISIBLE, invalid.getVisibility());
            assertEquals(pin, "Incorrect PIN. Please try again.", invalid.getText().toString());
            assertFalse(pin, activity.isFinishing());
            invalid.setVisibility(View.GONE);
        }

        enter(dialog, "4321");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(StartApp.screen(), StartApp.sActivity instanceof BasePlaybackActivity);
        final BasePlaybackActivity player = (BasePlaybackActivity) StartApp.sActivity;
        PlaybackSteps.await(() -> PlaybackSteps.position(player) > 1000, "the title does not play");
    }

    private static void enter(final AlertDialog dialog, final String pin) throws Exception {
        final ViewGroup fields = (ViewGroup) dialog.findViewById(R.id.pinFields);
        for (int i = 0; i < pin.length(); i++) {
            ((TextView) fields.getChildAt(i)).setText(pin.substring(i, i + 1));
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.settle();
    }
}
