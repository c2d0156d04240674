package com.amazon.avod.device.util;

import static org.junit.Assert.assertTrue;

import amazon.android.di.SimpleInjection;

import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.avod.client.activity.HomeScreenActivity;
import com.amazon.avod.client.activity.YVLGridActivity;
import com.amazon.avod.device.ISoftkeysBuilder;
import com.amazon.avod.device.impl.OtterSoftkeysBuilder;
import com.amazon.avod.settings.page.MainSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** On an Otter device the Library softkey opens the library and the Browse softkey the home screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class OtterSoftkeysReceiverTest {
    @Test
    public void theLibraryAndBrowseSoftkeysOpenTheirScreens() throws Exception {
        final Application app = StartApp.startApp();
        // The Otter softkeys that AVODApplication binds (TVApplication binds the plain ones); a resumed screen listens.
        SimpleInjection.bind(ISoftkeysBuilder.class).to(OtterSoftkeysBuilder.class);
        StartApp.start(new Intent(app, MainSettings.class));
        final Intent softkey = new Intent(OtterSystemUi.ACTION_APP_SOFTKEY).setClassName(app, OtterSoftkeysReceiver.class.getName());

        final String library = StartApp.start(new Intent(softkey).putExtra(OtterSystemUi.EXTRA_SOFTKEY_ID, OtterSoftkeysConfig.VideoLibrary));
        assertTrue(library, StartApp.sActivity instanceof YVLGridActivity);
        // The library listens to no Otter softkeys (its builder comes from the app's module): back to a settings screen.
        StartApp.start(new Intent(app, MainSettings.class));
        final String home = StartApp.start(new Intent(softkey).putExtra(OtterSystemUi.EXTRA_SOFTKEY_ID, OtterSoftkeysConfig.Browse));
        assertTrue(home, StartApp.sActivity instanceof HomeScreenActivity);
    }
}
