/*
 * Builds the page info for an item menu. It wraps the given ID string as a PageTypeID and picks a
 * movie, season or episode detail from the content type. It then passes both to the deprecated
 * four-argument UnmodifiablePageInfo constructor, always with ASIN as the ID source.
 */
package com.amazon.avod.clickstream.page;

import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.PageTypeID;
import com.amazon.avod.clickstream.PageTypeIDSource;
import com.amazon.avod.core.constants.ContentType;

public class ItemMenuPageInfoBuilder {

    public static PageInfo createPageInfo(final String pageTypeId, final ContentType contentType) {

        final PageTypeID pageTypeID = new PageTypeID() {
            @Override
            public String getReportableString() {
                return pageTypeId;
            }
        };

        // Stays null when the content type is none of the three checked kinds.
        SubPageTypeDetail subPageTypeDetail = null;
        if (ContentType.isMovie(contentType)) {
            subPageTypeDetail = SubPageTypeDetail.MOVIE;
        } else if (ContentType.isSeason(contentType)) {
            subPageTypeDetail = SubPageTypeDetail.SEASON;
        } else if (ContentType.isEpisode(contentType)) {
            subPageTypeDetail = SubPageTypeDetail.EPISODE;
        }

        return new UnmodifiablePageInfo(PageType.ITEM_MENU, pageTypeID, PageTypeIDSource.ASIN, subPageTypeDetail);

    }

}
