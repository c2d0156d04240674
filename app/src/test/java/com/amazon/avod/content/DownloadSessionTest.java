package com.amazon.avod.content;

import static com.amazon.avod.media.MediaTestSupport.EVENTS;
import static com.amazon.avod.media.MediaTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaTestSupport;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.media.download.IDownloadServiceCallback;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playbackclient.utils.PlaybackUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Download content sessions of two owned episodes: B00EPI0113's stream misses a fragment,
 * B00EPI0111's manifest is not well-formed.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = MediaTestSupport.NamedWifiLock.class)
public class DownloadSessionTest {
    @Test
    public void downloadsFragmentsIntoTheStoreUntilAMissingFragmentOrABadManifestEndsTheSession() throws Exception {
        final DownloadManager downloads = MediaTestSupport.startApp().getComponent(DownloadManager.class);
        // The host's disk reports no free space unless told.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        downloads.listenToDownloadEvent(new IDownloadServiceCallback() {
            @Override
            public void onDownloadStatusChanged(final String asin, final DownloadStatus status) {
                EVENTS.add(asin + " " + status);
            }

            @Override
            public void onDownloadProgressChanged(final String asin, final float percentage, final long readyToWatch) {
                EVENTS.add(asin + " progress");
            }
        });
        downloads.queueDownload(episode("B00EPI0113"), true);
        await(() -> EVENTS.contains("B00EPI0113 ERROR"), "no error of the missing fragment");
        downloads.queueDownload(episode("B00EPI0111"), true);
        await(() -> EVENTS.contains("B00EPI0111 ERROR"), "no error of the bad manifest");
        final DownloadInfo missingFragment = downloads.getDownloadInfo("B00EPI0113");
        // Its first fragment came before the missing one: a progress event (2 s of its 45 minutes are 0 whole percent).
        assertTrue(EVENTS.toString(), EVENTS.contains("B00EPI0113 progress"));
        assertEquals(StandardErrorCode.CDN_ERROR, missingFragment.getErrorCode());
        final DownloadInfo badManifest = downloads.getDownloadInfo("B00EPI0111");
        assertEquals(StandardErrorCode.CDN_ERROR, badManifest.getErrorCode());
        assertEquals(0, badManifest.getPercentage(), 0);
    }

    private static VideoSpecification episode(final String asin) {
        return VideoSpecification.newBuilder(PlaybackUtils.createVideoSpec(asin, UrlType.CONTENT, AudioFormat.STEREO, 0))
                .setDuration(TimeSpan.fromSeconds(6))
                .build();
    }
}
