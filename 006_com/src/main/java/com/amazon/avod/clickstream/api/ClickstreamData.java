package com.amazon.avod.clickstream.api;

import com.amazon.avod.clickstream.DeviceOrientation;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.util.ClickstreamDataUtils;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A container object for all clickstream data.
 *
 * The held data map is exposed only as an unmodifiable view.
 */
public class ClickstreamData {
    /**
     * Read-only view over the map given to the constructor, not a copy. Changes made to that map
     * afterwards still show through.
     */
    private final Map<String, String> mData;
    private final String mSessionId;

    /**
     * Package-private: code outside this package goes through ClickstreamDataBuilder or a
     * subclass's map constructor.
     */
    ClickstreamData(@Nonnull final String refMarkerTag, @Nonnull final PageInfo pageInfo,
            @Nonnull final HitType hitType, @Nullable final PageAction pageAction,
            @Nonnull final DeviceOrientation deviceOrientation, @Nullable final String orderId,
            @Nullable final String sessionId) {
        this(generateMap(refMarkerTag, pageInfo, hitType, deviceOrientation, pageAction, orderId), sessionId);
    }

    /**
     * <p> Creating a {@link ClickstreamData} object from an input map so that the designated map can be used to hold a variation of or additional
     * clickstream elements that might not be present in the default constructor {@link #ClickstreamData(String, PageInfo, HitType, PageAction,
     * DeviceOrientation, String, String)}.
     *
     * <p> It is recommended to use the {@link #generateMap} method to help generate a map to work with as a starting base where additional
     * fields can be added.
     *
     * @param map
     *              A map of elements that is pre-parsed for the endpoint.
     * @param sessionId
     *              A String session Id.
     *
     * @see     #generateMap
     */
    protected ClickstreamData(@Nonnull final Map<String, String> map, @Nullable final String sessionId) {
        // Wraps without copying; callers should not keep changing the map they passed in.
        mData = Collections.unmodifiableMap(map);
        mSessionId = sessionId;
    }

    /**
     * @return An unmodifiable Map containing all the clickstream data that this object has.
     */
    @Nonnull
    public Map<String, String> getData() {
        return mData;
    }

    /**
     * @return If present, the session id {@link String} that represents the session for this request.
     */
    @Nullable
    public String getSessionId() {
        return mSessionId;
    }

    @Override
    public String toString() {
        // Missing keys print as "null", e.g. a page with only a type shows as
        // "SEARCH/null[null=null]".
        return MoreObjects.toStringHelper(this.getClass().getSimpleName())
                .add("ref", mData.get("refMarker"))
                .add("page", String.format(
                        "%s/%s[%s=%s]",
                        mData.get("pageType"),
                        mData.get("subPageType"),
                        mData.get("pageTypeIDSource"),
                        mData.get("pageTypeID")))
                .add("hit", mData.get("hitType"))
                .add("action", mData.get("pageAction"))
                .add("addtl", mData.get("additionalRequestData"))
                .add("orderId", mData.get("orderId"))
                .add("sessionId", mSessionId)
                .toString();
    }

    /**
     * Protected method that provides a base mapping that can be passed into the ClickstreamData constructor.
     *
     * @param refMarker
     *              The refMarker to tag the requested page with. Example prime_de_se_21_he_pl_eu
     * @param pageInfo
     *              The PageInfo that represents the page currently being reported.
     * @param hitType
     *              The {@link HitType}.
     * @param deviceOrientation
     *              The {@link DeviceOrientation}.
     * @param pageAction
     *              The {@link PageAction}
     * @param orderId
     *              The orderId to track, if present.
     * @return
     *              A map containing the base clickstream data.
     */
    protected static Map<String, String> generateMap(@Nonnull final String refMarker,
                                                     @Nonnull final PageInfo pageInfo,
                                                     @Nonnull final HitType hitType,
                                                     @Nonnull final DeviceOrientation deviceOrientation,
                                                     @Nullable final PageAction pageAction,
                                                     @Nullable final String orderId)
    {
        // Fails fast with a NullPointerException for the required inputs. The page action and
        // order id stay unchecked because they may be null.
        Preconditions.checkNotNull(refMarker);
        Preconditions.checkNotNull(pageInfo);
        Preconditions.checkNotNull(hitType);
        Preconditions.checkNotNull(deviceOrientation);

        final Map<String, String> map = Maps.newHashMap();
        // Page data goes in first, and the fixed keys below are written afterwards. Reordering
        // these steps changes which value wins on a name clash.
        map.putAll(pageInfo.getReportableData());
        ClickstreamDataUtils.optAddValue(map, "refMarker", refMarker);
        ClickstreamDataUtils.optAddValue(map, "hitType", hitType);
        ClickstreamDataUtils.optAddValue(map, "pageAction", pageAction);
        // Records when the map is built, not when the data is sent.
        ClickstreamDataUtils.optAddValue(map, "startTime", String.valueOf(System.currentTimeMillis()));
        ClickstreamDataUtils.optAddValue(map, "additionalRequestData",
                formatAdditionalRequestData(deviceOrientation));
        ClickstreamDataUtils.optAddValue(map, "orderId", orderId);

        return map;
    }

    /**
     * @param orientation The {@link DeviceOrientation} that this clickstream row will contain.
     * @return The {@link DeviceOrientation} formatted so that it can be reported by clickstream.
     */
    private static String formatAdditionalRequestData(@Nonnull final DeviceOrientation orientation) {
        // The orientation is reported with an "or:" prefix followed by its reportable string.
        return "or:" +
                orientation.getReportableString();
    }
}
