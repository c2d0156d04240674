package com.amazon.avod.xray.download;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GetASINDetailsParamBuilder;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.http.HttpException;

/**
 * A class which can get a URL for the xray url of a given asin.
 */
public class XrayUrlFetcher {
    private final GetAsinDetailsServiceClient mGetAsinDetailsServiceClient;

    public XrayUrlFetcher(@Nonnull final GetAsinDetailsServiceClient getAsinDetailsServiceClient) {
        mGetAsinDetailsServiceClient = Preconditions.checkNotNull(getAsinDetailsServiceClient, "GetAsinDetailsServiceClient");
    }

    /**
     * @return The Xray URL for a given asin or null if it was unable to be obtained.
     */
    @Nullable
    public String getUrl(@Nonnull final String asin) {
        // Stays null on every failure path, so returning it there yields null.
        String url = null;
        Preconditions.checkNotNull(asin, "Asin");

        //ask for the URL
        final GetASINDetailsParamBuilder params = GetASINDetailsParamBuilder.buildForAsin(asin);
        Item item;

        // Only these two exceptions are caught and logged; any other exception from the client
        // propagates to the caller.
        try {
            item = mGetAsinDetailsServiceClient.getASINDetails(params);
        } catch (final AVODRemoteException e) {
            DLog.exceptionf(e, "AVODRemoteException unable to getASINDetails for asin %s", asin);
            return url;
        } catch (final HttpException e) {
            DLog.exceptionf(e, "HttpException unable to getASINDetails for asin %s", asin);
            return url;
        }

        // A successful call returns whatever getXRayUrl gives, without further checks.
        url = item.getXRayUrl();
        return url;
    }
}
