package com.amazon.avod.ads.api;

import com.amazon.avod.ads.api.internal.AdCreativeHolderNode;
import com.amazon.avod.ads.api.internal.AdInfoNode;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.VastIcon;
import com.amazon.avod.ads.parser.vast.VastInlineLinear;
import com.amazon.avod.ads.parser.vast.VastMediaFile;
import com.amazon.avod.ads.parser.vast.VastVideoClickLink;
import com.amazon.avod.ads.parser.vast.VastWrapperLinear;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Public API class for a Linear VAST Creative.
 */
public class CreativeLinear extends Creative {
    
    /**
     * Icons declared on this creative only. getIcons() on any creative reads this field directly,
     * so each creative in the chain contributes only its own icons.
     */
    private final @Nonnull List< Icon > mIcons = Lists.newLinkedList();
    private final @Nonnull VastWrapperLinear mWrapperLinear;
    private final @Nullable VastInlineLinear mInlineLinear;
    private final @Nullable Duration mDuration;
    private final @Nullable Offset mSkipOffset;
    private final @Nullable List< MediaFile > mMediaFiles;
    private final @Nullable URI mClickThrough;

    /**
     * @param parent parent node of this creative node in the API tree.
     * @param httpClient HTTP client used to send beacons
     * @param parserObject If the object is a Wrapper, {@link #isDisplayable()} will always return false.
     *            {@link #getClickThroughUri()} etc will return null.
     */
    public CreativeLinear(final @Nonnull AdCreativeHolderNode parent, final @Nonnull AdHttpClient httpClient,
            final @Nonnull VastWrapperLinear parserObject) {
        super(Preconditions.checkNotNull(parent), Preconditions.checkNotNull(httpClient), parserObject.getTrackingEvents());

        mWrapperLinear = Preconditions.checkNotNull(parserObject);
        
        /* Handle Icons */
        if (mWrapperLinear.getIcons() != null) {
            // Wrapper linears can carry icons too, so icons are collected whether this is a
            // Wrapper or an InLine.
            for (final VastIcon icon : mWrapperLinear.getIcons()) {
                mIcons.add(new Icon(getHttpClient(), icon));
            }
        }
        
        /* Note that "displayable" here means that this class represents an Inline Linear, and not a Wrapper Linear. */
        if (parserObject instanceof VastInlineLinear) {
            // Only the InLine subtype has a duration, skip offset, media files and click-through.
            // For a Wrapper, all of these stay null.
            mInlineLinear = (VastInlineLinear) parserObject;
            mDuration = new Duration(mInlineLinear.getDuration());
            // Skip offset is optional. Null means the creative is not skippable.
            if (mInlineLinear.getSkipOffset() != null) {
                mSkipOffset = new Offset(mInlineLinear.getSkipOffset());
            } else {
                mSkipOffset = null;
            }

            // The InLine media file list is read without a null check. The result has one
            // MediaFile per VastMediaFile, in document order.
            mMediaFiles = Lists.newArrayListWithCapacity(mInlineLinear.getMediaFiles().size());
            for (final VastMediaFile vmf : mInlineLinear.getMediaFiles()) {
                mMediaFiles.add(new MediaFile(vmf));
            }
            
            // Both VideoClicks and its ClickThrough are optional. If either is missing, the
            // click-through is null.
            if ((mInlineLinear.getVideoClicks() != null) && (mInlineLinear.getVideoClicks().getClickThrough() != null)) {
                mClickThrough = mInlineLinear.getVideoClicks().getClickThrough().getUri();
            } else {
                mClickThrough = null;
            }
        } else {
            // isDisplayable() and the null returns of the getters rely on every InLine-only field
            // being null here.
            mInlineLinear = null;
            mClickThrough = null;
            mSkipOffset = null;
            mMediaFiles = null;
            mDuration = null;
        }
    }

    @Override
    public @Nonnull CreativeType getCreativeType() {
        return CreativeType.linear;
    }
    
    /**
     * {@inheritDoc}
     * If a Linear creative is a <InLine>, then it is displayable, if it is a
     * <Wrapper>, then it is not.
     */
    @Override
    public boolean isDisplayable() {
        return (mInlineLinear != null);
    }

    /**
     * @return The duration of this creative, or null if this {@link Creative} is
     *         not displayable as a Creative.  Make sure to call {@link #isDisplayable()}
     *         first.
     */
    public @Nullable Duration getDuration() {
        return mDuration;
    }

    /**
     * @return the offset at which the VAST client may display a "skip" control, or null if not skippable.
     */
    public @Nullable Offset getSkipOffset() {
        return mSkipOffset;
    }
    
    /**
     * @return URI to be used if the user clicks through the linear ad, or null if this is not displayable, or if there is no clickthrough URI.
     *      Make sure to call {@link #isDisplayable()} first.
     */
    public @Nullable URI getClickThroughUri() {
        return mClickThrough;
    }

    /**
     * Call each of the <ClickTracking> URIs within the <VideoClicks> element.
     * @param playHead the current play head position
     * @param assetUri the URI of the asset being played
     * @throws AdNetworkException
     */
    public void sendClickThroughEvent(final Duration playHead, final URI assetUri)
            throws AdNetworkException {

        // This creative's own click tracking is sent first, then that of the linear creatives of
        // each parent ad.
        internalSendClickThroughEvent(playHead, assetUri);

        /* After executing event on THIS, execute for each of the parents of THIS... */
        getAdInfoNode().callOnParentsAndThrow(new AdInfoNode.ThrowingParentCaller<AdNetworkException>() {
            @Override
            public void call(final AdInfoNode node) throws AdNetworkException {
                // The walk may visit this ad's own node. Skipping it keeps these click beacons
                // from being sent twice. Ads without a creative holder are passed over.
                if ((node != getAdInfo()) && (node.getCreativeHolder() != null)) {
                    // Every linear creative of a parent ad is beaconed, not only one matching this
                    // creative. The first AdNetworkException thrown stops all remaining beacons.
                    for (CreativeLinear creative : node.getCreativeHolder().getLinearCreatives()) {
                        creative.internalSendClickThroughEvent(playHead, assetUri);
                    }
                }
            }
        });
    }

    private void internalSendClickThroughEvent(final Duration playHead, final URI assetUri)
            throws AdNetworkException {
        // Uses the wrapper view, so click tracking from both Wrapper and InLine creatives is sent.
        // A missing VideoClicks or ClickTracking means no beacons.
        if ((mWrapperLinear.getVideoClicks() != null) && (mWrapperLinear.getVideoClicks().getClickTracking() != null)) {
            for (VastVideoClickLink clickLink : mWrapperLinear.getVideoClicks().getClickTracking()) {
                this.getHttpClient().sendVastBeacon(clickLink.getUri(), playHead, assetUri);
            }
        }
    }
    
    /**
     * @return MediaFiles to display this {@link Creative} to the user, or null if the creative is not displayable.
     *      Make sure to call {@link #isDisplayable()} first.
     */
    public @Nullable List< MediaFile > getMediaFiles() {
        if (mMediaFiles != null) {
            // A read-only view, so callers cannot change the list built in the constructor.
            return Collections.unmodifiableList(mMediaFiles);
        } else {
            return null;
        }
    }

    /**
     * Collects the icons of the linear creatives of this ad and its parent ads.
     * 
     * @return a list of {@link Icon}s to display along with the creative, keeping only the
     *      first icon found for each program.
     */
    public @Nonnull List< Icon > getIcons() {
        // Insertion-ordered map keyed by program. The first icon seen for a program wins, and
        // later icons for that program from other creatives or parent ads are dropped. The order
        // follows the callOnParents walk.
        final LinkedHashMap< String, Icon > iconMap = Maps.newLinkedHashMap();
        getAdInfoNode().callOnParents(new AdInfoNode.ParentCaller() {
            @Override
            public void call(final AdInfoNode node) {
                if (node.getCreativeHolder() != null) {
                    final List< CreativeLinear > linearCreatives = node.getCreativeHolder().getLinearCreatives();
                    for (CreativeLinear creativeLinear : linearCreatives) {
                        for (Icon icon : creativeLinear.mIcons) {
                            if (!iconMap.containsKey(icon.getProgram())) {
                                iconMap.put(icon.getProgram(), icon);
                            }
                        }
                    }
                }
            }
        });
        
        // A new list on each call, so callers may change it freely.
        return Lists.newLinkedList(iconMap.values());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
                .add("Duration", mDuration)
                .add("Skip Offset", mSkipOffset)
                .add("Icon Count", mIcons.size())
                .toString();
    }
}
