package com.amazon.avod.client.activity.clickstream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.amazon.avod.StartApp;
import com.amazon.avod.clickstream.PageInfoSource;
import com.amazon.avod.client.activity.DetailPageActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

/** A page keeps the page it reported when something covers it for a moment (it pauses and resumes). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class ActivityPageHitReporterTest {
    @Test
    public void theDetailPageKeepsItsPageAfterAPauseAndResume() throws Exception {
        StartApp.start(new Intent(Intent.ACTION_MAIN).setClassName(StartApp.startApp(), DetailPageActivity.class.getName())
                .setData(Uri.parse("content://com.amazon.avod.detail/B00SEA0011")));
        assertEquals("B00SEA0011", ((PageInfoSource) StartApp.sActivity).getPageInfo().getPageTypeID());

        // A dialog or another app covers the page for a moment: Android pauses it and resumes it.
        final Map<Activity, ActivityController<? extends Activity>> controllers =
                ReflectionHelpers.getStaticField(StartApp.class, "CONTROLLERS");
        controllers.get(StartApp.sActivity).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("B00SEA0011", ((PageInfoSource) StartApp.sActivity).getPageInfo().getPageTypeID());
    }
}
