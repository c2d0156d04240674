package com.amazon.avod.cms;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.avod.client.activity.DetailPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** A launcher search tile opens the title's detail page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class CMSDispatcherActivityTest {
    @Test
    public void aSearchTileOpensTheDetailPage() throws Exception {
        final Application app = StartApp.startApp();

        final String screen = StartApp.start(new Intent().setClassName(app, CMSDispatcherActivity.class.getName())
                .putExtra("action", CMSExecuteType.SEARCH_TILE).putExtra("itemId", "B00CAT0002"));

        assertTrue(screen, StartApp.sActivity instanceof DetailPageActivity);
        assertTrue(screen, screen.contains("#TitleText \"Harbor of Glass\""));
    }
}
