/*
 * Models VAST ads as a tree. Container nodes group ads as a pod, ad nodes wrap one parsed ad and
 * its AdCreativeHolderNode, and a wrapper's fetched ads are added as children of the wrapper's
 * node. addChild sets each node's parent pointer, so beacons and cycle checks walk from a node up
 * to the root through callOnParents or callOnParentsAndThrow. resolveExternalEntities fetches
 * every wrapper and, for a non-pod node, cuts its children down to one chosen fallback. Until it
 * succeeds, getDisplayableAds leaves unresolved ads out, and hasUnresolvedEntities reports what is
 * still pending.
 */
package com.amazon.avod.ads.api.internal;

import com.amazon.avod.ads.api.AdException;
import com.amazon.avod.ads.api.AdInfo;
import com.amazon.avod.ads.api.AdInfoErrorCode;
import com.amazon.avod.ads.api.AdNetworkException;
import com.amazon.avod.ads.api.AdResolutionException;
import com.amazon.avod.ads.api.Creative;
import com.amazon.avod.ads.api.Duration;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.VastAd;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/**
 * AdInfoNode acts as a container for the various actual {@link AdInfo} objects for a given document.
 * An AdInfoNode may represent a VAST \<Ad>. The node enforces the VAST waterfall if it is a wrapper ad.
 */
public class AdInfoNode implements AdInfo {

    private final List<AdInfoNode> mChildren;
    @VisibleForTesting
    protected AdCreativeHolderNode mInfoContainer;
    /**
     * Set only by addChild on the new parent; null for the root.
     */
    private AdInfoNode mParent;

    private final String mAdId;
    @Nullable
    private final URI mErrorUri;
    private final boolean mIsAdPod;
    /**
     * Taken from the ad's sequence, or Integer.MAX_VALUE when the ad has none and for container
     * nodes.
     */
    private final int mSequence;

    private final AdHttpClient mHttpClient;

    public AdInfoNode(final AdHttpClient client, boolean adPod) {
        this(client, null, adPod);
    }

    public AdInfoNode(final AdHttpClient client, final VastAd parserObject) {
        this(client, parserObject, false);
    }

    public AdInfoNode(final AdHttpClient client, final VastAd parserObject, boolean adPod) {
        this.mChildren = Lists.newLinkedList();
        this.mParent = null;
        this.mHttpClient = Preconditions.checkNotNull(client);
        this.mIsAdPod = adPod;
        if (parserObject != null) {
            this.mAdId = parserObject.getId();
            this.mErrorUri = parserObject.getErrorUri();
            // The holder gets this node as its parent, so a wrapper's fetched ads are later added
            // as this node's children.
            this.mInfoContainer = new AdCreativeHolderNode(this, mHttpClient, parserObject.getAdData());
            mSequence = Optional.fromNullable(parserObject.getSequence()).or(Integer.MAX_VALUE);
        } else {
            this.mAdId = null;
            this.mErrorUri = null;
            mSequence = Integer.MAX_VALUE;
        }
    }

    /**
     * Reparents the node and appends it; child order follows the order of calls, and the waterfall
     * below relies on it when picking the first suitable child.
     */
    public void addChild(final AdInfoNode adInfoNode) {
        adInfoNode.mParent = this;
        mChildren.add(adInfoNode);
    }

    @Nullable
    public AdCreativeHolderNode getCreativeHolder() {
        return mInfoContainer;
    }

    public int getSequence() {
        return mSequence;
    }

    @Override
    public boolean isAdPod() {
        return mIsAdPod;
    }

    @Override
    public String getAdId() {
        return mAdId;
    }

    @Override
    public void sendImpression(final Duration playHead, final URI assetUri) throws AdNetworkException {
        // Fires impressions at this node's holder and every ancestor holder, so each wrapper in
        // the redirect chain is counted; each holder sends at most once.
        callOnParentsAndThrow(new ThrowingParentCaller<AdNetworkException>() {
            @Override
            public void call(AdInfoNode node) throws AdNetworkException {
                if (node.getCreativeHolder() != null) {
                    node.getCreativeHolder().sendImpression(playHead, assetUri);
                }
            }
        });
    }

    @Override
    public void sendError(final AdInfoErrorCode errorCode, final Duration playHead, final URI assetUri) throws
            AdNetworkException {
        // For each node from here to the root, the ad-level error URI is hit first and then the
        // holder's error URIs; the walk stops at the first AdNetworkException.
        callOnParentsAndThrow(new ThrowingParentCaller<AdNetworkException>() {
            @Override
            public void call(AdInfoNode node) throws AdNetworkException {
                if (node.getErrorUri() != null) {
                    mHttpClient.sendVastBeacon(node.getErrorUri(), playHead, assetUri, errorCode);
                }
                if (node.getCreativeHolder() != null) {
                    node.getCreativeHolder().sendError(errorCode, playHead, assetUri);
                }
            }
        });
    }

    @Override
    public List<AdInfo> getDisplayableAds() {
        final List<AdInfo> adsList;
        // A pod with any unresolved entity returns no ads at all.
        if (isAdPod() && hasUnresolvedEntities()) {
            adsList = Collections.emptyList();
        } else if (mChildren.isEmpty() && mInfoContainer != null && !mInfoContainer.hasUnresolvedEntities()) {
            adsList = Lists.<AdInfo>newArrayList(this);
        } else {
            adsList = Lists.newLinkedList();
            for (final AdInfoNode info : mChildren) {
                adsList.addAll(info.getDisplayableAds());
            }
        }
        return adsList;
    }

    @Override
    public List<Creative> getDisplayableCreatives() {
        // Needs a node built from a parsed ad, since container nodes have no holder.
        return mInfoContainer.getDisplayableCreatives();
    }

    @Override
    public boolean hasUnresolvedEntities() {
        // True if this node's holder is unresolved or any descendant is, checked recursively.
        if (mInfoContainer == null || !mInfoContainer.hasUnresolvedEntities()) {
            for (final AdInfo ad : mChildren) {
                if (ad.hasUnresolvedEntities()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public void resolveExternalEntities() throws AdException {
        // Resolving this node's own holder first may add fetched children, which the loop below
        // then resolves.
        if (mInfoContainer != null) {
            mInfoContainer.resolveExternalEntities();
        }
        if (hasUnresolvedEntities()) {
            AdException exception = null;
            // Every child is tried even after a failure; only the last exception is kept.
            for (final AdInfoNode node : mChildren) {
                try {
                    node.resolveExternalEntities();
                } catch (AdException e) {
                    exception = e;
                }
            }
            // A pod needs all of its children, so after every child has been tried, any failure is
            // rethrown.
            if (isAdPod()) {
                if (exception != null) {
                    throw exception;
                }
            } else {
                // Waterfall: choose the first fully resolved child that has a holder and no
                // required companion, but let a later non-pod candidate replace a pod one. For
                // example, children A (unresolved), B (requires a companion) and C (resolved) give
                // C.
                AdInfoNode finalNode = null;
                for (final AdInfoNode node : mChildren) {
                    if (!node.hasUnresolvedEntities() && node.getCreativeHolder() != null && !node.getCreativeHolder().hasRequiredCompanion()) {
                        if (finalNode == null) {
                            finalNode = node;
                        }
                        if (finalNode.isAdPod() && !node.isAdPod()) {
                            finalNode = node;
                        }
                    }
                }

                // With no candidate, the last child failure is rethrown, or an
                // AdResolutionException if no child failed.
                if (finalNode == null) {
                    if (exception != null) {
                        throw exception;
                    } else {
                        throw new AdResolutionException("Could not find a suitable child node.");
                    }
                }

                // The other children are dropped, so getDisplayableAds returns only the chosen
                // fallback.
                mChildren.clear();
                mChildren.add(finalNode);
            }
        }
    }

    /**
     * Visits this node first, then each ancestor up to the root, recursively.
     */
    public void callOnParents(final ParentCaller caller) {
        caller.call(this);

        if (mParent != null) {
            mParent.callOnParents(caller);
        }
    }

    /**
     * Same walk as callOnParents; an exception from the caller stops it before the remaining
     * ancestors are visited.
     */
    public <T extends Exception> void callOnParentsAndThrow(final ThrowingParentCaller<T> caller) throws T {
        caller.call(this);

        if (mParent != null) {
            mParent.callOnParentsAndThrow(caller);
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
                .add("Ad Pod", mIsAdPod)
                .add("Children", mChildren.size())
                .toString();
    }

    @Nullable
    private URI getErrorUri() {
        return mErrorUri;
    }

    /**
     * Action that callOnParents applies to each node on the walk to the root.
     */
    public interface ParentCaller {
        public void call(AdInfoNode node);
    }

    public interface ThrowingParentCaller<E extends Exception> {
        public void call(AdInfoNode node) throws E;
    }
}
