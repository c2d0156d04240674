/*
 * Tracks impression state for each carousel by section index and sends a clickstream IMPRESSION
 * event the first time each registered carousel shows up in a visible-section update.
 * registerCarousel maps a section index to a CarouselImpression whose page info is HOME with the
 * carousel id as subpage. update, called as a HomeScreenEventListener, clears every flag on RESUME
 * and then reports each visible section that is registered and not yet impressed. The visibility
 * threshold comes from clickstream config through getRequiredPercentVisible.
 */
package com.amazon.avod.homescreen;

import android.content.Context;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.SubPageType;
import com.amazon.avod.clickstream.page.UnmodifiablePageInfo;
import com.amazon.avod.clickstream.ui.ClickstreamUILogger;
import com.amazon.avod.config.ClickstreamConfig;
import com.amazon.avod.config.ClickstreamConfigSupplier;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.SortedSet;

import javax.inject.Inject;

/**
 * This class handles generating impression events for the various carousels on the home screen as
 * they appear on the screen.
 */
public class CarouselImpressionLogger implements HomeScreenEventListener {
    /**
     * Keyed by section index; registering the same index again replaces the entry with a fresh,
     * not-impressed one.
     */
    private final Map<Integer, CarouselImpression> mCarouselImpressions = Maps.newHashMap();
    private static final PageType IMPRESSION_PAGE_TYPE = PageType.HOME;
    private final ClickstreamUILogger mClickStreamUILogger;
    private final String mCarouselImpressionRefMarker;
    /**
     * Read from config once at construction; later config changes are not picked up.
     */
    private final int mRequiredVisiblePercent;

    /**
     * Subpage type whose identity is its reportable string alone, so two instances with equal
     * strings are equal and hash alike through Guava Objects.
     */
    public static final class ImpressionSubPageType implements SubPageType {
        private final String mReportableString;

        /**
         * @param reportableString String to use when reporting this subpage
         */
        public ImpressionSubPageType(final String reportableString) {
            this.mReportableString = reportableString;
        }

        @Override
        public String getReportableString() {
            return mReportableString;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(mReportableString);
        }

        @Override
        public boolean equals(final Object obj) {
            final boolean equal;
            if (this == obj) {
                equal = true;
            } else if (!(obj instanceof ImpressionSubPageType)) {
                equal = false;
            } else {
                final ImpressionSubPageType that = (ImpressionSubPageType) obj;
                equal = Objects.equal(mReportableString, that.getReportableString());
            }
            return equal;
        }
    }

    /**
     * This class holds the impression-related state for the carousel.
     */
    private static class CarouselImpression {
        /**
         * Set to true once an event has been sent, and cleared again on RESUME.
         */
        private boolean mIsImpressed = false;
        private final PageInfo mPageInfo;

        public CarouselImpression(final String name) {
            final SubPageType subPageType = new ImpressionSubPageType(name);
            // Page info is built once per registration and reused for every event this carousel
            // reports.
            this.mPageInfo = new UnmodifiablePageInfo(IMPRESSION_PAGE_TYPE, subPageType);
        }

        public boolean isImpressed() {
            return mIsImpressed;
        }

        public void setIsImpressed(final boolean impressed) {
            this.mIsImpressed = impressed;
        }

        public PageInfo getPageInfo() {
            return mPageInfo;
        }
    }

    /**
     * Constructor
     */
    @VisibleForTesting
    CarouselImpressionLogger(final String carouselImpressionRefMarker, final ClickstreamUILogger clickstreamUILogger,
            final ClickstreamConfig clickstreamConfig) {
        this.mClickStreamUILogger = clickstreamUILogger;
        this.mCarouselImpressionRefMarker = carouselImpressionRefMarker;
        this.mRequiredVisiblePercent = clickstreamConfig.getImpressionRequiredVisible();
    }

    /**
     * Constructor
     */
    @Inject
    public CarouselImpressionLogger(final Context context) {
        // Takes the ref marker from resources and the logger and config from their singletons; the
        // package-private constructor lets tests pass these in directly.
        this(context.getResources().getString(R.string.ref_homescreen_carousel_impression),
                ClickstreamUILogger.getInstance(),
                ClickstreamConfigSupplier.getInstance().get());
    }

    /**
     * Register a carousel
     *
     * @param id Id reported for the carousel
     * @param sectionId Section index of the carousel to register
     */
    public void registerCarousel(final String id, final int sectionId) {
        // A repeated sectionId overwrites the earlier carousel and resets its impressed flag.
        mCarouselImpressions.put(sectionId, new CarouselImpression(id));
    }

    /**
     * Reset all the carousels as not impressed
     */
    private void resetAllCarouselImpressions() {
        for (final CarouselImpression impression : mCarouselImpressions.values()) {
            impression.setIsImpressed(false);
        }
    }

    /**
     * Update any carousels as they become visible
     *
     * @param visibleSections the active/visible sections
     */
    private void reportCarouselImpressions(SortedSet<Integer> visibleSections) {
        // Report every visible carousel that has not been impressed yet
        for (final Integer activeSectionKey : visibleSections) {
            // Visible sections with no registered carousel give null and are skipped.
            final CarouselImpression carouselImpression = mCarouselImpressions.get(activeSectionKey);
            if (carouselImpression != null && !carouselImpression.isImpressed()) {
                mClickStreamUILogger.reportEvent(mCarouselImpressionRefMarker, carouselImpression.getPageInfo(),
                                           PageAction.IMPRESSION);
                // Marking after the report stops repeats until the next RESUME. Example: updates
                // with visible {0,1} and then {1,2} report 0 and 1 first, then only 2.
                carouselImpression.setIsImpressed(true);
            }
        }
    }

    @Override
    public void update(final SortedSet<Integer> visibleSections, final HomeScreenEventDispatcher.HomeScreenEventType eventType, final int orientation) {
        if (eventType == HomeScreenEventDispatcher.HomeScreenEventType.RESUME) {
            // Reset runs before reporting, so a resume counts the carousels on screen as fresh
            // impressions.
            resetAllCarouselImpressions();
        }
        reportCarouselImpressions(visibleSections);
    }

    @Override
    public int getRequiredPercentVisible() {
        return this.mRequiredVisiblePercent;
    }
}
