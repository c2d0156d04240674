package com.amazon.avod.util;

import com.amazon.avod.contentrestriction.RestrictedMarketplaceManager;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.identity.MarketplaceManager;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * This is a builder helper to define GetASINDetails parameters needed by PVS.
 */
public class GetASINDetailsParamBuilder {

    /**
     * Each constant's get() value is the text sent as customerReviewsSortBy.
     */
    public static enum CustomerReviewSortType {
        HELPFUL_VOTES_ASC("helpfulVotesAsc"),
        HELPFUL_VOTES_DESC("helpfulVotesDesc"),
        OVERALL_RATING_ASC("overallRatingAsc"),
        OVERALL_RATING_DESC("overallRatingDesc"),
        SUBMISSION_DATE_ASC("submissionDateAsc"),
        SUBMISSION_DATE_DESC("submissionDateDesc");

        private final String mSortType;

        CustomerReviewSortType(final String sortType) {
            mSortType = sortType;
        }

        public String get() {
            return mSortType;
        }
    }

    /**
     * The maximum number of customer reviews to fetch for GetASINDetails PVS
     * request.
     */
    public static final int MAX_NUM_CUSTOMER_REVIEW = 3;

    /**
     * Marketplace manager
     */
    private final MarketplaceManager mMarketplaceManager;

    /**
     * whether to include all necessary data or only required for title offers.
     */
    private boolean mIncludeAll = true;

    /**
     * The version of ASINDetails request
     */
    private String mVersion = "2";

    /**
     * whether request is from mobile.
     */
    private boolean mIsMobileClient = true;

    /**
     * Whether to hide the NUM tag in the response.
     */
    private boolean mHideNum = true;

    /**
     * Whether to return Listing Information. This is sent to the server as
     * true or false.
     */
    private boolean mListInformationRequired = true;

    /**
     * Whether to request the full season detail.
     */
    private boolean mFullSeasonDetailRequired = false;

    /**
     * Whether the user wants to include Customer Reviews from ASINDetails
     * Response
     */
    private boolean mIncludeCustomerReviews = false;

    /**
     * number of customer reviews. max value is 3
     */
    private int mNumCustomerReviews = MAX_NUM_CUSTOMER_REVIEW;

    /**
     * type of sorting for customer reviews
     */
    private String mCustomerReviewsSortBy = CustomerReviewSortType.HELPFUL_VOTES_DESC.get();

    /**
     * whether to include IMDb URL
     */
    private boolean mIncludeImdbUrl = false;

    /**
     * whether to include restriction info
     */
    private boolean mIncludeRestrictions = false;

    /**
     * The asins to query the server about.
     */
    private final String mAsinList;

    /**
     * The number of asins we are querying the server about.
     */
    private final int mNumberOfResults;

    /**
     * Constructs a GetASINDetailsParamBuilder for building parameters for a
     * PVS ASINDetails request. since this is an internal class, we require
     * non-null Asin parameter
     *
     * @param asins
     *            the list of asins to query for
     */
    private GetASINDetailsParamBuilder(@Nonnull final ImmutableSet<String> asins) {
        // The marketplace manager is captured here, but the marketplace itself is read from its
        // cache only when createMap runs.
        mMarketplaceManager = Identity.getInstance().getMarketplaceManager();

        // ImmutableSet keeps insertion order and has no duplicates. So {"A1", "B2"} gives "A1,B2"
        // with a count of 2.
        mAsinList = Joiner.on(",").join(asins);
        mNumberOfResults = asins.size();
    }

    /**
     * Constructs a GetASINDetailsParamBuilder for building parameters for a
     * PVS ASINDetails request. since this is an internal class, we require
     * non-null Asin parameter
     *
     * @param asin
     *            the asin to query for
     */
    private GetASINDetailsParamBuilder(@Nonnull final String asin) {
        mMarketplaceManager = Identity.getInstance().getMarketplaceManager();

        mAsinList = asin;
        // The string is used as-is and always counts as one result.
        mNumberOfResults = 1;
    }

    /**
     * Public static factory method to return instance of
     * GetASINDetailsParamBuilder for single asin.
     *
     * @param asin
     *            single asin for getQuery request
     * @return builder
     */
    public static GetASINDetailsParamBuilder buildForAsin(final String asin) {
        // Rejects null and "". Whitespace-only asins pass.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(asin),
                "Asin cannot be null or empty");

        return new GetASINDetailsParamBuilder(asin);
    }

    /**
     * Public static factory method to return instance of
     * GetASINDetailsParamBuilder for list of asins.
     *
     * @param asins
     *            set of asin for getQuery request
     * @return builder
     */
    public static GetASINDetailsParamBuilder buildForAsinList(@Nonnull final ImmutableSet<String> asins) {
        // Rejects a null or empty set, and any set containing "" or null.
        Preconditions.checkArgument(asins != null && !asins.isEmpty()
                && !asins.contains("") && !asins.contains(null),
                "Asins cannot be null or empty");

        return new GetASINDetailsParamBuilder(asins);
    }

    /**
     * Returns a GetASINDetailsParamBuilder instance with {@link #mIncludeAll}
     * modified to the appropriate value.
     *
     * @param includeAll
     *            whether to include all necessary data or only required for
     *            title offers.
     * @return instance of builder.
     */
    public GetASINDetailsParamBuilder setIncludeAll(final boolean includeAll) {
        mIncludeAll = includeAll;
        return this;
    }

    /**
     * Returns a GetASINDetailsParamBuilder instance with {@link #mVersion}
     * modified to the appropriate value.
     *
     * @param version
     *            request version to send
     * @return instance of builder.
     */
    public GetASINDetailsParamBuilder setVersion(final String version) {
        // The version is not validated and is sent exactly as given.
        mVersion = version;
        return this;
    }

    /**
     * Returns a GetASINDetailsParamBuilder instance with {@link #mIsMobileClient}
     * modified to the appropriate value.
     *
     * @param isMobileClient
     *            whether request is from mobile or not
     * @return instance of builder.
     */
    public GetASINDetailsParamBuilder setIsMobileClient(final boolean isMobileClient) {
        mIsMobileClient = isMobileClient;
        return this;
    }

    /**
     * Returns a GetASINDetailsParamBuilder instance with {@link #mHideNum}
     * modified to the appropriate value. This controls if HideNum=Y is sent.
     *
     * @param hideNum
     *            whether to hide NUM
     * @return instance of builder.
     */
    public GetASINDetailsParamBuilder setHideNum(final boolean hideNum) {
        mHideNum = hideNum;
        return this;
    }

    /**
     * Returns a GetASINDetailsParamBuilder instance with
     * {@link #mListInformationRequired} modified to the appropriate value.
     *
     * @param listInformationRequired
     *            whether listInfo is required or not
     * @return instance of builder.
     */
    public GetASINDetailsParamBuilder setListInformationRequired(final boolean listInformationRequired) {
        mListInformationRequired = listInformationRequired;
        return this;
    }

    /**
     * Returns a GetASINDetailsParamBuilder instance with
     * {@link #mIncludeCustomerReviews} modified to the appropriate value.
     *
     * @param includeCustomerReviews
     *            whether to ask for Customer Review in ASINDetails Response.
     * @return instance of builder.
     */
    public GetASINDetailsParamBuilder setIncludeCustomerReviews(final boolean includeCustomerReviews) {
        mIncludeCustomerReviews = includeCustomerReviews;
        return this;
    }

    /**
     * Returns a GetASINDetailsParamBuilder instance with
     * {@link #mIncludeRestrictions} modified to the appropriate value.
     *
     * @param includeRestrictions
     *            whether to include restriction info in the response.
     * @return instance of builder.
     */
    public GetASINDetailsParamBuilder setIncludeRestrictions(final boolean includeRestrictions) {
        mIncludeRestrictions = includeRestrictions;
        return this;
    }

    /**
     * Returns a GetASINDetailsParamBuilder instance with
     * {@link #mNumCustomerReviews} modified to the appropriate value.
     * If the set number is 0 or less, we disable the Customer Reviews flag.
     *
     * @param numCustomerReviews
     *            number of customer review for an Item in ASINDetail Response
     * @return instance of builder.
     */
    public GetASINDetailsParamBuilder setNumCustomerReviews(final int numCustomerReviews) {
        // Positive values are capped at MAX_NUM_CUSTOMER_REVIEW, so 5 becomes 3 and 2 stays 2.
        // Zero or less keeps the old count and turns reviews off. A positive count never turns
        // reviews on, so calling order with setIncludeCustomerReviews matters.
        if (numCustomerReviews > 0) {
            mNumCustomerReviews = Math.min(MAX_NUM_CUSTOMER_REVIEW, numCustomerReviews);
        } else {
            setIncludeCustomerReviews(false);
        }
        return this;
    }

    /**
     * Returns a GetASINDetailsParamBuilder instance with
     * {@link #mCustomerReviewsSortBy} modified to the appropriate value.
     *
     * @param customerReviewsSortBy
     *            the type of sorting we want to use for customer reviews
     * @return instance of builder.
     */
    public GetASINDetailsParamBuilder setCustomerReviewsSortBy(final CustomerReviewSortType customerReviewsSortBy) {
        // A null sort type throws NullPointerException.
        mCustomerReviewsSortBy = customerReviewsSortBy.get();
        return this;
    }

    /**
     * Returns a GetASINDetailsParamBuilder instance with
     * {@link #mIncludeImdbUrl} modified to the appropriate value.
     *
     * @param includeImdbUrl
     *            whether to include IMDb URLs in the response.
     * @return instance of builder.
     */
    public GetASINDetailsParamBuilder setIncludeImdbURL(final boolean includeImdbUrl) {
        mIncludeImdbUrl = includeImdbUrl;
        return this;
    }

    public int getNumberOfResults() {
        return mNumberOfResults;
    }

    /**
     * Returns a GetASINDetailsParamBuilder instance with
     * {@link #mFullSeasonDetailRequired} modified to the appropriate value.
     *
     * @return instance of builder.
     */
    public GetASINDetailsParamBuilder setFullSeasonDetailRequired(final boolean fullSeasonDetailRequired) {
        mFullSeasonDetailRequired = fullSeasonDetailRequired;
        return this;
    }

    /**
     * Constructs a map of parameters according with the PVS specs.
     */
    public Map<String, String> createMap() {
        // Each call builds a fresh map from the current fields, so the builder can be changed and
        // reused.
        final Map<String, String> parameters = new HashMap<String, String>();

        parameters.put("asinList", mAsinList);
        parameters.put(Keys.NUMBER_OF_RESULTS, Integer.toString(mNumberOfResults));
        parameters.put("version", mVersion);
        // IncludeAll, mobileClient, HideNum, getImdbUrl, fullSeasonDP and includeRestrictions are
        // left out entirely when off. They are never sent as false.
        if (mIncludeAll) {
            parameters.put(Keys.INCLUDE_ALL, "T");
        }
        if (mIsMobileClient) {
            parameters.put(Keys.MOBILE_CLIENT, "true");
        }
        if (mHideNum) {
            parameters.put(Keys.HIDE_NUM, "Y");
        }
        // This flag is always sent, as either "true" or "false".
        parameters.put(Keys.LIST_INFORMATION_REQUIRED, mListInformationRequired ? "true" : "false");
        // When reviews are on, only the count and sort order are sent. includeCustomerReviews
        // itself appears only as "false".
        if (mIncludeCustomerReviews) {
            parameters.put(Keys.NUM_CUSTOMER_REVIEWS, Integer.toString(mNumCustomerReviews));
            parameters.put(Keys.CUSTOMER_REVIEWS_SORT_BY, mCustomerReviewsSortBy);
        } else {
            parameters.put(Keys.INCLUDE_CUSTOMER_REVIEWS, "false");
        }
        if (mIncludeImdbUrl) {
            parameters.put(Keys.GET_IMDB_URL, "true");
        }
        if (mFullSeasonDetailRequired) {
            parameters.put(Keys.FULL_SEASON_DETAIL, "true");
        }

        // A restricted marketplace forces restriction info on, even after
        // setIncludeRestrictions(false).
        if (mIncludeRestrictions || RestrictedMarketplaceManager.isRestrictedMarketplace(mMarketplaceManager.getMarketplaceFromCache())) {
            parameters.put(Keys.INCLUDE_RESTRICTIONS, "true");
        }
        return parameters;
    }


    /**
     * The purpose of this class is to hold constants used in PVS requests.
     */
    @VisibleForTesting
    public static class Keys {

        /** Whether listInformation is required */
        public static final String LIST_INFORMATION_REQUIRED = "listInformationRequired";

        /** Whether full season detail is required */
        public static final String FULL_SEASON_DETAIL = "fullSeasonDP";

        /** The number of ASINS that we are querying the server about */
        public static final String NUMBER_OF_RESULTS = "NumberOfResults";

        /** Whether to include all data; sent as "T" */
        public static final String INCLUDE_ALL = "IncludeAll";

        /** Whether to hide the NUM tag in the response */
        public static final String HIDE_NUM = "HideNum";

        /** Indicate whether the calling client is mobile */
        public static final String MOBILE_CLIENT = "mobileClient";

        /** Whether Customer reviews are included  */
        public static final String INCLUDE_CUSTOMER_REVIEWS = "includeCustomerReviews";

        /** Related to customer reviews, how many to include */
        public static final String NUM_CUSTOMER_REVIEWS = "numCustomerReviews";

        /** Related to customer reviews, how to sort before determining how many to include */
        public static final String CUSTOMER_REVIEWS_SORT_BY = "customerReviewsSortBy";

        /** whether to get IMDb URLs in the response */
        public static final String GET_IMDB_URL = "getImdbUrl";

        /** whether to include content restriction info for items in the response */
        public static final String INCLUDE_RESTRICTIONS = "includeRestrictions";

    }
}
