/*
 * Pairs a widget context with a content type and hands out one shared, immutable instance per
 * pair. When the class loads, buildMap creates an instance for every combination of WidgetContext
 * and ContentType values and stores them in the two-level FULL_MAP. obtain then looks the pair up
 * instead of constructing a new one. Because instances are shared, callers may compare them by
 * identity, while equals and hashCode still compare both fields by value.
 */
package com.amazon.avod.client.views.badges;

import com.amazon.avod.core.constants.ContentType;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/*
 * Definition containing all the possible BadgeWidgetContext and ContentType combinations.
 */
@Immutable
public final class BadgeWidgetContext {
    /**
     * Every constant gets its own row in FULL_MAP automatically, since buildMap iterates values(),
     * so adding a constant needs no other change here.
     */
    public enum WidgetContext {
        HOMESCREEN_CAROUSEL,
        XRAY_CAROUSEL,
        CAROUSEL,
        GRID,
        DETAIL_PAGE_COVER,
    }

    // This is set by obtain(), so its instances should be acquired from calling obtain().
    private BadgeWidgetContext(@Nonnull final WidgetContext widgetContext, @Nonnull final ContentType contentType) {
        mWidgetContext = Preconditions.checkNotNull(widgetContext, "WidgetContext");
        mContentType = Preconditions.checkNotNull(contentType, "ContentType");
    }

    private final WidgetContext mWidgetContext;
    private final ContentType mContentType;

    /**
     * Filled once during static initialization; the outer key is the widget context and the inner
     * key is the content type.
     */
    private static final ImmutableMap<WidgetContext, ImmutableMap<ContentType, BadgeWidgetContext>> FULL_MAP = buildMap();

    private static ImmutableMap<WidgetContext, ImmutableMap<ContentType, BadgeWidgetContext>> buildMap() {
        final ImmutableMap.Builder<WidgetContext, ImmutableMap<ContentType, BadgeWidgetContext>> builder = ImmutableMap.builder();

        for (final WidgetContext widgetContext : WidgetContext.values()) {
            final ImmutableMap.Builder<ContentType, BadgeWidgetContext> subBuilder = ImmutableMap.builder();
            for (final ContentType contentType : ContentType.values()) {
                // The private constructor is called only here, so every instance held by the map
                // has both fields non-null.
                subBuilder.put(contentType, new BadgeWidgetContext(widgetContext, contentType));
            }
            builder.put(widgetContext, subBuilder.build());
        }
        return builder.build();
    }

    public static BadgeWidgetContext obtain(@Nonnull final WidgetContext widgetContext, @Nonnull final ContentType contentType) {
        Preconditions.checkNotNull(widgetContext, "WidgetContext");
        Preconditions.checkNotNull(contentType, "ContentType");

        // Neither get can return null for non-null arguments, because buildMap stored an entry for
        // every enum pair.
        return FULL_MAP.get(widgetContext).get(contentType);
    }

    public WidgetContext getWidgetContext() {
        return mWidgetContext;
    }

    public ContentType getContentType() {
        return mContentType;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof BadgeWidgetContext)) {
            return false;
        } else {
            final BadgeWidgetContext otherContext = (BadgeWidgetContext) other;
            return Objects.equal(otherContext.getWidgetContext(), this.getWidgetContext()) &&
                   Objects.equal(otherContext.getContentType(), this.getContentType());
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mWidgetContext, mContentType);
    }
}
