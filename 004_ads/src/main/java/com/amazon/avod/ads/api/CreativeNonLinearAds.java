package com.amazon.avod.ads.api;

import com.amazon.avod.ads.api.internal.AdCreativeHolderNode;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.VastInlineNonLinearAds;
import com.amazon.avod.ads.parser.vast.VastNonLinearAds;
import com.amazon.avod.ads.parser.vast.VastWrapperNonLinear;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Container for one or more {@link CreativeNonLinear}s.
 */
public class CreativeNonLinearAds extends Creative {
    
    private final @Nonnull List< CreativeNonLinear > mNonLinearAds = Lists.newLinkedList();
    private final boolean mDisplayable;

    /**
     * @param parent parent node of this creative node in the API tree.
     * @param httpClient HTTP client used to send beacons
     * @param parserObject If the object is a Wrapper, {@link #isDisplayable()} will always return false.
     */
    public CreativeNonLinearAds(final @Nonnull AdCreativeHolderNode parent, final @Nonnull AdHttpClient httpClient,
            final @Nonnull VastNonLinearAds parserObject) {
        
        super(Preconditions.checkNotNull(parent), Preconditions.checkNotNull(httpClient), parserObject.getTrackingEvents());
        // Displayability is fixed here from the group type. Each child CreativeNonLinear decides
        // its own from its own parser object.
        mDisplayable = parserObject instanceof VastInlineNonLinearAds;
        
        // Children get this group as their parent so their click events can reach the ad node.
        // getNonLinearAds() is read without a null check.
        for (VastWrapperNonLinear wrapperNonLinear : parserObject.getNonLinearAds()) {
            mNonLinearAds.add(new CreativeNonLinear(getHttpClient(), this, wrapperNonLinear));
        }
    }

    @Override
    public @Nonnull CreativeType getCreativeType() {
        return CreativeType.nonlinear;
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * If a CreativeNonLinearAds is a <InLine>, then it is displayable, if it is a
     * <Wrapper>, then it is not.
     */
    @Override
    public boolean isDisplayable() {
        return mDisplayable;
    }
    
    /**
     * @return the {@link CreativeNonLinear}s contained within this group of Non Linear ads.
     */
    public @Nonnull List<CreativeNonLinear> getNonLinearAds() {
        // Returns the live list, not a copy. Click propagation from other ads iterates this same
        // list.
        return mNonLinearAds;
    }
}
