package com.amazon.avod.ads.api.internal;

import com.amazon.avod.ads.api.AdException;
import com.amazon.avod.ads.api.AdInfoErrorCode;
import com.amazon.avod.ads.api.AdNetworkException;
import com.amazon.avod.ads.api.Creative;
import com.amazon.avod.ads.api.Duration;

import java.net.URI;
import java.util.List;

/**
 * A node of the ad tree that a VAST document resolves into: it can fire its impression and error
 * beacons, resolve the wrappers that point at other documents, and list what can be shown.
 */
public interface AdNode {
    /**
     * Sends the impression beacons of this node.
     *
     * @param playHead the position in the content where the ad is shown
     * @param assetUri the media file being played
     * @throws AdNetworkException when a beacon can't be sent
     */
    void sendImpression(Duration playHead, URI assetUri) throws AdNetworkException;

    /**
     * Sends the error beacons of this node.
     *
     * @param errorCode what went wrong
     * @param playHead the position in the content
     * @param assetUri the media file being played
     * @throws AdNetworkException when a beacon can't be sent
     */
    void sendError(AdInfoErrorCode errorCode, Duration playHead, URI assetUri) throws AdNetworkException;

    /**
     * Fetches and parses the documents that wrappers below this node point at.
     *
     * @throws AdException when one can't be fetched or parsed
     */
    void resolveExternalEntities() throws AdException;

    /**
     * @return true while a wrapper below this node has not been resolved
     */
    boolean hasUnresolvedEntities();

    /**
     * @return the creatives of this node that can be shown
     */
    List<Creative> getDisplayableCreatives();
}
