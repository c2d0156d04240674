/*
 * Declares the X-Ray performance markers and the load-time metrics built from them, and publishes
 * those metrics through LOADTIME_METRICS. Most metrics share one Conditional shape: a sequence of
 * markers, wrapped by Conditional.reset with the opening marker as the reset condition. The
 * document-load pair adds a middle XRAY_DATA_SOURCE step keyed by a PluginExtras Extra, so that
 * disk loads and network loads report under separate names. PlaybackXrayLoadMetric builds every
 * metric name as prefix-Loadtime-type. Static fields initialise in textual order, so markers are
 * declared above the metrics that read them, and the list comes last.
 */
package com.amazon.avod.perf;

import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

/**
 * Only static members are declared, so the class carries no instance state.
 */
public final class PlaybackXrayMetrics {
    // XRAY metrics.
    public static final String XRAY_CAST_DETAIL_VIEW_PEEK_CACHE_HIT = "XRAY_CAST_DETAIL_VIEW_PEEK_CACHE_HIT";

    /**
     * The hit and miss constants are plain strings, not Markers, so no metric in this class is
     * built from them.
     */
    public static final String XRAY_CAST_DETAIL_VIEW_PEEK_CACHE_MISS = "XRAY_CAST_DETAIL_VIEW_PEEK_CACHE_MISS";

    public static final String XRAY_FULL_CAST_VIEW_PEEK_CACHE_HIT = "XRAY_FULL_CAST_VIEW_PEEK_CACHE_HIT";

    public static final String XRAY_FULL_CAST_VIEW_PEEK_CACHE_MISS = "XRAY_FULL_CAST_VIEW_PEEK_CACHE_MISS";

    /**
     * The Extra values here are the same objects the two document-load metrics require on
     * XRAY_DATA_SOURCE. A source missing from this map therefore has no matching load metric.
     */
    public static final Map<PluginLoadStatus.Source, Extra> ACCEPTED_LOADING_SOURCES = ImmutableMap.of(
            PluginLoadStatus.Source.DISK, PluginExtras.FROM_DISK,
            PluginLoadStatus.Source.NETWORK, PluginExtras.FROM_NETWORK);
    /**
     * Begin, source and end form the sequence the document-load metrics match. Begin, cancel or
     * playback termination restart it, as set in xrayDocumentLoadTimeReset.
     */
    public static final Marker BEGIN_XRAY_FETCH_DATA_TASK = new Marker("XRAY_DATA_FETCH_BEGIN");
    public static final Marker XRAY_DATA_SOURCE = new Marker("XRAY_DATA_SOURCE");
    public static final Marker END_XRAY_FETCH_DATA_TASK = new Marker("XRAY_DATA_FETCH_END");
    /**
     * In this class this marker appears only as a reset trigger for the document-load metrics; it
     * closes no metric itself.
     */
    public static final Marker CANCEL_XRAY_FETCH_DATA_TASK = new Marker("XRAY_DATA_FETCH_CANCEL");

    /**
     * The scene-thumbnail metric needs all four markers in this order: scene fetch begin, scene
     * fetch end, scene display begin, scene display end. A new scene fetch begin is its reset
     * condition, and it reports as XrayDisplayScene-Loadtime-Reload.
     */
    public static final Marker BEGIN_XRAY_FETCH_SCENE_DATA_TASK = new Marker("XRAY_SCENE_DATA_FETCH_BEGIN");
    public static final Marker END_XRAY_FETCH_SCENE_DATA_TASK = new Marker("XRAY_SCENE_DATA_FETCH_END");

    /**
     * No metric in this class reads the in-scene fetch markers.
     */
    public static final Marker BEGIN_XRAY_FETCH_IN_SCENE_DATA_TASK = new Marker("XRAY_IN_SCENE_DATA_FETCH_BEGIN");
    public static final Marker END_XRAY_FETCH_IN_SCENE_DATA_TASK = new Marker("XRAY_IN_SCENE_DATA_FETCH_END");
    /**
     * Each begin/end display pair below feeds one widget metric. The reported name comes from the
     * metric's constructor arguments, not from these marker strings.
     */
    public static final Marker BEGIN_DISPLAY_XRAY_SCENE = new Marker("XRAY_BEGIN_DISPLAY_SCENE");
    public static final Marker END_DISPLAY_XRAY_SCENE = new Marker("XRAY_END_DISPLAY_SCENE");
    public static final Marker BEGIN_DISPLAY_FULL_CAST_CARD = new Marker("XRAY_BEGIN_DISPLAY_FULL_CAST");
    public static final Marker END_DISPLAY_FULL_CAST_CARD = new Marker("XRAY_END_DISPLAY_FULL_CAST");
    public static final Marker BEGIN_DISPLAY_FULL_CHARACTER_CARD = new Marker("XRAY_BEGIN_DISPLAY_FULL_CHARACTER");
    public static final Marker END_DISPLAY_FULL_CHARACTER_CARD = new Marker("XRAY_END_DISPLAY_FULL_CHARACTER");

    public static final Marker BEGIN_DISPLAY_CAST_CARD = new Marker("XRAY_BEGIN_DISPLAY_CAST");
    public static final Marker END_DISPLAY_CAST_CARD = new Marker("XRAY_END_DISPLAY_CAST");

    public static final Marker BEGIN_DISPLAY_CHARACTER_CARD = new Marker("XRAY_BEGIN_DISPLAY_CHARACTER");
    public static final Marker END_DISPLAY_CHARACTER_CARD = new Marker("XRAY_END_DISPLAY_CHARACTER");

    public static final Marker BEGIN_DISPLAY_FULL_TRIVIA_CARD = new Marker("XRAY_BEGIN_DISPLAY_FULL_TRIVIA");
    public static final Marker END_DISPLAY_FULL_TRIVIA_CARD = new Marker("XRAY_END_DISPLAY_FULL_TRIVIA");

    public static final Marker BEGIN_DISPLAY_FULL_MUSIC_CARD = new Marker("XRAY_BEGIN_DISPLAY_FULL_MUSIC");
    public static final Marker END_DISPLAY_FULL_MUSIC_CARD = new Marker("XRAY_END_DISPLAY_FULL_MUSIC");

    /**
     * The in-scene display pair has no metric here, unlike the full scene card pair that follows.
     */
    public static final Marker BEGIN_DISPLAY_IN_SCENE_CARD = new Marker("XRAY_BEGIN_DISPLAY_IN_SCENE");
    public static final Marker END_DISPLAY_IN_SCENE_CARD = new Marker("XRAY_END_DISPLAY_IN_SCENE");

    public static final Marker BEGIN_DISPLAY_FULL_SCENE_CARD = new Marker("XRAY_BEGIN_DISPLAY_FULL_SCENE");
    public static final Marker END_DISPLAY_FULL_SCENE_CARD = new Marker("XRAY_END_DISPLAY_FULL_SCENE");

    // XRAYDocument loading time metrics.
    // Support two conditional type based on loading x-ray document data from disk or network
    private static final MarkerMetric XRAY_DOCUMENT_LOAD_FROM_DISK =
            new PlaybackXrayDocumentLoadMetric(PluginExtras.SourceType.FROM_DISK.getName(), PluginExtras.FROM_DISK);
    /**
     * This differs from the disk metric only in its name and in the Extra that XRAY_DATA_SOURCE
     * must carry, so the source step decides which of the two a fetch feeds.
     */
    private static final MarkerMetric XRAY_DOCUMENT_LOAD_FROM_NETWORK =
            new PlaybackXrayDocumentLoadMetric(PluginExtras.SourceType.FROM_NETWORK.getName(), PluginExtras.FROM_NETWORK);

    // Cast members peek card metrics.
    public static final Marker BEGIN_FULL_CAST_VIEW_PEEK_ON = new Marker("XRAY_BEGIN_FULL_CAST_VIEW_PEEK_ON");
    public static final Marker BEGIN_FULL_CAST_VIEW_PEEK_OFF = new Marker("XRAY_BEGIN_XRAY_FULL_CAST_VIEW_PEEK_OFF");
    /**
     * Peek-on and peek-off share this end marker, so only the begin marker tells the two metrics
     * apart.
     */
    public static final Marker END_FULL_CAST_VIEW_PEEK_SWAP = new Marker("XRAY_END_FULL_CAST_VIEW_PEEK_SWAP");
    /**
     * Reported as XrayFullCastCard-Loadtime-PeekOn through LOAD_TIME_FORMAT; the peek-off metric
     * below becomes XrayFullCastCard-Loadtime-PeekOff.
     */
    private static final MarkerMetric XRAY_FULL_CAST_VIEW_PEEK_ON =
            new PlaybackXrayWidgetLoadMetric("XrayFullCastCard", "PeekOn",
                    BEGIN_FULL_CAST_VIEW_PEEK_ON, END_FULL_CAST_VIEW_PEEK_SWAP);
    private static final MarkerMetric XRAY_FULL_CAST_VIEW_PEEK_OFF =
            new PlaybackXrayWidgetLoadMetric("XrayFullCastCard", "PeekOff",
                    BEGIN_FULL_CAST_VIEW_PEEK_OFF, END_FULL_CAST_VIEW_PEEK_SWAP);

    // Cast/Character detail card peek card metrics
    public static final Marker BEGIN_CAST_DETAIL_VIEW_PEEK_ON = new Marker("XRAY_BEGIN_CAST_DETAIL_VIEW_PEEK_ON");
    public static final Marker BEGIN_CAST_DETAIL_VIEW_PEEK_OFF = new Marker("XRAY_BEGIN_XRAY_CAST_DETAIL_VIEW_PEEK_OFF");
    /**
     * Both cast-detail peek metrics end on this marker and differ only in their begin marker.
     */
    public static final Marker END_CAST_DETAIL_VIEW_PEEK_SWAP = new Marker("XRAY_END_CAST_DETAIL_VIEW_PEEK_SWAP");
    /**
     * Reported as XrayCastDetailsCard-Loadtime-PeekOn, with PeekOff for the next field.
     */
    private static final MarkerMetric XRAY_CAST_DETAIL_VIEW_PEEK_ON =
            new PlaybackXrayWidgetLoadMetric("XrayCastDetailsCard",
                    "PeekOn", BEGIN_CAST_DETAIL_VIEW_PEEK_ON, END_CAST_DETAIL_VIEW_PEEK_SWAP);
    private static final MarkerMetric XRAY_CAST_DETAIL_VIEW_PEEK_OFF =
            new PlaybackXrayWidgetLoadMetric("XrayCastDetailsCard",
                    "PeekOff", BEGIN_CAST_DETAIL_VIEW_PEEK_OFF, END_CAST_DETAIL_VIEW_PEEK_SWAP);

    // Scene Thumbnails loading time metrics
    private static final MarkerMetric XRAY_SCENE_THUMBNAILS_LOADTIME = new PlaybackXrayLoadMetric(
            "XrayDisplayScene", "Reload",
            Conditional.reset(
                    Conditional.sequence(
                            Conditional.is(BEGIN_XRAY_FETCH_SCENE_DATA_TASK),
                            Conditional.is(END_XRAY_FETCH_SCENE_DATA_TASK),
                            Conditional.is(BEGIN_DISPLAY_XRAY_SCENE),
                            Conditional.is(END_DISPLAY_XRAY_SCENE)),
                    Conditional.is(BEGIN_XRAY_FETCH_SCENE_DATA_TASK)));

    /**
     * Reported as XrayFullCastCard-Loadtime-Reload. Each card metric below follows the same
     * begin/end pattern with its own prefix.
     */
    private static final MarkerMetric XRAY_FULL_CAST_CARD_LOADTIME =
            new PlaybackXrayWidgetLoadMetric("XrayFullCastCard", "Reload",
                                             BEGIN_DISPLAY_FULL_CAST_CARD,
                                             END_DISPLAY_FULL_CAST_CARD);

    private static final MarkerMetric XRAY_FULL_CHARACTER_CARD_LOADTIME =
            new PlaybackXrayWidgetLoadMetric("XrayFullCharacterCard", "Reload",
                                             BEGIN_DISPLAY_FULL_CHARACTER_CARD,
                                             END_DISPLAY_FULL_CHARACTER_CARD);

    private static final MarkerMetric XRAY_CAST_MEMBER_CARD_LOADTIME =
            new PlaybackXrayWidgetLoadMetric("XrayCastMemberCard", "Reload",
                                             BEGIN_DISPLAY_CAST_CARD,
                                             END_DISPLAY_CAST_CARD);

    private static final MarkerMetric XRAY_CHARACTER_MEMBER_CARD_LOADTIME =
            new PlaybackXrayWidgetLoadMetric("XrayCharacterCard", "Reload",
                                             BEGIN_DISPLAY_CHARACTER_CARD,
                                             END_DISPLAY_CHARACTER_CARD);

    private static final MarkerMetric XRAY_FULL_TRIVIA_CARD_LOADTIME =
            new PlaybackXrayWidgetLoadMetric("XrayFullTriviaCard", "Reload",
                                             BEGIN_DISPLAY_FULL_TRIVIA_CARD,
                                             END_DISPLAY_FULL_TRIVIA_CARD);

    private static final MarkerMetric XRAY_FULL_MUSIC_CARD_LOADTIME =
            new PlaybackXrayWidgetLoadMetric("XrayFullMusicCard", "Reload",
                                             BEGIN_DISPLAY_FULL_MUSIC_CARD,
                                             END_DISPLAY_FULL_MUSIC_CARD);

    private static final MarkerMetric XRAY_FULL_SCENE_CARD_LOADTIME =
            new PlaybackXrayWidgetLoadMetric("XrayFullSceneCard", "Reload",
                                             BEGIN_DISPLAY_FULL_SCENE_CARD,
                                             END_DISPLAY_FULL_SCENE_CARD);

    /**
     * Declared after every metric field it reads. If it came earlier it would receive nulls, and
     * ImmutableList.Builder throws on a null element during class initialisation. All fourteen
     * private metrics are reachable from outside only through this list.
     */
    public static final List<MarkerMetric> LOADTIME_METRICS =
            ImmutableList.<MarkerMetric>builder()
                         .add(XRAY_DOCUMENT_LOAD_FROM_DISK)
                         .add(XRAY_DOCUMENT_LOAD_FROM_NETWORK)
                         .add(XRAY_FULL_CAST_CARD_LOADTIME)
                         .add(XRAY_SCENE_THUMBNAILS_LOADTIME)
                         .add(XRAY_CAST_MEMBER_CARD_LOADTIME)
                         .add(XRAY_FULL_CAST_VIEW_PEEK_ON)
                         .add(XRAY_FULL_CAST_VIEW_PEEK_OFF)
                         .add(XRAY_CAST_DETAIL_VIEW_PEEK_ON)
                         .add(XRAY_CAST_DETAIL_VIEW_PEEK_OFF)
                         .add(XRAY_FULL_CHARACTER_CARD_LOADTIME)
                         .add(XRAY_CHARACTER_MEMBER_CARD_LOADTIME)
                         .add(XRAY_FULL_TRIVIA_CARD_LOADTIME)
                         .add(XRAY_FULL_MUSIC_CARD_LOADTIME)
                         .add(XRAY_FULL_SCENE_CARD_LOADTIME)
                         .build();

    /**
     * Base of every metric here. It only formats the name and passes the name and the Conditional
     * to StateMachineMetric.
     */
    private static class PlaybackXrayLoadMetric extends StateMachineMetric {

        /**
         * Example: prefix XrayDocument and type FromNetwork give
         * XrayDocument-Loadtime-FromNetwork.
         */
        private static final String LOAD_TIME_FORMAT = "%s-Loadtime-%s";

        PlaybackXrayLoadMetric(final String prefix, final String type, final Conditional conditional) {
            super(String.format(LOAD_TIME_FORMAT, prefix, type), conditional);
        }
    }

    /**
     * Builds the common two-marker Conditional: the begin marker, then the end marker, with the
     * begin marker again as the reset condition.
     */
    private static class PlaybackXrayWidgetLoadMetric extends PlaybackXrayLoadMetric {

        PlaybackXrayWidgetLoadMetric(
                final String prefix,
                final String widgetName,
                final Marker beginMarker,
                final Marker endMarker) {
            // widgetName fills the type slot of the name, so the card name passed as prefix comes
            // first, as in XrayFullMusicCard-Loadtime-Reload.
            super(prefix, widgetName,
                  Conditional.reset(
                          Conditional.sequence(
                                  Conditional.is(beginMarker),
                                  Conditional.is(endMarker)
                          ),
                          Conditional.is(beginMarker)));
        }
    }

    /**
     * The matched sequence requires XRAY_DATA_SOURCE carrying a specific Extra between fetch begin
     * and fetch end.
     */
    private static class PlaybackXrayDocumentLoadMetric extends PlaybackXrayLoadMetric {
        private static final String XRAY_DOCUMENT_NAME = "XrayDocument";

        PlaybackXrayDocumentLoadMetric(final String type, final Extra sourceExtra) {
            // The type string names the metric, while sourceExtra selects the matching condition.
            // The two fields above pass the SourceType name and the Extra built from that same
            // name.
            super(XRAY_DOCUMENT_NAME, type, conditionalFromSource(sourceExtra));
        }

        /**
         * Runs from the constructor while the outer class is still initialising, so the fetch
         * markers it reads must already be assigned. They are, because they are declared above the
         * two document-load fields.
         */
        private static Conditional conditionalFromSource(final Extra sourceExtra) {
            return Conditional.reset(
                    Conditional.sequence(
                            Conditional.is(BEGIN_XRAY_FETCH_DATA_TASK),
                            Conditional.is(XRAY_DATA_SOURCE, sourceExtra),
                            Conditional.is(END_XRAY_FETCH_DATA_TASK)),
                    xrayDocumentLoadTimeReset());
        }

        /**
         * The reset is an or of three markers, so matching starts over on a new fetch begin, on a
         * cancel, or on Marker.PLAYBACKACTIVITY_TERMINATEPLAYBACK.
         */
        private static Conditional xrayDocumentLoadTimeReset() {
            return Conditional.or(Conditional.is(BEGIN_XRAY_FETCH_DATA_TASK),
                    Conditional.is(CANCEL_XRAY_FETCH_DATA_TASK),
                    Conditional.is(Marker.PLAYBACKACTIVITY_TERMINATEPLAYBACK));
        }
    }
}
