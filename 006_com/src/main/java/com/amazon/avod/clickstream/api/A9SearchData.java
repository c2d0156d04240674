package com.amazon.avod.clickstream.api;

import com.amazon.avod.clickstream.DeviceOrientation;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.page.PageInfoBuilder;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Wrapper class for clickstream data specific to send to A9.
 */
public class A9SearchData extends ClickstreamData {
    /**
     *
     * @param refMarkerTag The refMarker to tag with.
     * @param deviceOrientation The current device orientation.
     * @param keywords Search keywords.
     * @param searchPrefix The search prefix value we use to report to clickstream.
     * @deprecated Use {@link #A9SearchData(String, HitType, DeviceOrientation, String, String, String)}
     */
    @Deprecated
    public A9SearchData(final String refMarkerTag, final DeviceOrientation deviceOrientation,
                        final String keywords, final String searchPrefix) {
        // Always reports a page hit and passes no session id.
        this(refMarkerTag, HitType.PAGE_HIT, deviceOrientation, null, keywords, searchPrefix);
    }

    /**
     * <p>
     * This constructor uses reportable string values generated from relevant components in the
     * framework to populate the map that holds all clickstream values.
     *
     * @param refMarkerTag
     *              The refMarker to tag the requested page with. Examples:
     *              {@code prime_be_mv_p_de_ck_mb_mp_ac_%s} or {@code home_DETAIL_aaa_5}.
     * @param hitType
     *              The {@link HitType} fit to describe the current data packet.
     * @param deviceOrientation
     *              The {@link DeviceOrientation} fit to describe the current data packet.
     * @param sessionId
     *              A session id supplied by the consumer.
     * @param keywords
     *              Search keywords.
     * @param searchPrefix The search prefix value we use to report to clickstream.
     */
    public A9SearchData(@Nonnull final String refMarkerTag, @Nonnull final HitType hitType,
                        @Nonnull final DeviceOrientation deviceOrientation, @Nullable final String sessionId,
                        @Nullable final String keywords, @Nullable final String searchPrefix) {
        // The map is built by a static helper because super must be the first statement.
        super(generateMap(refMarkerTag, hitType, deviceOrientation, keywords, searchPrefix), sessionId);
    }

    /**
     *
     * @param refMarkerTag The refMarker to tag the requested page with.
     * @param hitType The {@link HitType} fit to describe the current data packet.
     * @param deviceOrientation The {@link DeviceOrientation} fit to describe the current data packet.
     * @param keywords The keywords to be reported in the data packet.
     * @param searchPrefix The search prefix value we use to report to clickstream.
     * @return A map that can be passed into the specialized constructor.
     */
    protected static Map<String, String> generateMap(@Nonnull final String refMarkerTag,
                                                     @Nonnull final HitType hitType,
                                                     @Nonnull final DeviceOrientation deviceOrientation,
                                                     @Nullable final String keywords,
                                                     @Nullable final String searchPrefix) {
        // The page is always SEARCH with no page id. The caller's own page context is not
        // reported, the action is always SEARCH and there is no order id.
        final PageInfo pageInfo = PageInfoBuilder.newBuilder(PageType.SEARCH).build();
        final Map<String, String> map = ClickstreamData.generateMap(
                refMarkerTag,
                pageInfo,
                hitType,
                deviceOrientation,
                PageAction.SEARCH,
                null);
        // These keys are written after the base map, so they replace same-named entries. HashMap
        // accepts nulls, so keywords and sprefix may be stored as null values.
        map.put("keywords", keywords);
        map.put("sprefix", searchPrefix);
        // Taken by a separate clock read from the base map's startTime, so the two may differ
        // slightly. Two searches built in the same millisecond get the same qid.
        map.put("qid", String.valueOf(System.currentTimeMillis()));

        return map;
    }
}
