package com.amazon.avod.xray.navbar.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.amazon.avod.xray.XraySelectableType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Selecting a category whose button lies past the right edge of the navbar scrolls the button into view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NavbarCategoryScrollerTest {
    @Test
    public void aButtonPastTheRightEdgeIsScrolledIntoView() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final HorizontalScrollView navbar = new HorizontalScrollView(activity);
        final LinearLayout buttons = new LinearLayout(activity);
        for (int i = 0; i < 8; i++) {
            buttons.addView(new Button(activity), new LinearLayout.LayoutParams(100, 50));
        }
        navbar.addView(buttons);
        activity.setContentView(navbar, new FrameLayout.LayoutParams(250, 50));
        shadowOf(Looper.getMainLooper()).idle();
        final View music = buttons.getChildAt(3);

        final XrayCardNavbarViewController.NavbarCategoryScroller scroller =
                XrayCardNavbarViewController.NavbarCategoryScroller.create(navbar);
        scroller.register(XraySelectableType.MUSIC, music);
        scroller.scrollTo(XraySelectableType.MUSIC);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(250, navbar.getWidth());
        assertEquals(300, music.getLeft());
        // The whole button (300 to 400) is inside the viewport.
        assertTrue("scrolled to " + navbar.getScrollX(), navbar.getScrollX() <= 300 && 400 <= navbar.getScrollX() + 250);
    }
}
