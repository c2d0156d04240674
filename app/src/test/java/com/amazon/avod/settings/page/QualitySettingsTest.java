package com.amazon.avod.settings.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.avod.StartApp;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.settings.DownloadQuality;
import com.amazon.avod.settings.MobileStreamingQuality;
import com.amazon.avod.util.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.catalogue.CatalogueServer;

/** The quality and language pickers store the option picked and show it picked when opened again. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class QualitySettingsTest {
    @Test
    public void thePickedOptionIsKept() throws Exception {
        CatalogueServer.start();
        CatalogueServer.setServerConfig("audioLanguagesAvailable", "en-US,de-DE");
        final Application app = StartApp.startApp();
        ConfigManager.getInstance().waitForValidConfig();

        StartApp.start(new Intent().setClass(app, HDDownloadQualitySettings.class));
        StartApp.click("Better");
        assertTrue(StartApp.sActivity.isFinishing());
        assertEquals(DownloadQuality.BETTER, UserConfig.getInstance().getHDDownloadQuality());
        assertEquals("Better", checkedRow(new Intent().setClass(app, HDDownloadQualitySettings.class)));

        StartApp.start(new Intent().setClass(app, MobileStreamingQualitySettings.class));
        StartApp.click("Best");
        assertTrue(StartApp.screen(), StartApp.screen().contains("#selected_quality \"Approximate viewing time per data plan at Best quality\""));
        assertEquals(MobileStreamingQuality.BEST, UserConfig.getInstance().getMobileStreamingQuality());
        assertEquals("Best", checkedRow(new Intent().setClass(app, MobileStreamingQualitySettings.class)));

        StartApp.start(new Intent().setClass(app, AudioDownloadSettings.class));
        StartApp.click("German (Germany)");
        assertEquals("de-DE", UserConfig.getInstance().getAudioLanguageToDownload());
        assertEquals("German (Germany)", checkedRow(new Intent().setClass(app, AudioDownloadSettings.class)));
    }

    /** @return the title of the option that the page opened by the intent shows picked */
    private static String checkedRow(final Intent page) throws Exception {
        StartApp.start(page);
        final ListView list = ((ListActivity) StartApp.sActivity).getListView();
        final View row = list.getChildAt(list.getCheckedItemPosition() - list.getFirstVisiblePosition());
        assertTrue(row.findViewById(android.R.id.checkbox).isActivated());
        return ((TextView) row.findViewById(android.R.id.title)).getText().toString();
    }
}
