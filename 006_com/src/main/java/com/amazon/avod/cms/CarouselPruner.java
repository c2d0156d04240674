/*
 * Removes video entries from the CMS carousel whose ids are not among the ASINs the history reader
 * returns for this user. run reads the allowed set once, then passes it to server.readCarousel
 * with an inner reader that gets each carousel entry. The reader leaves entries from other
 * libraries and ids with the "ksm-" prefix alone and removes the rest that are missing from the
 * set. A failure to read history or the carousel is logged in run, while a failed removal is
 * logged per item and the remaining entries are still processed.
 */
package com.amazon.avod.cms;

import com.amazon.avod.history.UserActivityHistoryReader;
import com.amazon.avod.util.DLog;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.CarouselEntry;
import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.kindle.cms.api.ContentReader;
import com.amazon.kindle.cms.api.VideoItem;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

/**
 * CMSAction implementation that prunes video items from the Carousel
 * (i.e.: for which there is no history in the UAH database).
 */
final class CarouselPruner extends CMSAction {

    private final String mUserId;
    private final UserActivityHistoryReader mUserActivityHistoryReader;

    public CarouselPruner(final String userId, final UserActivityHistoryReader uahReader) {
        // A null or empty user id throws IllegalArgumentException, so every removal names a real
        // user.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(userId));
        mUserId = userId;
        mUserActivityHistoryReader = Preconditions.checkNotNull(uahReader);
    }

    @Override
    public void run(final CMSServer server) {
        try {
            DLog.log("starting CMS carousel pruning...");

            // The allowed set is read once before the carousel is read, so history changes made
            // during pruning are not seen.
            final ImmutableSet<String> asins = mUserActivityHistoryReader.getAsinsWithHistory(mUserId);
            pruneCarouselItemsWithoutHistory(server, asins);
        } catch (final CommunicationException e) {
            DLog.exception(e, "Unable to complete CMS carousel pruning");
        }
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    private void pruneCarouselItemsWithoutHistory(final CMSServer server, final ImmutableSet<String> allowedAsins) throws CommunicationException {
        server.readCarousel(new CarouselPrunerContentReader(server, allowedAsins));
    }

    @VisibleForTesting
    final class CarouselPrunerContentReader extends ContentReader<CarouselEntry> {
        private final CMSServer mServer;
        private final ImmutableSet<String> mAllowedAsins;

        public CarouselPrunerContentReader(final CMSServer server, final ImmutableSet<String> allowedAsins) {
            super();
            mServer = server;
            mAllowedAsins = allowedAsins;
        }

        @Override
        protected void processItem(final CarouselEntry item) {
            // don't remove content from a different library
            if (!item.getLibraryUri().equals(VideoItem.getLibraryUri())) {
                return;
            }

            // ignore items whose id starts with the KSM prefix
            final String id = item.getId();
            // The prefix check is case-sensitive; matching ids are kept whether or not they have
            // history.
            if (id.startsWith("ksm-")) {
                return;
            }

            // if item isn't allowed remove it
            if (!mAllowedAsins.contains(id)) {
                try {
                    mServer.removeFromCarousel(mUserId, item.getLibraryUri(), item.getId(), true);

                    DLog.logf("Removed item from CMS carousel: id=%s", item.getId());
                } catch (final CommunicationException e) {
                    DLog.exceptionf(e, "unable to remove item from carousel: id=%s", item.getId());
                }
            }


        }
    }

}
