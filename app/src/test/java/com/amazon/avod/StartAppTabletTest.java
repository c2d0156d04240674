package com.amazon.avod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The start command on a tablet-size screen: the home screen shows the hero and the carousels there too. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class, qualifiers = "sw600dp-w1024dp-h600dp")
public class StartAppTabletTest {
    @Test
    public void theLauncherShowsTheHomeCarouselsOnATablet() throws Exception {
        StartAppTest.assertShowsTheFiveHomeSections(StartApp.run());
    }
}
