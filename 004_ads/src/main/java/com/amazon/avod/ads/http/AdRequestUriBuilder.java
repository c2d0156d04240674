package com.amazon.avod.ads.http;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * This builder is responsible for building the complete {@link URI} of the request
 * for an ad.
 */
public class AdRequestUriBuilder {
    /**
     * Used unless setApiEndpointUrl replaces it.
     */
    private static final String DEFAULT_ADS_URL = "http://ads.example/va/getAds";  // URL to hit for getAds endpoint

    private static final String GETADS_API_APP = "AIV";
    private static final String GETADS_API_VERSION = "1.0";
    private static final String GETADS_API_ADPOD = "a";
    private static final String GETADS_API_IDFA = "android";

    /**
     * The EnumMap iterates in ParameterName declaration order, and build relies on that order for
     * the query string.
     */
    private final Map<ParameterName, String> mParamMap;
    private final List<String> mCapabilities;
    private String mEndpointUrl = DEFAULT_ADS_URL; // Default to the production ads endpoint

    /**
     * Instantiate an ad request builder.
     *
     * @param networkId - The VideoNetworkID for the advertiser, provided by publisher
     * @param profileId - The advertiser ID, provided by publisher to ensure line item selection is restricted to the advertiser
     * @param pageId - Page view ID used dedupe video impressions and view-ability pings
     * @param asin - ID of the ad that came in the manifest
     * @param videoSlotHeightDp - The available video slot height
     * @param videoSlotWidthDp - The available video slot width
     * @param model - The device model
     */
    public AdRequestUriBuilder(final String networkId, final String profileId, final String pageId, final String asin,
                               final int videoSlotHeightDp, final int videoSlotWidthDp, final String model) {
        // These parameters are required. Optional ones are added by the setters, and a later call
        // replaces an earlier value.
        mParamMap = Maps.newEnumMap(ParameterName.class);
        mParamMap.put(ParameterName.networkId, Preconditions.checkNotNull(networkId));
        mParamMap.put(ParameterName.profileId, Preconditions.checkNotNull(profileId));
        mParamMap.put(ParameterName.pageId, Preconditions.checkNotNull(pageId));
        mParamMap.put(ParameterName.asin, Preconditions.checkNotNull(asin));
        // Integers are written as plain decimal strings with no range check, so negative values
        // pass through.
        mParamMap.put(ParameterName.videoAdSlotHeight, String.valueOf(videoSlotHeightDp));
        mParamMap.put(ParameterName.videoAdSlotWidth, String.valueOf(videoSlotWidthDp));
        mParamMap.put(ParameterName.version, GETADS_API_VERSION);
        mParamMap.put(ParameterName.dvType, Preconditions.checkNotNull(model));
        // dvSdk carries the same value as version.
        mParamMap.put(ParameterName.dvSdk, GETADS_API_VERSION);
        mParamMap.put(ParameterName.dvApp, GETADS_API_APP);
        mParamMap.put(ParameterName.dvIdfa, GETADS_API_IDFA);
        mParamMap.put(ParameterName.dvAdpod, GETADS_API_ADPOD);

        // Insertion order and duplicates are kept, so a capability added twice appears twice in
        // the comma list.
        mCapabilities = Lists.newLinkedList();
    }

    /**
     * Sets the endpoint url to hit when making ad requests, so it can be customized.
     *
     * @param endpointUrl - The string representation of the endpoint url
     * @return {@link AdRequestUriBuilder} - Builder object used to construct the URI call
     */
    public AdRequestUriBuilder setApiEndpointUrl(final String endpointUrl) {
        mEndpointUrl = endpointUrl;
        return this;
    }

    /**
     * Add a VPAID capability to the request URI builder.
     *
     * @param capability - The capability to be added
     * @return {@link AdRequestUriBuilder} - Builder object used to construct the URI call
     */
    public AdRequestUriBuilder addCapability(final Capability capability) {
        // The enum constant name is the value sent, so renaming a constant changes the request.
        mCapabilities.add(Preconditions.checkNotNull(capability).name());
        return this;
    }

    /**
     * Add one or more capabilities to the request URI builder.
     *
     * @param capabilities - One or more capabilities to be added
     * @return {@link AdRequestUriBuilder} - Builder object used to construct the URI call
     */
    public AdRequestUriBuilder addCapabilities(final Capability... capabilities) {
        // A null element throws partway through the loop, and the elements before it have already
        // been added.
        Preconditions.checkNotNull(capabilities);
        for (final Capability capability : capabilities) {
            mCapabilities.add(Preconditions.checkNotNull(capability).name());
        }
        return this;
    }

    /**
     * Sets the customer id of the user. This cannot be null.
     *
     * @param customerId - The customer id to send with the request
     * @return {@link AdRequestUriBuilder} - Builder object used to construct the URI call
     */
    public AdRequestUriBuilder setCustomerId(final String customerId) {
        // If this is never called, customerId is left out of the query.
        mParamMap.put(ParameterName.customerId, Preconditions.checkNotNull(customerId));
        return this;
    }

    /**
     * Sets the video referrer ID.
     *
     * @param referrerId - Page view ID of the page that forwards user to Video Player
     * @return {@link AdRequestUriBuilder} - Builder object used to construct the URI call
     */
    public AdRequestUriBuilder setReferrerId(final String referrerId) {
        mParamMap.put(ParameterName.referrerId, Preconditions.checkNotNull(referrerId));
        return this;
    }

    /**
     * Sets the page view random number.
     *
     * @param pageViewRandomNumber - The page view random number
     * @return {@link AdRequestUriBuilder} - Builder object used to construct the URI call
     */
    public AdRequestUriBuilder setPageViewRandomNumber(final int pageViewRandomNumber) {
        mParamMap.put(ParameterName.pageViewRandomNumber, String.valueOf(pageViewRandomNumber));
        return this;
    }

    /**
     * Sets the video play random number.
     *
     * @param videoPlayRandomNumber - The video play random number
     * @return {@link AdRequestUriBuilder} - Builder object used to construct the URI call
     */
    public AdRequestUriBuilder setVideoPlayRandomNumber(final int videoPlayRandomNumber) {
        mParamMap.put(ParameterName.videoPlayRandomNumber, String.valueOf(videoPlayRandomNumber));
        return this;
    }

    /**
     * Sets the video duration in seconds.
     *
     * @param videoDurationInSeconds - The requested duration of the video content
     * @return {@link AdRequestUriBuilder} - Builder object used to construct the URI call
     */
    public AdRequestUriBuilder setVideoDuration(final int videoDurationInSeconds) {
        mParamMap.put(ParameterName.videoDuration, String.valueOf(videoDurationInSeconds));
        return this;
    }

    /**
     * Constructs the final concatenated {@link URI} call.
     *
     * @return {@link URI} - The final built URI
     * @throws UnsupportedEncodingException if a parameter cannot be URL encoded
     */
    public URI build() throws UnsupportedEncodingException {
        // build needs at least one capability and throws IllegalStateException otherwise.
        Preconditions.checkState(mCapabilities.size() > 0, "No capabilities set.");

        final List<String> params = Lists.newLinkedList();

        // The whole list is encoded at once, so the commas go out encoded. Example:
        // supportsSlotTemplate,recordVideoView gives
        // capabilities=supportsSlotTemplate%2CrecordVideoView.
        final String capabilities = Joiner.on(",").join(mCapabilities);
        // capabilities is always the first query parameter. Since it is never a key in mParamMap,
        // the loop below does not add it again.
        params.add(String.format("%s=%s", ParameterName.capabilities.name(), AdHttpClient.urlEncode(capabilities)));

        for (final ParameterName parameter : ParameterName.values()) {
            if (mParamMap.containsKey(parameter)) {
                // Only values are encoded. Enum names are sent as they are.
                params.add(String.format("%s=%s", parameter.name(), AdHttpClient.urlEncode(mParamMap.get(parameter))));
            }
        }
        final String allParameters = Joiner.on("&").join(params);
        // The endpoint is joined to the query with "?", so it should not carry a query of its own.
        // URI.create throws IllegalArgumentException for invalid syntax.
        return URI.create(Joiner.on("?").join(mEndpointUrl, allParameters));
    }

    /**
     * Constant names are the query keys, and declaration order is the order of the query. Renaming
     * or reordering changes the request.
     */
    private enum ParameterName {
        /** The VideoNetworkID for the advertiser, provided by publisher. */
        networkId,
        /** The advertiser ID, provided by publisher to ensure line item selection is restricted to the advertiser.*/
        profileId,
        /** The list of capabilities. */
        capabilities,
        /** The customer id of the user. */
        customerId,
        /** Page view ID of the page that forwards user to Video Player. */
        referrerId,
        /** Page view ID used dedupe video impressions and view-ability pings. */
        pageId,
        /** The page view random number. */
        pageViewRandomNumber,
        /** ID of the ad that came in the manifest. */
        asin,
        /** The video play random number. */
        videoPlayRandomNumber,
        /** The available video slot height. */
        videoAdSlotHeight,
        /** The available video slot width. */
        videoAdSlotWidth,
        /** The video duration in seconds. */
        videoDuration,
        /** The client API version. */
        version,
        /** The device model. */
        dvType,
        /** The client SDK version. */
        dvSdk,
        /** The client application. */
        dvApp,
        /** The advertising id type. */
        dvIdfa,
        /** The ad pod type. */
        dvAdpod
    }

    /**
     * All the VPAID capabilities supported by the AIV library.
     */
    public enum Capability {
        supportsSlotTemplate,
        expectMultipleCreativeRenditions,
        supportsAdUnitInMultipleSlots,
        supportsSlotCallback,
        supportNullCreative,
        supportAdBundle,
        supportsFallbackAds,
        autoEventTracking,
        requiresRendererManifest,
        requiresVideoCallbackUrl,
        recordVideoView
    }
}
