/*
 * Wraps a single MusicProduct as an album element under an id. Its builder returns null and logs a
 * warning when the id, the product or the product's album title is missing. Unlike the music
 * builder it keeps no dirty flag, so build can be called repeatedly and returns a new album each
 * time from the current values.
 */
package com.amazon.avod.imdb.xray.elements;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class XraySoundtrackAlbum extends XrayElement {
	private final MusicProduct mProduct;

	private XraySoundtrackAlbum(@Nonnull final String id,  @Nonnull final MusicProduct product) {
		super(id, XrayElementType.ALBUM);
		this.mProduct = product;
	}

	@Nonnull
	public MusicProduct getMusicProduct() {
		return this.mProduct;
	}

	@Override
	public String toString() {
		return String.format("%s album: %s", this.getId(), this.getMusicProduct());
	}

	public static class XraySoundtrackAlbumBuilder {
		private MusicProduct mProduct;
		private String mId;

		public XraySoundtrackAlbumBuilder() {
			this.reset();
		}
		
		public void reset() {
			this.mId = null;
			this.mProduct = null;
		}

		public XraySoundtrackAlbumBuilder setId(final String id) {
			this.mId = id;
			return this;
		}

		public XraySoundtrackAlbumBuilder setProduct(final MusicProduct product) {
			this.mProduct = Preconditions.checkNotNull(product);
			return this;
		}

		public XraySoundtrackAlbum build() {
			XraySoundtrackAlbum album = null;

			// A product whose album title is null rejects the album even when the id and product
			// are both set.
			if (this.mId == null || this.mProduct == null || this.mProduct.getAlbumTitle() == null) {
				DLog.warnf("Missing id or album information required for soundtrack: id = %s, product = %s", this.mId, this.mProduct);
			} else {
				album = new XraySoundtrackAlbum(this.mId, this.mProduct);
			}

			return album;
		}
	}
}
