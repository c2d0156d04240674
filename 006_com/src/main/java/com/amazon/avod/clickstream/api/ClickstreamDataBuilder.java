package com.amazon.avod.clickstream.api;

import com.amazon.avod.clickstream.DeviceOrientation;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.util.ClickstreamDataUtils;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

/**
 * A Builder class responsible for creating and validating {@link ClickstreamData} objects.
 */
public class ClickstreamDataBuilder {
    private PageInfo mPageInfo;
    private String mRefMarker;
    private HitType mHitType;
    private PageAction mPageAction;
    private DeviceOrientation mDeviceOrientation;
    /**
     * Three states: null means withSessionId was never called, absent means it was explicitly set
     * to null, present holds the id. build rejects the first so callers must decide.
     */
    private Optional<String> mSessionId;
    private String mOrderId;

    /**
     * build does not reset fields, so one builder can produce several objects, each with its own
     * startTime.
     */
    public static ClickstreamDataBuilder newBuilder() {
        return new ClickstreamDataBuilder();
    }

    private ClickstreamDataBuilder() {
    }

    /**
     * @param pageInfo The PageInfo that represents the page currently being reported.
     * @return The current builder instance.
     */
    public ClickstreamDataBuilder withPageInfo(final PageInfo pageInfo) {
        mPageInfo = pageInfo;
        return this;
    }

    /**
     * @param refMarker.  The refMarker to tag the requested page with. Example: prime_de_se_21_he_pl_eu
     * @return Current builder instance.
     */
    public ClickstreamDataBuilder withRefMarker(final String refMarker) {
        mRefMarker = refMarker;
        return this;
    }

    /**
     * @param hitType.  The {@link HitType} that should be reported for this ClickstreamData.
     * @return Current builder instance
     */
    public ClickstreamDataBuilder withHitType(final HitType hitType) {
        mHitType = hitType;
        return this;
    }

    /**
     * @param pageAction. The {@link PageAction} that should be reported for this ClickstreamData.
     * @return Current builder instance.
     */
    public ClickstreamDataBuilder withPageAction(final PageAction pageAction) {
        mPageAction = pageAction;
        return this;
    }

    /**
     * @param deviceOrientation. The {@link DeviceOrientation} that should be reported for this ClickstreamData.
     * @return Current builder instance.
     */
    public ClickstreamDataBuilder withDeviceOrientation(final DeviceOrientation deviceOrientation) {
        mDeviceOrientation = deviceOrientation;
        return this;
    }

    /**
     * @param sessionId. The session id that should be reported for this ClickstreamData. Pass {@code null}
     *                   if no session id should be reported; this method must be called before {@link #build()}.
     * @return The current builder instance.
     */
    public ClickstreamDataBuilder withSessionId(final String sessionId) {
        mSessionId = Optional.fromNullable(sessionId);
        return this;
    }

    /**
     * @param orderId The order id to tied to this clickstream event.
     * @return Current builder instance.
     */
    public ClickstreamDataBuilder withOrderId(final String orderId) {
        mOrderId = orderId;
        return this;
    }

    /**
     * @return A new ClickstreamData instance based on the contents of the updated builder attributes.
     */
    public ClickstreamData build() {
        // Each missing required field throws IllegalStateException with its name. The page action
        // and order id are optional and may stay null.
        Preconditions.checkState(mPageInfo != null, "PageInfo is required");
        Preconditions.checkState(mRefMarker != null, "RefMarker is required");
        Preconditions.checkState(mHitType != null, "HitType is required");
        Preconditions.checkState(mDeviceOrientation != null, "DeviceOrientation is required");
        Preconditions.checkState(mSessionId != null, "SessionId must be explicitly set");

        //warn about values that exceed their expected lengths
        ClickstreamDataUtils.warnLength(mPageAction, "PageAction", 30);
        // Values over these lengths are still passed to ClickstreamData unchanged; nothing is cut
        // here.
        ClickstreamDataUtils.warnLength(mRefMarker, "RefMarker", 24);

        // An explicitly absent session id becomes null in the result.
        return new ClickstreamData(
                mRefMarker,
                mPageInfo,
                mHitType,
                mPageAction,
                mDeviceOrientation,
                mOrderId,
                mSessionId.isPresent() ? mSessionId.get() : null);
    }
}
