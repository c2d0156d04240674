/*
 * Fetches an ad manifest from the ad server for one piece of primary content and turns it into an
 * initialized ad plan. The injectable constructor builds the collaborators: the per-plan factory,
 * a cookie store and a device-type string of the form maker_device_model. It then hands them to
 * the explicit constructor, which keeps them in final fields. newAdPlan does the work in order. It
 * sets HTTP parameters from the ads config, builds the request URI from per-ad-type ids plus
 * screen and content data, and retrieves the manifest. Only then does it create the plan and
 * initialize it with the manifest. The builder and the cookie store are shared by every call.
 */
package com.amazon.avod.media.ads.internal;

import android.os.Build;

import com.amazon.avod.ads.api.AdManifest;
import com.amazon.avod.ads.api.AdNetworkException;
import com.amazon.avod.ads.api.AdParsingException;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.http.AdRequestUriBuilder;
import com.amazon.avod.ads.http.DefaultAdHttpClient;
import com.amazon.avod.ads.http.HttpParameters;
import com.amazon.avod.identity.DeviceProperties;
import com.amazon.avod.media.ads.AdEnabledVideoPresentationFactory;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.AdTypeConfig;
import com.amazon.avod.media.ads.internal.config.AdQualityConfig;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.error.GenericMediaException;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.amazon.avod.media.framework.platform.PersistentAndroidCookieStore;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.util.DLog;

import java.io.UnsupportedEncodingException;
import java.net.URI;

import javax.inject.Inject;

/**
 * Factory for generating new AdPlans based on the AdManager service.
 */
public class AdManagerBasedAdPlanFactory implements AdPlanFactory {
    /**
     * Used as the device type when none is supplied.
     */
    private static final String UNKNOWN = "UNKNOWN";

    private final AdManagerBasedFactory mAdManagerBasedFactory;
    private final DeviceConfiguration mDeviceConfiguration;
    private final AdsConfig mAdsConfig;
    /**
     * One builder instance is reused for every plan request, and each call sets its values again
     * before build().
     */
    private final HttpParameters.Builder mHttpParamsBuilder;
    /**
     * Shared across requests, so cookies from one manifest request are sent with later ones.
     */
    private final PersistentAndroidCookieStore mCookieStore;
    private final String mAdServiceDeviceType;

    /**
     * Default Constructor
     */
    @Inject
    public AdManagerBasedAdPlanFactory(final MediaSystemSharedContext sharedContext,
                                       final AdEnabledVideoPresentationFactory videoPresentationFactory,
                                       final AdUriProxy adUriProxy,
                                       final DownloadService downloadService,
                                       final DeviceProperties deviceProperties) {
        // The device type joins manufacturer, Build.DEVICE and model with underscores, so for
        // example "Maker", "dev1" and "M2" give "Maker_dev1_M2". The same device configuration
        // drives both the screen size in requests and the ad quality config given to the media
        // file chooser.
        this(new AdManagerBasedFactory(videoPresentationFactory, sharedContext.getExecutorService(), adUriProxy, AdsConfig.getInstance(),
                        new AdClipMediaFileChooser(downloadService, AdQualityConfig.getInstance(sharedContext.getDeviceConfiguration()))),
                sharedContext.getDeviceConfiguration(), AdsConfig.getInstance(), new HttpParameters.Builder(),
                new PersistentAndroidCookieStore(), String.format("%s_%s_%s", deviceProperties.getManufacturer(), android.os.Build.DEVICE,
                        deviceProperties.getModel()));
    }

    /**
     * Constructor taking all collaborators explicitly.
     */
    public AdManagerBasedAdPlanFactory(final AdManagerBasedFactory avsPlaylistAdPlansFactory, final DeviceConfiguration deviceConfiguration,
                                       final AdsConfig adsConfig, HttpParameters.Builder httpParamsBuilder, PersistentAndroidCookieStore cookieStore,
                                       String adServiceDeviceType) {
        mAdManagerBasedFactory = avsPlaylistAdPlansFactory;
        mDeviceConfiguration = deviceConfiguration;
        mAdsConfig = adsConfig;
        mHttpParamsBuilder = httpParamsBuilder;
        mCookieStore = cookieStore;
        // A null device type becomes "UNKNOWN", so the request builder never receives null here.
        mAdServiceDeviceType = adServiceDeviceType != null ? adServiceDeviceType : UNKNOWN;
    }

    /**
     * Load an AdPlan based on an AdManager response for the given VideoPresentation
     * @param primaryContent - Content for which AdPlan should be loaded
     * @param directedId - The user/customer id associated with this request
     * @return AdPlan with AdBreaks loaded based on AdManager response
     */
    @Override
    public AdPlan newAdPlan(VideoPresentation primaryContent, String directedId, String adType) throws MediaException {
        // The request retry count and timeout depend on adType, while the beacon settings do not.
        // Both timeouts are TimeSpans converted to whole milliseconds and cast to int.
        final HttpParameters params = mHttpParamsBuilder
                .followRedirects(true)
                .withBeaconRetryCount(mAdsConfig.getBeaconRetries())
                .withBeaconTimeout((int) mAdsConfig.getBeaconTimeout().getTotalMilliseconds())
                .withRequestRetryCount(mAdsConfig.getRequestRetries(adType))
                .withRequestTimeout((int) mAdsConfig.getRequestTimeout(adType).getTotalMilliseconds())
                .withUserAgent(mAdsConfig.getUserAgent())
                .build();

        // A new client is made per request, but it shares the one cookie store.
        final AdHttpClient httpClient = new DefaultAdHttpClient(params, mCookieStore);
        final AdTypeConfig adTypeConfig = this.mAdsConfig.getAdTypeConfig();

        // Network, profile and page ids are looked up for this adType. The title id comes from the
        // primary content's specification. Screen height is passed before width.
        final AdRequestUriBuilder adRequestUriBuilder = new AdRequestUriBuilder(adTypeConfig.getNetworkId(adType),
                        adTypeConfig.getProfileId(adType), adTypeConfig.getPageId(adType),
                        primaryContent.getSpecification().getTitleId(), mDeviceConfiguration.getScreenHeight(),
                        mDeviceConfiguration.getScreenWidth(), mAdServiceDeviceType);
        // The video duration is read from the primary content's player, so that player must
        // already exist when this runs.
        adRequestUriBuilder.addCapabilities(AdRequestUriBuilder.Capability.expectMultipleCreativeRenditions,
                        AdRequestUriBuilder.Capability.supportsSlotTemplate,
                        AdRequestUriBuilder.Capability.supportsAdUnitInMultipleSlots,
                        AdRequestUriBuilder.Capability.supportsSlotCallback,
                        AdRequestUriBuilder.Capability.supportAdBundle,
                        AdRequestUriBuilder.Capability.autoEventTracking)
                        .setVideoDuration(primaryContent.getPlayer().getDuration())
                        .setCustomerId(directedId)
                        .setApiEndpointUrl(mAdsConfig.getEndpointUrl());

        final AdManifest adManifest;
        try {
            final URI uri = adRequestUriBuilder.build();
            // This is the blocking network call. The URI is logged after it, so only requests that
            // returned a manifest are logged.
            adManifest = httpClient.retrieveManifest(uri);
            DLog.logf("Ad plan uri: %s", uri);
        } catch (final AdNetworkException e) {
            // Each of the three checked failures is rethrown as a MediaException, so callers see a
            // single exception type and no plan is created.
            throw GenericMediaException.wrapIfNeeded(e);
        } catch (final AdParsingException e) {
            throw GenericMediaException.wrapIfNeeded(e);
        } catch (final UnsupportedEncodingException e) {
            throw GenericMediaException.wrapIfNeeded(e);
        }

        // The plan is created only once a manifest is in hand. It must be initialized with that
        // manifest and the content before it is returned.
        final AdManagerBasedAdPlan adPlan = mAdManagerBasedFactory.newAdPlan(adType);
        adPlan.initialize(adManifest, primaryContent);
        return adPlan;
    }
}
