package com.amazon.avod.client.views.badges;

import static org.junit.Assert.assertEquals;

import amazon.widget.BadgeableCoverView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The cover's progress bar shows the progress it is given against the maximum it is given. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayProgressBarBadgeTest {
    @Test
    public void showsProgressBeyondTheBarsEarlierMaximum() {
        final PlayProgressBarBadge badge = new PlayProgressBarBadge();
        badge.initializeView(new BadgeableCoverView(RuntimeEnvironment.getApplication()));

        badge.applyBadgeOptions(new PlayProgressBarBadgeOptions(500, 1000));

        assertEquals(500, badge.getView().getProgress());
        assertEquals(1000, badge.getView().getMax());
    }
}
