package com.amazon.avod.clickstream.ui;

import android.content.Context;
import android.view.View;

import com.amazon.avod.clickstream.DeviceOrientation;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageInfoSource;
import com.amazon.avod.clickstream.api.ClickstreamData;
import com.amazon.avod.clickstream.api.ClickstreamDataBuilder;
import com.amazon.avod.clickstream.logger.ClickstreamLogger;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.util.ContextUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Clickstream data builder
 *
 * This builder is designed for UI/page specific use
 *
 * There're three different types of {@link ClickstreamDataUIBuilder}
 *     1. the {@link ClickstreamDataUIBuilder} used within {@link PageInfoSource}, which will provide the get {@link PageInfo} methods
 *     2. the {@link ClickstreamDataUIBuilder} used within UI component to track more detailed action, which will provide the getRefMarker methods
 *     3. the {@link ClickstreamDataUIBuilder} used within UI component to track pure data (usually app wise global, e.g., app launch, backgrounding, etc)
 */
public class ClickstreamDataUIBuilder {
    private final ClickstreamLogger mLogger;
    private final ClickstreamDataBuilder mBuilder;

    // package-privacy limits clients from doing `new ClickstreamDataUIBuilder`, their only option is ClickstreamUILogger.newEvent
    ClickstreamDataUIBuilder(@Nonnull final ClickstreamLogger clickstreamLogger) {
        // By default each UI builder wraps its own fresh ClickstreamDataBuilder, so events do not
        // share state.
        this(clickstreamLogger, ClickstreamDataBuilder.newBuilder());
    }

    /**
     * Lets tests supply the underlying builder in order to inspect what was set.
     */
    @VisibleForTesting
    ClickstreamDataUIBuilder(@Nonnull final ClickstreamLogger clickstreamLogger, @Nonnull final ClickstreamDataBuilder builder) {
        mLogger = Preconditions.checkNotNull(clickstreamLogger);
        mBuilder = Preconditions.checkNotNull(builder);
    }

    // Takes the page info from the PageInfoSource that the context wraps
    public ClickstreamDataUIBuilder getPageInfoFromContext(@Nonnull final Context context) {
        // The context may be a wrapper; the lookup unwraps it to find the PageInfoSource.
        final PageInfoSource source = ContextUtils.getUnwrappedContext(context, PageInfoSource.class);
        // Throws IllegalArgumentException when no PageInfoSource is found, rather than reporting
        // an event without page info.
        Preconditions.checkArgument(source != null, "Could not extract PageInfoSource from context");

        return getPageInfoFromSource(source);
    }

    public ClickstreamDataUIBuilder getPageInfoFromSource(@Nonnull final PageInfoSource pageInfoSource) {
        return withPageInfo(pageInfoSource.getPageInfo());
    }

    public ClickstreamDataUIBuilder getRefMarkerFromView(@Nonnull final View view) {
        // A null view fails here with NullPointerException before the refmarker lookup.
        final String refMarker = RefMarkerUtils.getRefMarker(Preconditions.checkNotNull(view));
        return withRefMarker(refMarker);
    }

    public ClickstreamDataUIBuilder withPageInfo(final PageInfo pageInfo) {
        // Every setter delegates to the wrapped builder and returns this, so calls can be chained
        // in any order before report.
        mBuilder.withPageInfo(pageInfo);
        return this;
    }

    public ClickstreamDataUIBuilder withRefMarker(final String refMarker) {
        mBuilder.withRefMarker(refMarker);
        return this;
    }

    public ClickstreamDataUIBuilder withHitType(final HitType hitType) {
        mBuilder.withHitType(hitType);
        return this;
    }

    public ClickstreamDataUIBuilder withPageAction(final PageAction pageAction) {
        mBuilder.withPageAction(pageAction);
        return this;
    }

    public ClickstreamDataUIBuilder withDeviceOrientation(final DeviceOrientation deviceOrientation) {
        mBuilder.withDeviceOrientation(deviceOrientation);
        return this;
    }

    public ClickstreamDataUIBuilder withSessionId(final String sessionId) {
        mBuilder.withSessionId(sessionId);
        return this;
    }

    public ClickstreamDataUIBuilder withOrderId(final String orderId) {
        mBuilder.withOrderId(orderId);
        return this;
    }

    /**
     * Create/build a clickstream event and report it through the {@link ClickstreamLogger}.
     */
    public void report() {
        // Each call builds from the current state of the wrapped builder and passes the result to
        // the logger, so calling report twice reports twice.
        final ClickstreamData data = mBuilder.build();
        mLogger.report(data);
    }
}
