package com.amazon.avod.playbackclient.resume.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.amazon.avod.core.constants.ContentType;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A bookmark is a place to resume only away from the title's start and end: a movie's first 30 s and last 4 minutes,
 * an episode's last minute, start over instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimecodeUtilsTest {
    private static final long RUNTIME = TimeUnit.MINUTES.toMillis(98);

    @Test
    public void aMovieResumesOnlyBetweenItsOpeningAndItsEnd() {
        assertNull(resume(ContentType.MOVIE, TimeUnit.SECONDS.toMillis(30)));
        assertEquals(TimeUnit.SECONDS.toMillis(31), (long) resume(ContentType.MOVIE, TimeUnit.SECONDS.toMillis(31)));
        assertNull(resume(ContentType.MOVIE, RUNTIME - TimeUnit.MINUTES.toMillis(4)));
    }

    @Test
    public void anEpisodeResumesFromItsFirstSecondsButNotItsLastMinute() {
        assertEquals(TimeUnit.SECONDS.toMillis(5), (long) resume(ContentType.EPISODE, TimeUnit.SECONDS.toMillis(5)));
        assertNull(resume(ContentType.EPISODE, RUNTIME - TimeUnit.SECONDS.toMillis(60)));
    }

    private static Long resume(final ContentType type, final long timecode) {
        final Bookmark valid = new TimecodeUtils().validBookmarkOrNull(
                Bookmark.forTimecodeAtTime(timecode, System.currentTimeMillis()), type, RUNTIME);
        return valid == null ? null : valid.getVideoTimecodeMillis();
    }
}
