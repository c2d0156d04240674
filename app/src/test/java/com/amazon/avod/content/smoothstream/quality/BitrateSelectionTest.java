package com.amazon.avod.content.smoothstream.quality;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import amazon.android.config.internal.ConfigEditorFactory;

import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingManifest;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingManifestParser;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.network.NetworkHistory;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.google.common.collect.Range;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules by which the video quality of the next fragment is chosen, with the default settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitrateSelectionTest {
    private static final String MANIFEST = "<SmoothStreamingMedia Duration=\"60000000\">"
            + "<StreamIndex Type=\"video\" Url=\"QualityLevels({bitrate})/Fragments(video={start time})\">"
            + "<QualityLevel Bitrate=\"300000\" FourCC=\"H264\" MaxWidth=\"320\" MaxHeight=\"180\"/>"
            + "<QualityLevel Bitrate=\"700000\" FourCC=\"H264\" MaxWidth=\"640\" MaxHeight=\"360\"/>"
            + "<QualityLevel Bitrate=\"1500000\" FourCC=\"H264\" MaxWidth=\"960\" MaxHeight=\"540\"/>"
            + "<QualityLevel Bitrate=\"3000000\" FourCC=\"H264\" MaxWidth=\"1280\" MaxHeight=\"720\"/>"
            + "<c d=\"20000000\"/><c d=\"20000000\"/><c d=\"20000000\"/></StreamIndex></SmoothStreamingMedia>";

    private SmoothStreamingManifest mManifest;
    private SmoothStreamingStreamIndex mVideo;
    private SmoothStreamingHeuristicConfig mHeuristics;

    @Before
    public void setUp() throws Exception {
        ConfigEditorFactory.getInstance().initialize(RuntimeEnvironment.getApplication());
        final byte[] manifest = MANIFEST.getBytes(StandardCharsets.UTF_8);
        mManifest = new SmoothStreamingManifestParser().parse(manifest, 0, manifest.length);
        mVideo = mManifest.getVideoStream();
        mHeuristics = SmoothStreamingHeuristicConfig.getInstance(new DeviceConfiguration(1920, 1080));
    }

    @Test
    public void eachRetryOfAFragmentStepsOneQualityDown() {
        final RetryBitrateSelectionComponent retry = new RetryBitrateSelectionComponent(mHeuristics);

        assertEquals(3000000, retry.selectQuality(state(TimeSpan.fromSeconds(10), 0), level(3)).getBitrate());
        assertEquals(1500000, retry.selectQuality(state(TimeSpan.fromSeconds(10), 1), level(3)).getBitrate());
        assertEquals(700000, retry.selectQuality(state(TimeSpan.fromSeconds(10), 2), level(3)).getBitrate());
        assertEquals(300000, retry.selectQuality(state(TimeSpan.fromSeconds(10), 9), level(3)).getBitrate());
    }

    @Test
    public void aLowBufferCapsTheQualityAtTheEmptyBufferBitrate() {
        final LowBufferBitrateSelectionComponent lowBuffer = new LowBufferBitrateSelectionComponent(mHeuristics,
                SmoothStreamingPlaybackConfig.INSTANCE, new NetworkHistoryManager() {
                    @Override
                    public NetworkHistory getCurrentNetworkHistory() {
                        return null;
                    }

                    @Override
                    public void setHistoricalAverageBandwidth(final int bandwidthBps) {
                    }
                });

        assertEquals(700000, lowBuffer.selectQuality(state(TimeSpan.fromSeconds(2), 0), level(3)).getBitrate());
        assertEquals(300000, lowBuffer.selectQuality(state(TimeSpan.fromSeconds(2), 0), level(0)).getBitrate());
        assertEquals(3000000, lowBuffer.selectQuality(state(TimeSpan.fromSeconds(8), 0), level(3)).getBitrate());
    }

    @Test
    public void theClamperKeepsQualitiesWithinTheAllowedBitratesAndResolutions() {
        final QualityLevelClamper clamper = new QualityLevelClamper(mManifest, Range.closed(500000, 2000000),
                Range.closed(0, 1920), Range.closed(0, 1080));

        assertEquals(700000, clamper.getLowestPlayableQuality().getBitrate());
        assertEquals(1500000, clamper.getHighestPlayableQuality().getBitrate());
    }

    private SmoothStreamingQualityLevel level(final int index) {
        return mVideo.getSortedQualityLevels()[index];
    }

    private StreamingBitrateSelectionState state(final TimeSpan buffered, final int tryCount) {
        return new StreamingBitrateSelectionState(mVideo, buffered, 5000000, null, 1, tryCount);
    }
}
