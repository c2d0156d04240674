/*
 * Fills one search result view from a view model: cover art, a title with an optional season
 * label, synopsis, cast, ratings, price labels, closed-caption and X-Ray indicators, and a spoken
 * accessibility description. updateView is the entry point and runs each updater in a fixed order;
 * updateCoverArt is also public and can be called on its own. Every collaborator comes in through
 * the constructor and is only read afterwards. The accessibility part rebuilds its text from the
 * title model rather than from what the view shows, with each helper returning an empty string
 * when its item does not apply.
 */
package com.amazon.avod.client.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.amazon.avod.R;
import com.amazon.avod.client.views.models.SearchResultViewModel;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.PriceAndFormat;
import com.amazon.avod.core.SearchResultTitleModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.constants.SubscriptionInfo;
import com.amazon.avod.device.IDeviceCapability;
import com.amazon.avod.graphics.DrawableAvailabilityListener;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.supplier.DrawableSupplier;
import com.amazon.avod.search.SearchConfig;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;
import com.amazon.avod.util.StringUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

/**
 * Controller object for updating the {@link SearchResultView}
 */
public class SearchResultController {
    private final PlaceholderImageCache mPlaceholderCache;
    private final DrawableSupplier mDrawableSupplier;
    private final DrawableAvailabilityListener mDrawableAvailabilityListener;
    private final MarketplaceAwarePriceFormatter mMarketplaceAwarePriceFormatter;
    private final IDeviceCapability mDeviceCapability;
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;
    private final SearchConfig mSearchConfig;

    /**
     * Convenience constructor that delegates to the full one, taking the search configuration from
     * the SearchConfig singleton.
     */
    public SearchResultController(final PlaceholderImageCache placeholderCache,
                                  final DrawableSupplier drawableSupplier,
                                  final DrawableAvailabilityListener drawableAvailabilityListener,
                                  final MarketplaceAwarePriceFormatter marketplaceAwarePriceFormatter,
                                  final IDeviceCapability deviceCapability,
                                  final DeviceCapabilityConfig deviceCapabilityConfig) {
        this(placeholderCache, drawableSupplier, drawableAvailabilityListener, marketplaceAwarePriceFormatter, deviceCapability,
                deviceCapabilityConfig, SearchConfig.getInstance());
    }

    /**
     * Full constructor, which lets a test pass its own SearchConfig in place of the singleton.
     */
    @VisibleForTesting
    public SearchResultController(final PlaceholderImageCache placeholderCache,
                                  final DrawableSupplier drawableSupplier,
                                  final DrawableAvailabilityListener drawableAvailabilityListener,
                                  final MarketplaceAwarePriceFormatter marketplaceAwarePriceFormatter,
                                  final IDeviceCapability deviceCapability,
                                  final DeviceCapabilityConfig deviceCapabilityConfig,
                                  final SearchConfig searchConfig) {
        mPlaceholderCache = placeholderCache;
        mDrawableSupplier = drawableSupplier;
        mDrawableAvailabilityListener = drawableAvailabilityListener;
        mMarketplaceAwarePriceFormatter = marketplaceAwarePriceFormatter;
        mDeviceCapability = deviceCapability;
        mDeviceCapabilityConfig = deviceCapabilityConfig;
        mSearchConfig = searchConfig;
    }

    /**
     * Updates the given {@link SearchResultView} with information from the supplied
     * {@link SearchResultViewModel}.
     * @param resultView {@link SearchResultView} to update
     * @param viewModel {@link SearchResultViewModel} to base updates on
     */
    public void updateView(final SearchResultView resultView, final SearchResultViewModel viewModel) {
        // The title model is read once and passed to the updaters that need only title data; cover
        // art and synopsis take the whole view model.
        SearchResultTitleModel titleModel = viewModel.getTitleModel();
        updateCoverArt(resultView, viewModel);
        updateSeasonTitle(resultView, titleModel);
        updateSynopsis(resultView, viewModel);
        resultView.setStarringCast(titleModel.getStarringCast());
        resultView.setMPAARating(titleModel.getMPAARating());
        resultView.setStarRating(titleModel.getAmazonRating(), titleModel.getAmazonRatingCount());
        updatePrice(resultView, titleModel);
        updateClosedCaptionIcon(resultView, titleModel);
        updateXrayText(resultView, titleModel);
        // Runs last and builds the description independently of the view calls above, so changing
        // a visible label does not change what is spoken.
        updateAccessibility(resultView, viewModel);
    }

    private void updateSeasonTitle(final SearchResultView resultView, final SearchResultTitleModel titleModel) {
        final int seasonNumber = titleModel.getSeasonNumber();
        final String title = titleModel.getTitle();
        final Optional<String> season;
        // Only a positive season number produces a label; zero or a negative value passes
        // Optional.absent(), and the view gets the title alone. With seasonNumber 3, the
        // season_page_season_number format string is filled with 3.
        if (seasonNumber > 0) {
            final Context context = resultView.getContext();
            final String seasonFormat = context.getString(R.string.season_page_season_number);
            final String seasonString = String.format(seasonFormat, seasonNumber);
            season = Optional.of(seasonString);
        } else {
            season = Optional.absent();
        }
        resultView.setTitle(title, season);
    }

    private void updateSynopsis(final SearchResultView resultView, final SearchResultViewModel viewModel) {
        final String synopsis = viewModel.getTitleModel().getSynopsis();
        // Requires both non-empty synopsis text and the config switch; otherwise the synopsis is
        // hidden explicitly, so the view never keeps a synopsis from an earlier call.
        if (!Strings.isNullOrEmpty(synopsis) && mSearchConfig.shouldShowSynopsis()) {
            resultView.showSynopsis(synopsis);
        } else {
            resultView.hideSynopsis();
        }
    }

    /**
     * Updates the cover art in the {@link SearchResultView}.
     * @param resultView {@link SearchResultView} to update
     * @param viewModel {@link SearchResultViewModel} to base updates on
     */
    public void updateCoverArt(final SearchResultView resultView, final SearchResultViewModel viewModel) {
        // Stays null when the view model has no URL identifier, and the supplier itself may also
        // return null; the availability listener is passed along with the request.
        Drawable drawable = null;
        if (viewModel.getUrlIdentifier() != null) {
            drawable = mDrawableSupplier.get(viewModel, mDrawableAvailabilityListener);
        }

        // Falls back to a placeholder of the view model's image size: MOVIE gets loading_movie,
        // and every other content type gets loading_tv.
        if (drawable == null) {
            final boolean isMovie = ContentType.MOVIE == viewModel.getTitleModel().getContentType();
            final int resourceId = isMovie ? R.drawable.loading_movie : R.drawable.loading_tv;
            drawable = mPlaceholderCache.getPlaceholderDrawable(resourceId, viewModel.getImageSize());
        }

        resultView.setCoverArtDrawable(drawable);

        // The Prime HD badge is applied only when the device capability config enables it;
        // otherwise the badge is left untouched.
        if (mDeviceCapabilityConfig.shouldUseEACPrimeHDBadge()) {
            resultView.applyPrimeHdBadge(viewModel.getTitleModel());
        }
    }

    private void updatePrice(final SearchResultView resultView, final SearchResultTitleModel titleModel) {
        final SubscriptionInfo.Type type = titleModel.getSubscription().getType();

        // Clears every price label first, so only the labels shown below remain visible.
        resultView.hideAllPrices();

        // Handle Price Text
        PriceAndFormat priceAndFormat = titleModel.getLowestRentalPriceAndFormat();
        // A NONE rental offer shows nothing. A positive price such as 399 shows formatted rental
        // text, a price of 0 shows the free label, and a negative price shows nothing.
        if (priceAndFormat != PriceAndFormat.NONE) {
            int price = priceAndFormat.getPrice();
            if (price > 0) {
                resultView.showRentalText(mMarketplaceAwarePriceFormatter, priceAndFormat);
            } else if (price == 0) {
                resultView.showFreeText();
            }
        }

        // Same rules as rental; if both offers cost 0, showFreeText is called twice.
        priceAndFormat = titleModel.getLowestPurchasePriceAndFormat();
        if (priceAndFormat != PriceAndFormat.NONE) {
            int price = priceAndFormat.getPrice();
            if (price > 0) {
                resultView.showPurchaseText(mMarketplaceAwarePriceFormatter, priceAndFormat);
            } else if (price == 0) {
                resultView.showFreeText();
            }
        }

        // The Prime and ad-supported labels are independent of the prices above and of each other,
        // so several labels can show at once.
        if (type.isPrime()) {
            resultView.showPrimeText(mMarketplaceAwarePriceFormatter);
        }

        if (titleModel.hasAvodOffer()) {
            resultView.showAvodBadging(titleModel.getContentType(), mMarketplaceAwarePriceFormatter);
        }
    }

    private void updateClosedCaptionIcon(final SearchResultView resultView, final SearchResultTitleModel titleModel) {
        // The icon needs both device support from the capability config and subtitles on the
        // title.
        if (mDeviceCapabilityConfig.supportsSubtitles() && titleModel.hasSubtitles()) {
            resultView.showClosedCaptionIcon();
        } else {
            resultView.hideClosedCaptionIcon();
        }
    }

    private void updateXrayText(final SearchResultView resultView, final SearchResultTitleModel titleModel) {
        // X-Ray support is read from the device capability object, not the config used for
        // subtitles.
        if (mDeviceCapability.isXRaySupported() && titleModel.hasXray()) {
            resultView.showXrayText();
        } else {
            resultView.hideXrayText();
        }
    }

    private void updateAccessibility(final SearchResultView resultView, final SearchResultViewModel viewModel) {
        final SearchResultTitleModel titleModel = viewModel.getTitleModel();
        final Resources resources = resultView.getContext().getResources();
        final String title = getTitle(titleModel, resources);
        final String starringCast = getStarringCastString(titleModel.getStarringCast(), resources);
        final String rated = getRatingText(titleModel.getMPAARating(), resources);
        final String starRating = getStarRating(titleModel, resources);
        final String features = getFeaturesText(titleModel, resultView.getContext());
        final String avod = getAvodText(titleModel, resources);
        final String prime = getPrimeText(titleModel, resources);
        final String rentFrom = getRentForPriceText(titleModel, resources);
        final String purchaseFrom = getPurchaseForPriceText(titleModel, resources);
        final String synposis = getSynopsisText(viewModel, resources);
        // The argument order sets the order in which the parts are joined; the empty strings
        // returned by the helpers below stand for parts that do not apply.
        AccessibilityUtils.setDescription(resultView, true, title, starringCast, rated, starRating, features, avod, prime, rentFrom, purchaseFrom, synposis);
    }

    private String getTitle(final SearchResultTitleModel titleModel, final Resources resources) {
        final String title;
        final ContentType type = titleModel.getContentType();
        // MOVIE uses the bare title. SEASON appends ", " and the season label, so season 2 yields
        // the title, a comma, then the format string filled with 2. Any other type yields "",
        // which leaves the title out of the description.
        switch (type) {
            case MOVIE:
                title = titleModel.getTitle();
                break;
            case SEASON:
                title = titleModel.getTitle() + ", " + String.format(resources.getString(R.string.season_page_season_number), titleModel.getSeasonNumber());
                break;
            default:
                title = "";
        }
        return title;
    }

    private String getRatingText(final String MPAARating, final Resources resources) {
        return Strings.isNullOrEmpty(MPAARating) ? "" : String.format(resources.getString(R.string.description_rated), MPAARating);
    }

    private String getStarRating(final SearchResultTitleModel titleModel, final Resources resources) {
        final String rating;
        // A rating of zero or less yields "". The rating is divided by 10 as floats, so 45 becomes
        // 4.5, which is formatted together with the review count.
        if (titleModel.getAmazonRating() > 0) {
            final float amountOutOfFive = ((float) titleModel.getAmazonRating() / (float) 10);
            rating = String.format(resources.getString(R.string.description_x_out_of_5_stars_from_y_customer_reviews), amountOutOfFive,
                    titleModel.getAmazonRatingCount());
        } else {
            rating = "";
        }
        return rating;
    }

    private String getFeaturesText(final SearchResultTitleModel titleModel, final Context context) {
        final String features;
        // Unlike the visible icons, these checks use only the title model and do not consult
        // device support.
        if (!titleModel.hasSubtitles() && !titleModel.hasXray()) {
            features = "";
        } else {
            // Builds one or two feature names (closed captions, then X-Ray); StringUtils joins
            // them using the plurals resource.
            final ImmutableList.Builder<String> featuresListBuilder = ImmutableList.builder();
            if (titleModel.hasSubtitles()) {
                featuresListBuilder.add(context.getResources().getString(R.string.description_search_closed_captions));
            }
            if (titleModel.hasXray()) {
                featuresListBuilder.add(context.getResources().getString(R.string.description_xray));
            }
            final ImmutableList<String> featuresList = featuresListBuilder.build();
            features = StringUtils.getCommaSeparatedList(context, R.plurals.description_search_features, featuresList);

        }
        return features;
    }

    private String getAvodText(final SearchResultTitleModel titleModel, final Resources resources) {
        return titleModel.hasAvodOffer() ? resources.getString(R.string.description_search_avod_price) : "";
    }

    private String getPrimeText(final SearchResultTitleModel titleModel, final Resources resources) {
        // The Prime text is filled with the marketplace formatting of a zero price.
        return titleModel.getSubscription().getType().isPrime() ? String.format(resources.getString(R.string.description_search_prime_price),
                mMarketplaceAwarePriceFormatter.formatPrice(0)) : "";
    }

    private String getRentForPriceText(final SearchResultTitleModel titleModel, final Resources resources) {
        String rentFrom = "";
        PriceAndFormat priceAndFormat = titleModel.getLowestRentalPriceAndFormat();
        // Only a positive rental price is described; a zero rental yields "", although the visible
        // view shows the free label in that case.
        if (priceAndFormat != PriceAndFormat.NONE) {
            int price = priceAndFormat.getPrice();
            if (price > 0) {
                rentFrom = String.format(resources.getString(R.string.description_search_rent_from_price),
                        mMarketplaceAwarePriceFormatter.formatPrice(priceAndFormat.getPrice()));
            }
        }
        return rentFrom;
    }

    private String getPurchaseForPriceText(final SearchResultTitleModel titleModel, final Resources resources) {
        PriceAndFormat priceAndFormat = titleModel.getLowestPurchasePriceAndFormat();
        // A positive purchase price gives "purchase from" text, 0 gives the free description, and
        // NONE or a negative price gives "".
        if (priceAndFormat != PriceAndFormat.NONE) {
            int price = priceAndFormat.getPrice();
            if (price > 0) {
                return String.format(resources.getString(R.string.description_search_purchase_from_price),
                        mMarketplaceAwarePriceFormatter.formatPrice(priceAndFormat.getPrice()));
            } else if (price == 0) {
                return resources.getString(R.string.description_search_free_price);
            }
        }
        return "";
    }

    private String getStarringCastString(final ImmutableList<String> starringCast, final Resources resources) {
        final String cast;
        // An empty cast list yields "" and skips the sublist arithmetic below, which needs at
        // least one name.
        if (starringCast.isEmpty()) {
            cast = "";
        } else {
            // Splits off the last name so the plural resource can join it separately. For [A, B,
            // C] the first part is "A, B" and the second is "C"; for a single name the first part
            // is "" and the second is that name. The list size selects the plural form.
            final int lastNameInListIndex = starringCast.size()-1;
            final String firstPartOfCast = Joiner.on(", ").join(starringCast.subList(0,  lastNameInListIndex));
            final String secondPartOfCast = starringCast.get(lastNameInListIndex);
            cast = resources.getQuantityString(R.plurals.description_starring,
                    starringCast.size(), firstPartOfCast, secondPartOfCast);
        }
        return cast;
    }

    private String getSynopsisText(final SearchResultViewModel viewModel, final Resources resources) {
        final String synopsis = viewModel.getTitleModel().getSynopsis();
        // Unlike updateSynopsis, this ignores shouldShowSynopsis, so the synopsis is still
        // described when it is hidden on screen.
        return Strings.isNullOrEmpty(synopsis) ? "" : String.format(resources.getString(R.string.description_synopsis), synopsis);
    }
}
