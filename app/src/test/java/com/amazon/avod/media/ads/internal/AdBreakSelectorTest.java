package com.amazon.avod.media.ads.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.AdPositionType;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Which ad break plays: the rules of ad-supported playback. */
public class AdBreakSelectorTest {
    private final AdBreakSelector mSelector = new AdBreakSelector();
    private final AdBreak mPreroll = adBreak(AdPositionType.PRE_ROLL, 0, false);
    private final AdBreak mPlayedMidroll = adBreak(AdPositionType.MID_ROLL, 60, true);
    private final AdBreak mMidroll = adBreak(AdPositionType.MID_ROLL, 120, false);
    private final AdBreak mLaterMidroll = adBreak(AdPositionType.MID_ROLL, 300, false);
    private final AdBreak mPostroll = adBreak(AdPositionType.POST_ROLL, 600, false);
    private final AdPlan mPlan = plan(mPreroll, mPlayedMidroll, mMidroll, mLaterMidroll, mPostroll);

    @Test
    public void theUnplayedPrerollPlaysFirstAndThePostrollAtTheEnd() {
        assertSame(mPreroll, mSelector.selectPrerollBreak(mPlan));
        assertSame(mPostroll, mSelector.selectPostrollBreak(mPlan));
        assertNull(mSelector.selectPrerollBreak(plan(adBreak(AdPositionType.PRE_ROLL, 0, true))));
    }

    @Test
    public void seekingForwardPlaysTheLastUnplayedMidrollPassedAndSeekingBackPlaysNone() {
        assertSame(mLaterMidroll, mSelector.selectBreakForSeek(mPlan, seconds(10), seconds(400)));
        assertSame(mMidroll, mSelector.selectBreakForSeek(mPlan, seconds(10), seconds(120)));
        assertNull(mSelector.selectBreakForSeek(mPlan, seconds(30), seconds(90)));
        assertNull(mSelector.selectBreakForSeek(mPlan, seconds(400), seconds(10)));
    }

    @Test
    public void theUpcomingBreaksAreTheUnplayedMidrollsFromThePosition() {
        assertEquals(Arrays.asList(mMidroll, mLaterMidroll), mSelector.selectUpcomingBreaks(mPlan, seconds(30)));
        assertEquals(Arrays.asList(mLaterMidroll), mSelector.selectUpcomingBreaks(mPlan, seconds(121)));
    }

    private static TimeSpan seconds(final int seconds) {
        return TimeSpan.fromSeconds(seconds);
    }

    private static AdBreak adBreak(final AdPositionType type, final int startSeconds, final boolean played) {
        return (AdBreak) Proxy.newProxyInstance(AdBreak.class.getClassLoader(), new Class<?>[] {AdBreak.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getAdPositionType":
                            return type;
                        case "getStartTime":
                            return seconds(startSeconds);
                        case "isPlayed":
                            return played;
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return startSeconds;
                        default:
                            return type + "@" + startSeconds;
                    }
                });
    }

    private static AdPlan plan(final AdBreak... breaks) {
        final List<AdBreak> list = Arrays.asList(breaks);
        return (AdPlan) Proxy.newProxyInstance(AdPlan.class.getClassLoader(), new Class<?>[] {AdPlan.class},
                (proxy, method, args) -> method.getName().equals("getBreaks") ? list : null);
    }
}
