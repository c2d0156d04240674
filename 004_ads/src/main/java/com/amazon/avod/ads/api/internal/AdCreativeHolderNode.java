/*
 * Holds the creatives of one VAST ad for its owning AdInfoNode and follows wrapper redirects. The
 * constructor sorts the parsed inline or wrapper data into linear, non-linear and companion lists.
 * An inline ad counts as resolved at once, while a wrapper keeps its ad tag URI.
 * resolveExternalEntities first walks the parent chain to check that URI has not been seen, then
 * fetches it through AdDocument and attaches the fetched nodes as children of the owning node.
 * Impression and error beacons go out through the shared AdHttpClient, and impressions are sent at
 * most once per holder.
 */
package com.amazon.avod.ads.api.internal;

import com.amazon.avod.ads.api.AdException;
import com.amazon.avod.ads.api.AdInfoErrorCode;
import com.amazon.avod.ads.api.AdNetworkException;
import com.amazon.avod.ads.api.AdResolutionException;
import com.amazon.avod.ads.api.Creative;
import com.amazon.avod.ads.api.CreativeCompanionAds;
import com.amazon.avod.ads.api.CreativeLinear;
import com.amazon.avod.ads.api.CreativeNonLinearAds;
import com.amazon.avod.ads.api.CreativeType;
import com.amazon.avod.ads.api.Duration;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.VastAdData;
import com.amazon.avod.ads.parser.vast.VastCompanionAds;
import com.amazon.avod.ads.parser.vast.VastCreativeHolder;
import com.amazon.avod.ads.parser.vast.VastInline;
import com.amazon.avod.ads.parser.vast.VastWrapper;
import com.amazon.avod.ads.parser.vast.VastWrapperLinear;
import com.amazon.avod.ads.parser.vast.VastWrapperNonLinearAds;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The AdCreativeHolderNode contains the Linear, NonLinear, and Companion creatives for a given
 * {@link AdInfoNode}.
 */
public class AdCreativeHolderNode implements AdCreativeHolder {

    private final List<CreativeLinear> mLinearCreatives;
    private final List<CreativeNonLinearAds> mNonLinearCreatives;
    private final List<CreativeCompanionAds> mCompanionCreatives;
    /**
     * Error beacon URIs from the parsed data; stays null when no parsed data was given, in which
     * case sendError does nothing.
     */
    private List<URI> mErrors;
    /**
     * At most one of mInline and mWrapper is set, depending on the parsed data's type;
     * sendImpression reads whichever is non-null.
     */
    private VastInline mInline;
    private VastWrapper mWrapper;
    private final AdInfoNode mParent;

    private final AdHttpClient mHttpClient;
    /**
     * Flipped on the first sendImpression so that later calls, including concurrent ones, send
     * nothing.
     */
    private final AtomicBoolean mImpressionSent;

    /**
     * False until the wrapper's external document has been fetched, and true from the start for
     * inline data; hasUnresolvedEntities reports its negation.
     */
    private boolean mExternalResolved;
    /**
     * Ad tag URI of a wrapper and null for inline data; it is also the key the redirect cycle
     * detector collects.
     */
    @VisibleForTesting
    protected URI mExternalUri;

    public AdCreativeHolderNode(final AdInfoNode parent, final AdHttpClient client) {
        this(parent, client, null);
    }

    /**
     * With null parsed data the lists stay empty, no URI is set and the holder reports itself
     * unresolved, so resolving it throws AdResolutionException.
     */
    public AdCreativeHolderNode(final AdInfoNode parent, final AdHttpClient client, @Nullable final VastAdData parserObject) {
        this.mLinearCreatives = Lists.newLinkedList();
        this.mNonLinearCreatives = Lists.newLinkedList();
        this.mCompanionCreatives = Lists.newLinkedList();
        this.mErrors = null;
        this.mInline = null;
        this.mWrapper = null;
        this.mParent = Preconditions.checkNotNull(parent);
        this.mImpressionSent = new AtomicBoolean(false);
        this.mExternalUri = null;
        mExternalResolved = false;
        mHttpClient = Preconditions.checkNotNull(client);
        if (parserObject != null) {
            final List<? extends VastCreativeHolder> creativeList;
            if (parserObject instanceof VastInline) {
                this.mInline = (VastInline) parserObject;
                mExternalResolved = true;
                creativeList = this.mInline.getCreatives();
            } else if (parserObject instanceof VastWrapper) {
                this.mWrapper = (VastWrapper) parserObject;
                mExternalUri = this.mWrapper.getVASTAdTagURI();
                creativeList = this.mWrapper.getCreatives();
            } else {
                // Any other VastAdData subtype leaves the list null, which makes the check below
                // throw NullPointerException.
                creativeList = null;
            }

            Preconditions.checkNotNull(creativeList);

            // Creatives of any other kind are skipped; each wrapped creative gets this holder as
            // its parent and shares the HTTP client.
            for (final VastCreativeHolder creativeHolder : creativeList) {
                if (creativeHolder.getCreative() instanceof VastWrapperLinear) {
                    this.mLinearCreatives.add(new CreativeLinear(this, mHttpClient, (VastWrapperLinear) creativeHolder.getCreative()));
                } else if (creativeHolder.getCreative() instanceof VastWrapperNonLinearAds) {
                    this.mNonLinearCreatives.add(new CreativeNonLinearAds(this,
                                                                          mHttpClient,
                                                                          (VastWrapperNonLinearAds) creativeHolder.getCreative()));
                } else if (creativeHolder.getCreative() instanceof VastCompanionAds) {
                    // The last argument tells the companion group whether it came from inline
                    // rather than wrapper data.
                    this.mCompanionCreatives.add(new CreativeCompanionAds(this,
                                                                          mHttpClient,
                                                                          (VastCompanionAds) creativeHolder.getCreative(),
                                                                          mInline != null));
                }
            }

            this.mErrors = parserObject.getErrors();
        }
    }

    /**
     * True when at least one companion group's required setting is anything other than none, and
     * false for an empty companion list; AdInfoNode uses it to reject a waterfall candidate.
     */
    @Override
    public boolean hasRequiredCompanion() {
        boolean requiredCompanion = false;
        for (CreativeCompanionAds companionAds : mCompanionCreatives) {
            requiredCompanion = requiredCompanion || (requiredCompanion || companionAds.getAdsRequired() != VastCompanionAds.AdsRequired.none);
        }
        return requiredCompanion;
    }

    @Override
    public void sendImpression(Duration playHead, URI assetUri) throws AdNetworkException {
        // getAndSet makes the check and the flag change one atomic step, so only the first caller
        // goes on to send.
        if (!mImpressionSent.getAndSet(true)) {
            // firstNonNull throws NullPointerException when both are null, so this needs a holder
            // built from inline or wrapper data.
            final VastAdData data = MoreObjects.firstNonNull(mInline, mWrapper);
            mHttpClient.sendVastBeacon(data.getImpressions(), playHead, assetUri);
        }
    }

    @Override
    public void sendError(AdInfoErrorCode errorCode, Duration playHead, URI assetUri) throws AdNetworkException {
        if (mErrors != null) {
            mHttpClient.sendVastBeacon(mErrors, playHead, assetUri, errorCode);
        }
    }

    @Override
    public void resolveExternalEntities() throws AdException {
        // Holders that are already resolved, including every inline one, return without any
        // network call.
        if (!mExternalResolved) {
            if (mExternalUri == null) {
                throw new AdResolutionException("The external uri of a wrapper is null.");
            }
            // The check runs before the fetch, so a redirect loop fails at once instead of
            // requesting the same tags again and again.
            if (checkForCycles()) {
                throw new AdResolutionException("Cycle in wrapper resolution");
            }

            // The fetched document's pod and buffet nodes become children of the owning
            // AdInfoNode, not of this holder; AdInfoNode.resolveExternalEntities then resolves
            // them and picks one.
            final AdDocument doc= AdDocument.retrieveAdDocument(mHttpClient, mExternalUri);
            if (doc.getAdPod() != null) {
                getParent().addChild(doc.getAdPod());
            }
            if (doc.getAdBuffet() != null) {
                for (AdInfoNode node : doc.getAdBuffet()) {
                    getParent().addChild(node);
                }
            }

            // Set only after the fetch and parse succeed, so a failed attempt leaves the holder
            // unresolved and a later call tries again.
            mExternalResolved = true;
        }
    }

    @Override
    public boolean hasUnresolvedEntities() {
        return !mExternalResolved;
    }

    /**
     * Output order is linear, then non-linear, then companions; a displayable companion group adds
     * all of its companions without filtering them one by one.
     */
    @Override
    public List<Creative> getDisplayableCreatives() {

        final List<Creative> output = Lists.newLinkedList();

        for (final Creative creative : mLinearCreatives) {
            if (creative.isDisplayable()) {
                output.add(creative);
            }
        }
        for (final Creative creative : mNonLinearCreatives) {
            if (creative.isDisplayable()) {
                output.add(creative);
            }
        }
        for (final CreativeCompanionAds creative : mCompanionCreatives) {
            if (creative.isDisplayable()) {
                output.addAll(creative.getCompanions());
            }
        }

        return output;
    }

    /**
     * These getters return the live internal lists, so changes a caller makes show up in this
     * holder.
     */
    @Nonnull
    public List<CreativeLinear> getLinearCreatives() {
        return mLinearCreatives;
    }

    @Nonnull
    public List<CreativeNonLinearAds> getNonLinearCreatives() {
        return mNonLinearCreatives;
    }

    @Nonnull
    public List<CreativeCompanionAds> getCompanionCreatives() {
        return mCompanionCreatives;
    }

    /**
     * Linear and non-linear requests return the internal lists viewed as List<Creative>; companion
     * requests build a new flattened list; any other type gets an immutable empty list.
     */
    @Nonnull
    public List<Creative> getCreatives(final CreativeType type) {
        List<Creative> creatives = Collections.emptyList();
        if (type == CreativeType.linear) {
            creatives = (List<Creative>) (List<?>) mLinearCreatives;
        } else if (type == CreativeType.nonlinear) {
            creatives = (List<Creative>)(List<?>) mNonLinearCreatives;
        } else if (type == CreativeType.companion) {
            creatives = Lists.newLinkedList();
            for (final CreativeCompanionAds companion : mCompanionCreatives) {
                creatives.addAll(companion.getCompanions());
            }
        }
        return creatives;
    }

    @Nonnull
    public AdInfoNode getParent() {
        return mParent;
    }

    /**
     * Visible for unit testing.
     *
     * @return the external URI.
     */
    @VisibleForTesting
    URI getExternalUri() {
        return mExternalUri;
    }

    /**
     * Walks from the owning node up to the root, collecting each creative holder's external URI.
     * The owning node's own holder is visited first, so a repeat means an ancestor wrapper has the
     * same URI. Returns true when the detector throws.
     */
    @VisibleForTesting
    boolean checkForCycles() {
        boolean hasCycle = true;
        try {
            getParent().callOnParentsAndThrow(new RedirectCycleDetector());
            hasCycle = false;
        } catch (CycleFoundException e) {
            // a wrapper URI repeats in the parent chain
        }
        return hasCycle;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
                .add("Wrapper", mWrapper != null)
                .add("Inline", mInline != null)
                .add("Linear Count", mLinearCreatives.size())
                .add("NonLinear Count", mNonLinearCreatives.size())
                .add("Companion Count", mCompanionCreatives.size())
                .toString();
    }

    /**
     * Its set lives for one walk, so each check needs a new instance; nodes without a creative
     * holder, such as pod containers, are skipped.
     */
    private static class RedirectCycleDetector implements AdInfoNode.ThrowingParentCaller<CycleFoundException> {
        Set<URI> mSeenUris = Sets.newHashSet();

        @Override
        public void call(AdInfoNode node) throws CycleFoundException {
            if (node.getCreativeHolder() != null) {
                if (mSeenUris.contains(node.getCreativeHolder().getExternalUri())) {
                    throw new CycleFoundException();
                }
                mSeenUris.add(node.getCreativeHolder().getExternalUri());
            }
        }
    }

    /**
     * Checked exception used only to stop the parent walk as soon as a repeated URI is found.
     */
    private static class CycleFoundException extends Exception {

        private static final long serialVersionUID = 8958673571457503425L;

    }

}
