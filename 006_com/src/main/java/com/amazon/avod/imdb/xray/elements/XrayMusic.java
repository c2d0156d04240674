/*
 * Holds a music track element as an id, a track name and immutable lists of products and related
 * names, all fixed when it is built. Instances come only from a Builder obtained through
 * newBuilder. The Builder collects values, checks the id and track name in build, and returns null
 * with a logged warning instead of throwing when either is missing. A Builder may build once;
 * reset must run before it builds again.
 */
package com.amazon.avod.imdb.xray.elements;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
* The concrete XrayElement implementation for Music objects
*/
public class XrayMusic extends XrayElement {
	private final List<MusicProduct> mProducts;
	private final List<RelatedName> mRelatedNames;
	private final String mTrackName;

	public static Builder newBuilder() {
		return new Builder();
	}

	private XrayMusic(@Nonnull final String id, @Nonnull final String trackName,
			@Nonnull final Iterable<MusicProduct> relatedProducts,
			@Nonnull final Iterable<RelatedName> relatedNames) {
		super(id, XrayElementType.MUSIC);
		this.mTrackName = Preconditions.checkNotNull(trackName);
		// ImmutableList.copyOf takes a snapshot of the builder's lists, so a later reset that
		// clears them leaves this element's lists unchanged; it also throws on null elements,
		// which the builder's add methods already reject.
		this.mProducts = ImmutableList.copyOf(relatedProducts);
		this.mRelatedNames = ImmutableList.copyOf(relatedNames);
	}

	@Nonnull
	public String getTrackName() {
		return this.mTrackName;
	}
	
	@Nonnull
	public List<MusicProduct> getMusicProducts() {
	    return this.mProducts;
	}
	
	@Nonnull
	public List<RelatedName> getRelatedNames() {
	    return this.mRelatedNames;
	}

	/**
	 * Builder for {@link com.amazon.avod.imdb.xray.elements.XrayMusic} objects. Elements will be dropped and logged if any
	 * required values are missing.
	 */
	@NotThreadSafe
	public static class Builder {
		private String mId;
		private String mTrackName;
		private final List<RelatedName> mRelatedNames = Lists.newLinkedList();
		private final List<MusicProduct> mRelatedProducts = Lists.newLinkedList();
		/**
		 * Set by build and cleared only by reset; while it is true, build throws
		 * IllegalStateException.
		 */
		private boolean mIsDirty = false;
		
		private Builder() { }
		
		public void reset() {
			this.mId = null;
			this.mTrackName = null;
			this.mRelatedNames.clear();
			this.mRelatedProducts.clear();
			this.mIsDirty = false;
		}

		public Builder setId(final String id) {
			this.mId = id;
			return this;
		}
		
		public Builder setTrackName(final String trackName) {
		    this.mTrackName = trackName;
		    return this;
		}
		
		public Builder addRelatedProduct(final MusicProduct product) {
		    // A null product throws NullPointerException here at once, rather than being dropped
		    // later at build.
		    this.mRelatedProducts.add(Preconditions.checkNotNull(product));
		    return this;
		}
		
		public Builder addRelatedName(final RelatedName relatedName) {
		    this.mRelatedNames.add(Preconditions.checkNotNull(relatedName));
		    return this;
		}
		
		public XrayMusic build() {
		    Preconditions.checkState(!this.mIsDirty, "build has already been called: call reset before calling build again");
		    // The dirty flag is set here even if there are validation errors (eg missing values); reset must be called
		    // before building again.
		    this.mIsDirty = true;
		    XrayMusic newMusic = null;
            // The id is checked first, so when both id and track name are missing only the
            // missing-id warning is logged; either way null is returned.
            if (this.mId == null) {
                DLog.warnf("No id defined for soundtrack item: trackName=%s", this.mTrackName);
            } else if (this.mTrackName == null) {
                DLog.warnf("No track name defined for soundtrack item: id=%s", this.mId);
            } else {
                newMusic = new XrayMusic(this.mId, this.mTrackName, this.mRelatedProducts, this.mRelatedNames);
            }
			return newMusic;
		}
	}
}
