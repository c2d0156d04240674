/*
 * Converts library data into YVLCoverArtTitleModel items, either one at a time from a LibraryItem
 * or for every remaining row of a cursor over the asin_primary columns. It also supplies two
 * comparators that sort those models. The LibraryItem path folds an episode into its season, using
 * the season asin and SEASON type. The cursor path keeps each row's own asin and content type, and
 * only prefixes an episode's description with its season title.
 */
package com.amazon.avod.download;

import android.database.Cursor;

import com.amazon.avod.core.PaginatedListContainer;
import com.amazon.avod.core.YVLCoverArtTitleModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.util.CursorUtils;
import com.amazon.avod.util.compare.NullSafeComparator;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;

import java.util.Comparator;

public class LibraryItemUtils {

    /**
     * Sorts newest first, because the arguments are swapped to compare rhs before lhs. For
     * example, with lhs at 100 and rhs at 200, compare(200, 100) is positive, so the item ordered
     * at 200 comes earlier.
     */
    public static final Comparator<YVLCoverArtTitleModel> ORDER_DATE_COMPARATOR =
            new NullSafeComparator<YVLCoverArtTitleModel>() {

                @Override
                protected int compareNonNull(final YVLCoverArtTitleModel lhs,
                        final YVLCoverArtTitleModel rhs) {
                    return ComparisonChain.start()
                            .compare(getOrderDate(rhs), getOrderDate(lhs))
                            .result();
                }

                private long getOrderDate(final YVLCoverArtTitleModel item) {
                    return item.getOrderDate();
                }
            };

    /**
     * Sorts by title ignoring case, then by ascending season number. For example, "Show" season 2
     * and "show" season 1 tie on title, so season 1 sorts first.
     */
    public static final Comparator<YVLCoverArtTitleModel> TITLE_COMPARATOR =
            new NullSafeComparator<YVLCoverArtTitleModel>() {

                @Override
                protected int compareNonNull(final YVLCoverArtTitleModel lhs,
                        final YVLCoverArtTitleModel rhs) {
                    return ComparisonChain.start()
                            .compare(getTitle(lhs), getTitle(rhs), String.CASE_INSENSITIVE_ORDER)
                            .compare(getSeasonNumber(lhs), getSeasonNumber(rhs))
                            .result();
                }

                private String getTitle(final YVLCoverArtTitleModel item) {
                    return item.getTitle();
                }

                private Integer getSeasonNumber(final YVLCoverArtTitleModel item) {
                    return item.getSeasonNumber();
                }
            };

    /**
     * Episodes become a SEASON entry: the season asin, the series title as the title, the season
     * title as the description, and the season number. Every other type keeps its own asin and
     * content type, and uses its title as both title and description.
     */
    public static YVLCoverArtTitleModel covertLibraryItemToCoverArtTitleModel(final LibraryItem libItem) {
        YVLCoverArtTitleModel.Builder builder = YVLCoverArtTitleModel.newBuilder();

        final ContentType contentType = libItem.getContentType();
        builder.setRawImageUrl(libItem.getImageUrl())
                .setOrderDate(libItem.getOrderDate())
                .setIsAdultContent(libItem.isAdultContent())
                .setIsPrimeDownload(libItem.isPrimeDownload())
                .setPrimeOfferAsin(libItem.getPrimeOfferAsin())
                .setPrimeOfferEnd(libItem.getPrimeOfferEnd())
                .setShowHdEmblem(libItem.showHdEmblem())
                .setShowPrimeEmblem(libItem.showPrimeEmblem());

        if (ContentType.isEpisode(contentType)) {
            // Episodes are shown as their season
            builder
                    .setAsin(libItem.getSeasonAsin())
                    .setContentType(ContentType.SEASON)
                    .setTitle(libItem.getSeriesTitle())
                    .setDescription(libItem.getSeasonTitle())
                    .setSeasonNumber(libItem.getSeasonNumber());
        } else {
            // No season number is set on this branch, so it keeps whatever default the builder
            // has.
            builder
                    .setAsin(libItem.getAsin())
                    .setContentType(contentType)
                    .setTitle(libItem.getTitle())
                    .setDescription(libItem.getTitle());
        }

        return builder.build();
    }

    /**
     * A null cursor gives null, not an empty container. Rows are read with moveToNext starting
     * from the cursor's current position, so a fresh cursor yields every row. The cursor is left
     * open for the caller to close.
     */
    public static PaginatedListContainer<YVLCoverArtTitleModel> convertCursorToYVLCoverArtTitleModels(final Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        ImmutableList.Builder<YVLCoverArtTitleModel> list = ImmutableList.builder();

        while (cursor.moveToNext()) {
            final String asin = CursorUtils.getStringFromCursor(cursor, "asin");
            final String title = CursorUtils.getStringFromCursor(cursor, "title");
            // Content type is parsed from the enum name that LibraryItem.deepSave writes.
            final ContentType contentType = ContentType.lookup(CursorUtils.getStringFromCursor(cursor, "contenttype"));
            final String description;
            if (ContentType.isEpisode(contentType)) {
                // An episode's description is the season title, a period and a space, then the
                // title. For example, "Season 2" and "Pilot" give "Season 2. Pilot", which differs
                // from the space-only join in LibraryItem.getDescription.
                description = CursorUtils.getStringFromCursor(cursor, "seasontitle") + ". " + title;
            } else {
                description = title;
            }
            final String imageUrl = CursorUtils.getStringFromCursor(cursor, "image_url");
            final int seasonNumber = CursorUtils.getIntFromCursor(cursor, "season_number");
            final long orderDate = CursorUtils.getLongFromCursor(cursor, "order_date");
            final boolean isAdultContent = CursorUtils.getIntFromCursor(cursor, "is_adult_content") == 1;
            final boolean isPrimeDownload = CursorUtils.getIntFromCursor(cursor, "has_prime_ownership") == 1;
            final String primeOfferAsin = CursorUtils.getStringFromCursor(cursor, "prime_offer_asin");
            final long primeOfferEnd = CursorUtils.getLongFromCursor(cursor, "prime_offer_end");
            final boolean showHdEmblem = CursorUtils.getIntFromCursor(cursor, "has_hd_offer") == 1;
            final boolean showPrimeEmblem = CursorUtils.getIntFromCursor(cursor, "has_prime_offer") == 1;

            final YVLCoverArtTitleModel.Builder builder;
            builder = YVLCoverArtTitleModel.newBuilder();
            builder.setAsin(asin)
                    .setTitle(title)
                    .setDescription(description)
                    .setContentType(contentType)
                    .setRawImageUrl(imageUrl)
                    .setOrderDate(orderDate)
                    .setSeasonNumber(seasonNumber)
                    .setIsAdultContent(isAdultContent)
                    .setIsPrimeDownload(isPrimeDownload)
                    .setPrimeOfferAsin(primeOfferAsin)
                    .setPrimeOfferEnd(primeOfferEnd)
                    .setShowHdEmblem(showHdEmblem)
                    .setShowPrimeEmblem(showPrimeEmblem);

            list.add(builder.build());
        }

        // All converted rows are wrapped in a single container.
        return new PaginatedListContainer<YVLCoverArtTitleModel>(list.build());
    }
}
