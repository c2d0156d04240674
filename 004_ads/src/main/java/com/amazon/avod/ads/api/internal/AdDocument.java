/*
 * Turns one parsed VAST document into a tree of AdInfoNodes. Ads that carry a sequence number are
 * sorted by it and attached under a single new pod node; ads without one form the buffet list in
 * document order. retrieveAdDocument fetches and parses a document from a URI.
 * AdCreativeHolderNode uses it to expand wrapper ads, adding the pod and buffet nodes as children
 * of the wrapper's node.
 */
package com.amazon.avod.ads.api.internal;

import com.amazon.avod.ads.api.AdInfo;
import com.amazon.avod.ads.api.AdNetworkException;
import com.amazon.avod.ads.api.AdParsingException;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.VastVmapParser;
import com.amazon.avod.ads.parser.vast.VastAd;
import com.amazon.avod.ads.parser.vast.VastDocument;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contains ads, both a pod of ads and a buffet.
 */
public class AdDocument {

    private static final AdInfoComparator AD_INFO_COMPARATOR = new AdInfoComparator();

    private final VastDocument mInnerAdDocument;
    private final AdInfoNode mAdPod;
    private final List<AdInfoNode> mAdBuffet;
    private final AdHttpClient mHttpClient;

    /**
     * Creates an ad document for a given VastDocument.
     *
     * @param client     Client for making HTTP requests.
     * @param parserObject VastDocument to use.
     */
    public AdDocument(final AdHttpClient client, final VastDocument parserObject) {
        this.mHttpClient = Preconditions.checkNotNull(client);
        this.mInnerAdDocument = Preconditions.checkNotNull(parserObject);

        final ArrayList<AdInfoNode> adPod = Lists.newArrayList();
        final ArrayList<AdInfoNode> buffet = Lists.newArrayList();

        // A document with no ad list yields no pod and an empty buffet.
        if (mInnerAdDocument.getAds() != null) {
            for (final VastAd ad : mInnerAdDocument.getAds()) {
                // The split depends on whether a sequence is present, not on its value: an ad with
                // sequence 0 still goes into the pod.
                if (ad.getSequence() != null) {
                    adPod.add(new AdInfoNode(mHttpClient, ad));
                } else {
                    buffet.add(new AdInfoNode(mHttpClient, ad));
                }
            }
        }

        adPod.trimToSize();
        buffet.trimToSize();

        if (adPod.size() > 0) {
            // Collections.sort is stable, so ads with equal sequence numbers keep their document
            // order; sequences 2, 1, 2 become 1, 2, 2, with the two 2s in their original order.
            Collections.sort(adPod, AD_INFO_COMPARATOR);
            // The container pod node has no parsed ad, so it has no creative holder and its
            // sequence is Integer.MAX_VALUE.
            final AdInfoNode newAdPod = new AdInfoNode(mHttpClient, true);
            for (final AdInfoNode ad : adPod) {
                newAdPod.addChild(ad);
            }
            mAdPod = newAdPod;
        } else {
            mAdPod = null;
        }

        mAdBuffet = buffet;
    }

    public boolean hasAdPod() {
        return mAdPod != null;
    }

    @Nullable
    public AdInfoNode getAdPod() {
        return mAdPod;
    }

    /**
     * Returns the internal list, which is never null and may be empty.
     */
    @Nonnull
    public List<AdInfoNode> getAdBuffet() {
        return mAdBuffet;
    }

    /**
     * True when the pod, or any buffet ad, still has an unfetched wrapper anywhere beneath it.
     */
    public boolean hasUnresolvedEntities() {
        if (mAdPod == null || !mAdPod.hasUnresolvedEntities()) {
            for (AdInfo ad : mAdBuffet) {
                if (ad.hasUnresolvedEntities()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public static AdDocument retrieveAdDocument(AdHttpClient client, URI uri) throws AdParsingException,
            AdNetworkException {
        // Network failures from processRequest propagate as AdNetworkException; any exception
        // thrown during parsing is wrapped in AdParsingException.
        final String responseBody = client.processRequest(uri);

        final VastDocument document;

        try {
            document = VastVmapParser.loadVastDocument(responseBody);
        } catch (Exception e) {
            throw new AdParsingException(e);
        }

        return new AdDocument(client, document);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
                .add("Contains Ad Pod", hasAdPod())
                .add("Buffet Size", mAdBuffet.size())
                .toString();
    }

    /**
     * Orders nodes by ascending sequence number.
     */
    private static class AdInfoComparator implements Comparator<AdInfoNode>, Serializable {

        private static final long serialVersionUID = -5381639123549267879L;

        @Override
        public int compare(AdInfoNode o1, AdInfoNode o2) {
            return ComparisonChain.start().compare(o1.getSequence(), o2.getSequence()).result();
        }
    }

}
