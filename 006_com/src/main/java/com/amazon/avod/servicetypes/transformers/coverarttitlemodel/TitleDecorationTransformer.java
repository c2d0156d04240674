/*
 * Converts one TitleCard into a CoverArtTitleModel by filling a fresh builder from the card's
 * decorated title and returning what the builder builds. The decorated title and its catalog
 * fragment are required, and a TransformException is thrown if either is absent. The analytics,
 * accessibility, images, reviews and IMDb parts are optional, and each sets its fields only when
 * present. Each fragment is cast to its V1 type before its fields are read. The adult and prime
 * markers are fixed values rather than read from the card.
 */
package com.amazon.avod.servicetypes.transformers.coverarttitlemodel;

import com.amazon.atv.discovery.Analytics;
import com.amazon.atv.discovery.TitleCard;
import com.amazon.atv.title.v1.AccessibilityFragment;
import com.amazon.atv.title.v1.ImagesFragment;
import com.amazon.atv.title.v1.ImdbFragment;
import com.amazon.atv.title.v1.ReviewsFragment;
import com.amazon.atv.title.v1.TitleV1;
import com.amazon.atv.title.v1.fragment.accessibility.v1.AccessibilityFragmentV1;
import com.amazon.atv.title.v1.fragment.catalog.v1.CatalogFragmentV1;
import com.amazon.atv.title.v1.fragment.catalog.v1.TitleType;
import com.amazon.atv.title.v1.fragment.images.v1.ImagesFragmentV1;
import com.amazon.atv.title.v1.fragment.imdb.v1.ImdbFragmentV1;
import com.amazon.atv.title.v1.fragment.imdb.v1.Rating;
import com.amazon.atv.title.v1.fragment.reviews.v1.AmazonRating;
import com.amazon.atv.title.v1.fragment.reviews.v1.ReviewsFragmentV1;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.servicetypes.transformers.TransformException;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/**
 * The TitleDecorationTransformer maps TitleCard atv-model objects into CoverArtTitleModel objects.
 */
public class TitleDecorationTransformer {

    /**
     * Transform TitleCard object from atv-model to CoverArtTitleModel object.
     */
    @Nonnull
    public CoverArtTitleModel transform(@Nonnull final TitleCard titleCard) throws TransformException {
        Preconditions.checkNotNull(titleCard, "TitleCard");
        // A new builder is made on each call, so nothing is carried from one card to the next and
        // the transformer holds no state.
        final CoverArtTitleModel.Builder modelBuilder = CoverArtTitleModel.newBuilder();

        final Optional<Analytics> analyticsModel = titleCard.analytics;
        if (!titleCard.decoratedTitle.isPresent()) {
            // decoratedTitle is a required atomic field of a TitleCard.
            throw new TransformException("Required decorated title is not available in the input TitleCard");
        }

        // The decorated title is read as a TitleV1, and the catalog inside it as a
        // CatalogFragmentV1, before any field is copied.
        final TitleV1 decoratedTitle = (TitleV1) titleCard.decoratedTitle.get();
        if (!decoratedTitle.catalog.isPresent()) {
            // catalog is a required atomic field of a TitleV1.
            throw new TransformException("Required catalog is not available in the input TitleCard");
        }

        final CatalogFragmentV1 catalogModel = (CatalogFragmentV1) decoratedTitle.catalog.get();
        final Optional<AccessibilityFragment> accessibilityModel = decoratedTitle.accessibility;
        final Optional<ImagesFragment> imagesModel = decoratedTitle.images;
        final Optional<ReviewsFragment> reviewsModel = decoratedTitle.reviews;
        final Optional<ImdbFragment> imdbModel = decoratedTitle.imdb;

        // The catalog id becomes the ASIN, and the catalog title is the display title; it also
        // serves as the fallback description below.
        modelBuilder.setAsin(catalogModel.id);
        modelBuilder.setTitle(catalogModel.title);

        if (catalogModel.type == TitleType.MOVIE) {
            modelBuilder.setContentType(ContentType.MOVIE);
        } else {
            // Every non-movie title is treated as a season.
            modelBuilder.setContentType(ContentType.SEASON);
        }

        if (analyticsModel.isPresent() && analyticsModel.get().analyticsMap.isPresent()) {
            // The ref marker is the "ref" entry of the analytics map. If the map has no such key,
            // Map.get returns null and that null is passed to the builder.
            modelBuilder.setRefMarker(analyticsModel.get().analyticsMap.get().get("ref"));
        }

        // The flag stays true unless the accessibility fragment supplies a title. For example, a
        // card with no accessibility fragment, or one whose title is absent, falls through to the
        // catalog-title description.
        boolean titleDescriptionNotSet = true;
        if (accessibilityModel.isPresent()) {
            final AccessibilityFragmentV1 accessibility = (AccessibilityFragmentV1) accessibilityModel.get();
            final Optional<String> titleDescription = accessibility.title;
            if (titleDescription.isPresent()) {
                modelBuilder.setDescription(titleDescription.get());
                // This marks the description as server-provided, which tells it apart from the
                // catalog-title fallback. The flag is never set on the fallback path.
                modelBuilder.setHasServerSideDescription(true);
                titleDescriptionNotSet = false;
            }
        }
        if (titleDescriptionNotSet) {
            modelBuilder.setDescription(catalogModel.title);
            // In the case we could not find the server-side audible description, then
            // we will just use the non-vocalized description.
        }

        if (imagesModel.isPresent()) {
            ImagesFragmentV1 images = (ImagesFragmentV1) imagesModel.get();
            // The key in this image map is a cover art type, e.g. "title".
            modelBuilder.setRawImageUrl(images.imageUrls.get().get("title"));
        }

        modelBuilder.setIsAdultContent(false);

        // Amazon customer rating.
        if (reviewsModel.isPresent()) {
            ReviewsFragmentV1 reviews = (ReviewsFragmentV1) reviewsModel.get();
            AmazonRating amazonRating = reviews.rating.get();
            // Both the rating value and the count are passed on, with the count narrowed to an int
            // by the cast.
            modelBuilder.setAmazonRatings(amazonRating.value, (int) amazonRating.count);
        }

        if (imdbModel.isPresent()) {
            final ImdbFragmentV1 imdb = (ImdbFragmentV1) imdbModel.get();
            Rating imdbRating = imdb.rating.get();
            modelBuilder.setImdbRating(imdbRating.value);
        }

        // PRIME METADATA MARKERS
        modelBuilder.setIsPrimeDownload(false);
        // These prime markers are fixed here for every card, whatever the input contains.
        modelBuilder.setPrimeOfferAsin(null);
        modelBuilder.setPrimeOfferEnd(-1L);

        return modelBuilder.build();
    }
}
