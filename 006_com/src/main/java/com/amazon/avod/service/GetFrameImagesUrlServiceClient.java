package com.amazon.avod.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.net.GetTrickplayFramesUrlResponseParser;
import com.amazon.avod.net.GetTrickplayFramesUrlResponseParser.TrickPlayServerResponse;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.http.HttpException;

/**
 * Client of the GetTrickplayUrl service, which returns where the trickplay frame images (the
 * thumbnails shown while seeking) of a title can be downloaded.
 */
public class GetFrameImagesUrlServiceClient extends AbstractServiceClient<TrickPlayServerResponse> {

    private static final String NAME = "GetTrickplayUrl";
    private static final String URI = "catalog/GetTrickplayUrl";

    public GetFrameImagesUrlServiceClient() {
        super(newCaller(ServiceClientSharedComponents.getInstance()));
    }

    private static HttpCaller<TrickPlayServerResponse> newCaller(
            @Nonnull final ServiceClientSharedComponents sharedComponents) {
        return sharedComponents.<TrickPlayServerResponse>newHttpCallerBuilder()
                .withName(NAME)
                .withResponseParser(new GetTrickplayFramesUrlResponseParser())
                .withAggressivePolicy()
                .withNoRetryClient()
                .withRequestBuilder(URI, HttpCallerBuilder.HttpRequestType.GET)
                .build();
    }

    /**
     * @param paramsBuilder the title and the frame resolution wanted.
     * @return the answer, whose URL is null when the title has no trickplay frames.
     * @throws AVODRemoteException if the service answers with an error.
     * @throws HttpException if the call fails.
     */
    @Nonnull
    public TrickPlayServerResponse getFrameImagesUrl(@Nonnull final GetFrameImagesUrlParamsBuilder paramsBuilder)
            throws AVODRemoteException, HttpException {
        return execute(paramsBuilder.createMap());
    }

    /**
     * The parameters of a GetTrickplayUrl call.
     */
    public static final class GetFrameImagesUrlParamsBuilder {
        private final String mAsin;
        private int mResolution = -1;

        private GetFrameImagesUrlParamsBuilder(@Nonnull final String asin) {
            mAsin = Preconditions.checkNotNull(asin, "asin");
        }

        /**
         * @param asin the title.
         * @return a builder for the title, with the service's default resolution.
         */
        public static GetFrameImagesUrlParamsBuilder buildForAsin(@Nonnull final String asin) {
            return new GetFrameImagesUrlParamsBuilder(asin);
        }

        /**
         * @param resolution the width in pixels of the frames wanted.
         */
        public GetFrameImagesUrlParamsBuilder setResolution(final int resolution) {
            Preconditions.checkArgument(resolution > 0, "resolution must be positive");
            mResolution = resolution;
            return this;
        }

        /**
         * @return the query parameters of the call.
         */
        public Map<String, String> createMap() {
            final Map<String, String> parameters = Maps.newHashMap();
            parameters.put("version", "2");
            parameters.put("asin", mAsin);
            if (mResolution > 0) {
                parameters.put("resolution", Integer.toString(mResolution));
            }
            return parameters;
        }
    }
}
