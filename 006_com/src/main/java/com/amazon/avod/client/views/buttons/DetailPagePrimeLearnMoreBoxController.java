/*
 * Shows, fills or hides a Prime upsell box on a detail page, inflating it lazily from one of two
 * view stubs inside a target view. setViewsFrom must run before updateModel, because the stub
 * lookup searches the target view it stores. Each updateModel call asks the ownership model
 * whether the upsell applies and picks the secondary stub for free-to-watch titles or the primary
 * one otherwise. It then inflates and wires a new box, refreshes a box kept from an earlier call,
 * or hides it. updatePrimeWidget fills the message label and click listener from the asin, content
 * type and season list.
 */
package com.amazon.avod.client.views.buttons;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.data.DetailPageItemFetcher;
import com.amazon.avod.client.views.util.DetailPageATFViewUtils;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.titlemodel.OwnershipModel;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.prime.PrimeSignUpLauncher;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.ViewUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * This class is responsible for managing the Prime upsell button view.
 */
@NotThreadSafe
public class DetailPagePrimeLearnMoreBoxController {
    private static final Profiler.TraceLevel PRIME_WIDGET_TRACE_LEVEL = Profiler.TraceLevel.INFO;

    /**
     * Amount handed to the price formatter so the Prime messages embed the formatted price of
     * zero.
     */
    private static final int FREE = 0;

    private final MarketplaceAwarePriceFormatter mMarketplaceAwarePriceFormatter;
    private final Activity mActivity;
    private final PrimeSignUpLauncher mPrimeSignUpLauncher;

    /**
     * Stub found on the most recent updateModel call; when non-null, the next call resets it
     * before looking up a stub again.
     */
    private ViewStub mViewStub;

    /**
     * Root view searched for both stubs; set by setViewsFrom and required before updateModel runs.
     */
    private View mTargetView;
    /**
     * View produced by inflating mViewStub; it is passed together with that stub when the stub is
     * reset.
     */
    private View mInflatedView;
    /**
     * Box inside the inflated view; once set it stays non-null, which lets later calls refresh or
     * hide it even when no stub is found.
     */
    private View mContainer;

    private TextView mPrimeMessageLabel;
    private Button mPrimeUpsellButton;

    public DetailPagePrimeLearnMoreBoxController(
            final @Nonnull MarketplaceAwarePriceFormatter marketplaceAwarePriceFormatter,
            final @Nonnull Activity activity,
            final @Nonnull PrimeSignUpLauncher primeSignUpLauncher) {
        // All three collaborators are required; a null one fails here with a NullPointerException
        // carrying its label.
        mMarketplaceAwarePriceFormatter = Preconditions.checkNotNull(marketplaceAwarePriceFormatter, "MarketplaceAwarePriceFormatter");
        mActivity = Preconditions.checkNotNull(activity, "Activity");
        mPrimeSignUpLauncher = Preconditions.checkNotNull(primeSignUpLauncher, "PrimeSignUpLauncher");
    }

    public void setViewsFrom(final @Nonnull View targetView) {
        mTargetView = targetView;
    }

    public void updateModel(final @Nonnull String asin, @Nonnull final OwnershipModel ownershipModel, final @Nonnull ContentType contentType,
                            @Nullable final ImmutableList<DetailPageItemFetcher.DetailPageItem> seasonList, final boolean canWatchForFree) {
        // Everything up to endTrace is timed as one Profiler trace at INFO level.
        final TraceKey traceKey = Profiler.beginTrace(PRIME_WIDGET_TRACE_LEVEL, "DetailPagePrimeLearnMoreBoxController:updateModel");

        Preconditions.checkNotNull(asin, "asin");
        Preconditions.checkNotNull(ownershipModel, "ownershipModel");
        Preconditions.checkNotNull(contentType, "contentType");
        // Decided only from the ownership model; the content type and season list affect only the
        // message text later.
        final boolean shouldShowPrimeUpsell = DetailPageATFViewUtils.shouldShowPrimeUpsell(ownershipModel);

        // A stub found on an earlier call is handed to ViewUtils.resetViewStub together with the
        // view it produced, before this call's stub is looked up.
        if (mViewStub != null) {
            ViewUtils.resetViewStub(mInflatedView, mViewStub);
        }

        // The lookup may return null when the target layout has no stub with that id, which the
        // branches below allow for.
        if (canWatchForFree) {
            mViewStub = ViewUtils.findViewById(mTargetView, R.id.PrimeButtonSecondaryStub, ViewStub.class);
        } else {
            mViewStub = ViewUtils.findViewById(mTargetView, R.id.PrimeButtonPrimaryStub, ViewStub.class);
        }

        // Three outcomes: with a stub, inflate and wire a new box; with no stub but a box from an
        // earlier call, refresh that box; when the upsell does not apply, hide any existing box.
        // If the upsell applies but neither a stub nor a box exists, nothing is shown.
        if ((shouldShowPrimeUpsell) && (mViewStub != null)) {
            mInflatedView = (ViewGroup) ProfiledLayoutInflater.inflate(mViewStub);

            mContainer = ViewUtils.findViewById(mInflatedView, R.id.PrimeButton, View.class);
            mPrimeMessageLabel = ViewUtils.findViewById(mContainer, R.id.IncludedWithPrimeMessage, TextView.class);
            mPrimeUpsellButton = ViewUtils.findViewById(mContainer, R.id.PrimeUpsellBtn, Button.class);

            // The listener from createPrimeUpsellOnClick reads this marker back from the clicked
            // view, so it is set on the button during inflation.
            RefMarkerUtils.setRefMarker(mPrimeUpsellButton, mContainer.getResources().getString(R.string.ref_detail_info_prime));
            updatePrimeWidget(asin, contentType, seasonList);
        } else if ((shouldShowPrimeUpsell) && (mContainer != null)) {
            updatePrimeWidget(asin, contentType, seasonList);
        } else if ((!shouldShowPrimeUpsell) && (mContainer != null)) {
            mContainer.setVisibility(View.GONE);
        }

        Profiler.endTrace(traceKey);
    }

    /**
     * Needs the container, label and button from an earlier inflation. The listener is replaced on
     * each call so a click uses the latest asin. Movies get a zero-price message, seasons with a
     * non-empty list get per-season text, and any other case hides the label and marks it not to
     * be read by accessibility. The container is made visible in every case.
     */
    private void updatePrimeWidget(final String asin,
            final ContentType contentType,
            @Nullable final ImmutableList<DetailPageItemFetcher.DetailPageItem> seasonList) {

        mPrimeUpsellButton.setOnClickListener(createPrimeUpsellOnClick(asin));
        if (ContentType.isMovie(contentType)) {
            String priceText = mMarketplaceAwarePriceFormatter.formatPrice(FREE);
            final String primeButtonDescription = mContainer.getResources().getString(R.string.detail_page_prime_upsell_btn_movie, priceText);
            mPrimeMessageLabel.setText(primeButtonDescription);
            AccessibilityUtils.setDescriptionToText(mPrimeMessageLabel);
            mPrimeMessageLabel.setVisibility(View.VISIBLE);
        } else if (ContentType.isSeason(contentType) && seasonList != null && !seasonList.isEmpty()) {
            mPrimeMessageLabel.setText(generatePrimeSeasonDetails(seasonList));
            AccessibilityUtils.setDescriptionToText(mPrimeMessageLabel);
            mPrimeMessageLabel.setVisibility(View.VISIBLE);
        } else {
            AccessibilityUtils.setDescriptionToNotRead(mPrimeMessageLabel);
            mPrimeMessageLabel.setVisibility(View.GONE);
        }

        mContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Create OnClickListener for Prime upsell button.
     *
     * @param asin for the action
     */
    private View.OnClickListener createPrimeUpsellOnClick(final String asin) {
        return new View.OnClickListener() {
            @Override
            @SuppressClickstreamReason("This will always cause a navigate event")
            public void onClick(final View view) {
                // The ref marker comes from the clicked view, which updateModel tagged with the
                // detail info Prime marker.
                mPrimeSignUpLauncher.launch(mActivity, RefMarkerUtils.getRefMarker(view), asin);
            }
        };
    }

    /**
     *  This method takes the seasonList (having both non-prime and prime seasons) and picks the prime
     *  seasons only to generate a formatted string of their season numbers.
     */
    private CharSequence generatePrimeSeasonDetails(final ImmutableList<DetailPageItemFetcher.DetailPageItem> seasonList) {

        // Walks the seasons in list order, keeping one open run of prime seasons in fromSeasonNum
        // and toSeasonNum, where -1 means unset, and appends finished runs as 'a-b, ' or 'a, '.
        // Example: seasons 1, 2 and 3 prime, 4 not, 5 prime write '1-3, ' at season 4 and '5, '
        // after the loop, giving '1-3, 5' and a count of 4.
        final StringBuilder stringBuilder = new StringBuilder();
        int fromSeasonNum = -1;
        int toSeasonNum = -1;
        int actualSeasonNum = -1;
        int prevSeasonNum = -1;
        // Counts prime seasons, not runs; this count selects the plural form of the final message.
        int numPrimeSeasons = 0;
        for (final DetailPageItemFetcher.DetailPageItem dpItem : seasonList) {
            final Item item = dpItem.getItem();
            final boolean isPrime = item.getTitleOffers().hasValidPrimeSubscriptionOffer();
            actualSeasonNum = item.getSeasonNumber();

            //A prime season starts a new range
            if (isPrime && fromSeasonNum == -1) {
              fromSeasonNum = actualSeasonNum;
              numPrimeSeasons ++;
            //A prime season after a gap closes the current range and is added on its own
            } else if (isPrime && fromSeasonNum > -1 && ((actualSeasonNum - 1) != prevSeasonNum &&
                    toSeasonNum > -1)) {
              // Example: prime seasons 1, 2 and 4 leave from 1 and to 2 when season 4 arrives; 3
              // differs from prev 2, so '1-2, 4, ' is written and no run stays open.
              stringBuilder.append(fromSeasonNum).append('-').append(toSeasonNum).append(", ");
              stringBuilder.append(actualSeasonNum).append(", ");
              fromSeasonNum = toSeasonNum = -1;
              numPrimeSeasons ++;
            //A prime season after a gap follows a single prime season; both are added on their own
            } else if (isPrime && fromSeasonNum > -1 && ((actualSeasonNum - 1) != prevSeasonNum &&
                    toSeasonNum == -1)) {
              // Example: prime seasons 1 and 3 write '1, 3, ' here, since 2 differs from prev 1
              // and no end was set.
              stringBuilder.append(fromSeasonNum).append(", ");
              stringBuilder.append(actualSeasonNum).append(", ");
              fromSeasonNum = toSeasonNum = -1;
              numPrimeSeasons ++;
            //The season is the next prime season in a consecutive range
            } else if (isPrime && fromSeasonNum > -1) {
              // Reached only when this season directly follows the previous list entry, so the
              // open run extends to this number.
              toSeasonNum = actualSeasonNum;
              numPrimeSeasons ++;
            //A non-prime season ends the current range
            } else if (!isPrime && fromSeasonNum > -1 && toSeasonNum > -1) {
              stringBuilder.append(fromSeasonNum).append('-').append(toSeasonNum).append(", ");
              fromSeasonNum = toSeasonNum = -1;
            //A non-prime season follows a single prime season
            } else if (!isPrime && fromSeasonNum > -1 && toSeasonNum == -1)  {
              stringBuilder.append(fromSeasonNum).append(", ");
              fromSeasonNum = -1;
            }
            // Updated for every entry, prime or not, so adjacency is judged against the list entry
            // just before.
            prevSeasonNum = actualSeasonNum;
        }
        // Closes a run still open at the end of the list, in the same two formats used inside the
        // loop.
        if (fromSeasonNum != -1 && toSeasonNum != -1) {
          stringBuilder.append(fromSeasonNum).append('-').append(toSeasonNum).append(", ");
        } else if (fromSeasonNum != -1) {
          stringBuilder.append(fromSeasonNum).append(", ");
        }

        //Removes the trailing ", " from the end of the string
        String primeEpisodeNums = stringBuilder.toString();
        // Every append above ends in ', ', so these two characters are that separator.
        primeEpisodeNums = primeEpisodeNums.substring(0, primeEpisodeNums.length() - 2);

        //Forms the final prime season details string
        final String priceText = mMarketplaceAwarePriceFormatter.formatPrice(FREE);
        // The plural resource gets the prime season count as quantity, then the joined numbers and
        // the zero price as format arguments; the example above passes 4, '1-3, 5' and the
        // formatted zero price.
        final String primeSeasonUpsell = mContainer.getResources()
                .getQuantityString(R.plurals.detail_page_prime_upsell_btn_season, numPrimeSeasons, primeEpisodeNums, priceText );
        return primeSeasonUpsell;
    }
}
