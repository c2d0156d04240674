/*
 * Fills in one search-result row: cover art, a title with an optional season line, star and MPAA
 * ratings, caption and X-Ray markers, cast, synopsis and up to four price labels. Child views are
 * looked up once in onFinishInflate, and the setters use those fields directly, so callers must
 * wait until inflation is finished. Each price label has its own show method, and hideAllPrices
 * resets all four to GONE. Price text is built from localized format resources and then passed
 * through colorPriceText, which tints the formatted price inside the sentence. Most setters end by
 * calling AccessibilityUtils.setDescriptionToNotRead on the view they changed.
 */
package com.amazon.avod.client.views;

import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.client.views.badges.util.BadgeableCoverViewUtils;
import com.amazon.avod.client.views.customerreviews.StarRatingView;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.PriceAndFormat;
import com.amazon.avod.core.SearchResultTitleModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.purchase.ContentOffer;
import com.amazon.avod.search.SearchConfig;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;
import com.amazon.avod.util.ViewUtils;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

public class SearchResultView extends RelativeLayout {

    /**
     * Marker inside the prime_from text that showPrimeText covers with the Prime logo image; its
     * two-character length sets where the image span ends.
     */
    private static final String PRIME_LOGO_MARKER = "##";
    
    private BadgeableCoverView mCoverArt;
    private TextView mTitle;
    private TextView mSeasonTitle;
    private StarRatingView mStarRating;
    private ATVTextBubbleView mTitleRating;
    private TextView mClosedCaptionIcon;
    private TextView mXrayText;
    private TextView mStarringCast;
    private TextView mSynopsis;
    
    private TextView mAvodText;
    private TextView mRentFromText;
    private TextView mPurchaseText;
    private TextView mPrimeLogoText;
    /**
     * Read from SearchConfig once per view instance, when the view is constructed, and applied to
     * the synopsis view in onFinishInflate.
     */
    private final int mSearchSynopsisMaxLines = SearchConfig.getInstance().getSearchSynopsisMaxLines();

    public SearchResultView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        this.mCoverArt = ViewUtils.findViewById(this, R.id.Image, BadgeableCoverView.class);
        this.mTitle = (TextView)findViewById(R.id.ItemTitleTextView);
        this.mSeasonTitle = (TextView)findViewById(R.id.SeasonTitleText);
        this.mStarRating = (StarRatingView)findViewById(R.id.StarRatingView);
        this.mTitleRating = (ATVTextBubbleView)findViewById(R.id.TitleRatingView);
        this.mClosedCaptionIcon = (TextView)findViewById(R.id.ClosedCaptionIcon);
        this.mXrayText = (TextView)findViewById(R.id.XrayText);
        this.mStarringCast = (TextView)findViewById(R.id.StarringCastView);
        this.mSynopsis = (TextView)findViewById(R.id.SynopsisTextView);
        this.mSynopsis.setMaxLines(mSearchSynopsisMaxLines);
        this.mAvodText = (TextView)findViewById(R.id.AvodLabel);
        this.mRentFromText = (TextView)findViewById(R.id.RentFromLabel);
        this.mPurchaseText = (TextView)findViewById(R.id.ItemFromLabel);
        this.mPrimeLogoText = (TextView)findViewById(R.id.PrimeLogo);
        
        super.onFinishInflate();
    }
    
    public void setCoverArtDrawable(final Drawable coverArt) {
        this.mCoverArt.setCoverDrawable(coverArt);
    }

    /**
     * Gets the CoverArt BadgeableCoverView
     */
    public BadgeableCoverView getCoverArt() {
        return mCoverArt;
    }

    /**
     * Applies the PrimeHd badge to the cover art for the given item
     */
    public void applyPrimeHdBadge(final SearchResultTitleModel item) {
        BadgeableCoverViewUtils.applyPrimeHdBadge(item, this.mCoverArt);
    }
    
    /**
     * When a season title is present, it becomes a second line of mTitle rather than going into
     * mSeasonTitle; for example, "Show" and "Season 2" produce "Show\nSeason 2".
     */
    public void setTitle(final String title, final Optional<String> seasonTitle) {
        if(seasonTitle.isPresent()) {
            String season = seasonTitle.get();
            season = String.format("%s\n%s", title, season);
            this.mTitle.setText(season);
        } else {
            this.mTitle.setText(title);
        }
        AccessibilityUtils.setDescriptionToNotRead(mTitle);
    }
    
    /**
     * Fills the separate season text view, which setTitle never writes to.
     */
    public void setSeasonTitle(final String seasonTitle) {
    	this.mSeasonTitle.setText(seasonTitle);
    	AccessibilityUtils.setDescriptionToNotRead(mSeasonTitle);
    }
    
    public void setMPAARating(final String mpaaRating) {
        this.mTitleRating.setBubbleText(mpaaRating, R.string.description_rated);
        AccessibilityUtils.setDescriptionToNotRead(mTitleRating);
    }
    
    public void setStarRating(final int rating, final int numReviews) {
        this.mStarRating.prepareRatingsView(rating, numReviews);
        AccessibilityUtils.setDescriptionToNotRead(mStarRating);
    }
      
    /**
     * Formats a zero price with the marketplace formatter, puts it into the prime_from template,
     * puts the logo over the marker if the marker is found, then colors the price. For example, a
     * result of "## from $0.00" gets the logo over characters 0 to 2 and the color over "$0.00".
     */
    public void showPrimeText(final MarketplaceAwarePriceFormatter marketplacePriceFormatter) {
        this.mPrimeLogoText.setVisibility(View.VISIBLE);
        
        final String formattedPrimeZeroPrice =  marketplacePriceFormatter.formatPrice(0);
        final String primeFromText = String.format(this.getResources().getString(R.string.prime_from), formattedPrimeZeroPrice);
        
        final int spanStart = primeFromText.indexOf(PRIME_LOGO_MARKER);

        final SpannableString ss = new SpannableString(primeFromText);
        if (spanStart != -1) {
            final Drawable plogo = this.getResources().getDrawable(R.drawable.prime_logo_search);
            // A Drawable's bounds start empty, so without this the logo inside the ImageSpan would
            // draw at zero size; here it uses its intrinsic dimensions.
            plogo.setBounds(0, 0, plogo.getIntrinsicWidth(), plogo.getIntrinsicHeight());
            final ImageSpan span = new ImageSpan(plogo, primeFromText, DynamicDrawableSpan.ALIGN_BOTTOM);
            ss.setSpan(span, spanStart, spanStart + PRIME_LOGO_MARKER.length(), 0);
        }

        // The spannable is handed to colorPriceText, whose new SpannableString copies the spans of
        // a Spanned source, so the logo span survives alongside the price color.
        this.mPrimeLogoText.setText(colorPriceText(ss, formattedPrimeZeroPrice, R.color.search_price_color));
        
        AccessibilityUtils.setDescriptionToNotRead(mPrimeLogoText);
    }
    
    /**
     * The offer format and the formatted price are passed to the rent_from template in that order;
     * the price string is then looked up again inside the result so that it can be colored.
     */
    public void showRentalText(final MarketplaceAwarePriceFormatter marketplacePriceFormatter, final PriceAndFormat priceAndFormat) {
        this.mRentFromText.setVisibility(View.VISIBLE);
        
        final String formattedPrice =  marketplacePriceFormatter.formatPrice(priceAndFormat.getPrice());
        final ContentOffer.Format format = priceAndFormat.getFormat();
        
        final String rentFromText = String.format(this.getResources().getString(R.string.rent_from), format, formattedPrice);
        this.mRentFromText.setText(colorPriceText(rentFromText, formattedPrice, R.color.search_price_color));
        
        AccessibilityUtils.setDescriptionToNotRead(mRentFromText);
    }
    
    /**
     * Same steps as showRentalText, but with the buy_from template and the purchase label.
     */
    public void showPurchaseText(final MarketplaceAwarePriceFormatter marketplacePriceFormatter, final PriceAndFormat priceAndFormat) {
        this.mPurchaseText.setVisibility(View.VISIBLE);
        
        final String formattedPrice =  marketplacePriceFormatter.formatPrice(priceAndFormat.getPrice());
        final ContentOffer.Format format = priceAndFormat.getFormat();
        
        final String buyFromText = String.format(this.getResources().getString(R.string.buy_from), format, formattedPrice);
        this.mPurchaseText.setText(colorPriceText(buyFromText, formattedPrice, R.color.search_price_color));
        
        AccessibilityUtils.setDescriptionToNotRead(mPurchaseText);
    }
    
    /**
     * Reuses the purchase label for the free case. The color is set on the whole TextView, not as
     * a span, so it stays on mPurchaseText after later calls, because showPurchaseText only adds a
     * span over the price.
     */
    public void showFreeText() {     
        this.mPurchaseText.setVisibility(View.VISIBLE);
        this.mPurchaseText.setTextColor(this.getResources().getColor(R.color.avod_green));
        this.mPurchaseText.setText(this.getResources().getString(R.string.free_upper));
        
        AccessibilityUtils.setDescriptionToNotRead(mPurchaseText);
    }
    
    /**
     * Only the four price labels are reset; the cast, synopsis, X-Ray and caption views keep their
     * current state.
     */
    public void hideAllPrices() {
        this.mAvodText.setVisibility(View.GONE);
        this.mPrimeLogoText.setVisibility(View.GONE);
        this.mRentFromText.setVisibility(View.GONE);
        this.mPurchaseText.setVisibility(View.GONE);
    }
    
    public void showClosedCaptionIcon() {
        this.mClosedCaptionIcon.setVisibility(View.VISIBLE);
    }
    
    public void hideClosedCaptionIcon() {
        this.mClosedCaptionIcon.setVisibility(View.GONE);
    }
    
    public void showXrayText() {
        this.mXrayText.setVisibility(View.VISIBLE);
        AccessibilityUtils.setDescriptionToNotRead(mXrayText);
    }
    
    public void hideXrayText() {
        this.mXrayText.setVisibility(View.GONE);
    }
    
    /**
     * Chooses the movie or the episode template by content type; both templates receive the
     * formatter's zero price.
     */
    public void showAvodBadging(final ContentType type, final MarketplaceAwarePriceFormatter marketplacePriceFormatter) {        
        this.mAvodText.setVisibility(View.VISIBLE);
        
        final String formattedPrice =  marketplacePriceFormatter.formatPrice(0);
        
        final String avodString;
        if(ContentType.isMovie(type)) {
            avodString = this.getResources().getString(R.string.avod_free_movie);
        } else {
            avodString = this.getResources().getString(R.string.avod_free_episode);
        }
        this.mAvodText.setText(String.format(avodString, formattedPrice));

        AccessibilityUtils.setDescriptionToNotRead(mAvodText);
    }
    
    /**
     * Clears the label first, so a reused row never shows the previous cast; an empty list leaves
     * the label hidden. Names are joined with a bare comma, so ["A","B"] becomes "A,B".
     */
    public void setStarringCast(final ImmutableList<String> starringCast) {
        this.clearStarringCast();
        if (!starringCast.isEmpty()) {
            this.mStarringCast.setText(Joiner.on(",").join(starringCast));
            this.mStarringCast.setVisibility(View.VISIBLE);
        }
    }
    
    private void clearStarringCast() {
        this.mStarringCast.setVisibility(View.GONE);
        this.mStarringCast.setText("");
    }
    
    public void showSynopsis(final String synopsis) {
        this.mSynopsis.setText(synopsis);
        this.mSynopsis.setVisibility(View.VISIBLE);
        AccessibilityUtils.setDescriptionToNotRead(mSynopsis);
    }
    
    /**
     * Empties the text as well as hiding the view, so showing it again without a new synopsis
     * shows nothing.
     */
    public void hideSynopsis() {
        this.mSynopsis.setText("");
        this.mSynopsis.setVisibility(View.GONE);
        AccessibilityUtils.setDescriptionToNotRead(mSynopsis);
    }
    
    /**
     * Copies fulltext into a new SpannableString and colors the range from the first occurrence of
     * priceText to its end. For example, "Rent HD from $3.99" with "$3.99" gives start 13 and end
     * 18. With INCLUSIVE_INCLUSIVE, text later inserted at either edge of the range takes the
     * color too.
     */
    private SpannableString colorPriceText(final CharSequence fulltext, final CharSequence priceText, final int color){
        final ForegroundColorSpan fcs = new ForegroundColorSpan(this.getResources().getColor(color));
        final SpannableString sps = new SpannableString(fulltext);
        final String fullString = fulltext.toString();
        final int priceSpanStart = fullString.indexOf(priceText.toString());
        final int priceSpanEnd = priceSpanStart + priceText.length();
        sps.setSpan(fcs, priceSpanStart, priceSpanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return sps;
    }
}
