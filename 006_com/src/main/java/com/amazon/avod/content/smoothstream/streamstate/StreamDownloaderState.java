package com.amazon.avod.content.smoothstream.streamstate;

import com.amazon.avod.content.smoothstream.SmoothStreamingURI;

import javax.annotation.Nullable;

/**
 * Defines the state related calls used by downloader proxies in relation to a stream state.
 */
public interface StreamDownloaderState extends StreamReaderState {

    /**
     * @return the next {@link SmoothStreamingURI} to request, or NULL if none.
     */
    @Nullable
    SmoothStreamingURI getNextRequest();

    /**
     * @return true if the given URI should be downloaded.
     */
    boolean shouldDownloadUri(final SmoothStreamingURI smoothUri);

    /**
     * @return true if the given URI has been downloaded.
     */
    boolean isUriDownloaded(final SmoothStreamingURI smoothUri);

    /**
     * Informs the stream state that an URI has been successfully downloaded.
     */
    void onSuccessfulDownload(SmoothStreamingURI smoothUri);

}
