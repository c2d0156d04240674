/*
 * Wraps a CoverArtTitleModel with a required order date and an optional season number, and
 * forwards the display getters to the wrapped model. Builder passes its cover-art setters on to a
 * CoverArtTitleModel.Builder, then hands the built model to the private constructor. Building,
 * unparceling and Java deserialization all construct through a constructor that calls
 * validateFields, so a season-type title without a season number cannot exist. Java serialization
 * goes through SerializationProxy: writeReplace swaps in the proxy, readResolve rebuilds through
 * the validating constructor, and readObject refuses this class's own stream form.
 */
package com.amazon.avod.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.avod.core.constants.ContentType;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Cover art title model with an order date and an optional season number.
 */
@Immutable
public final class YVLCoverArtTitleModel implements Parcelable, Serializable {

    /**
     * Parcel.readParcelable uses this creator to rebuild instances; createFromParcel defers to the
     * Parcel constructor, which must read fields in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<YVLCoverArtTitleModel> CREATOR = new Parcelable.Creator<YVLCoverArtTitleModel>() {
        @Override
        public YVLCoverArtTitleModel createFromParcel(final Parcel in) {
            return new YVLCoverArtTitleModel(in);
        }

        @Override
        public YVLCoverArtTitleModel[] newArray(final int size) {
            return new YVLCoverArtTitleModel[size];
        }
    };

    @Nonnull
    private final CoverArtTitleModel mTitleModel;

    @Nonnull
    private final Long mOrderDate;

    // Optional
    @Nullable
    private final Integer mSeasonNumber;

    /**
     * Lazily filled hash cache where zero means not yet computed, which is why it is not final; it
     * is neither parceled nor proxied, so it is recomputed after either round trip.
     */
    private int mHashCode;

    /**
     * Gets a new Builder instance.
     *
     * @return builds
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Shared by Builder.build and SerializationProxy.readResolve, so both paths get the same
     * validation after the fields are assigned.
     */
    private YVLCoverArtTitleModel(@Nonnull final CoverArtTitleModel titleModel,
                                  @Nonnull final Long orderDate,
                                  @Nullable final Integer seasonNumber) {
        mTitleModel = titleModel;
        mOrderDate = orderDate;
        mSeasonNumber = seasonNumber;
        validateFields();
    }

    /**
     * Reads the parcelable, then the long, then the tagged value, matching writeToParcel;
     * reordering either side misaligns every later field. readLong yields a primitive, so the
     * order date is never null on this path.
     */
    private YVLCoverArtTitleModel(@Nonnull final Parcel in) {
        mTitleModel = in.readParcelable(getClass().getClassLoader());
        mOrderDate = in.readLong();
        // The season number is optional, so it is parceled as a nullable value.
        mSeasonNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        validateFields();
    }

    /**
     * A SEASON content type needs a non-null season number, and every other type accepts null. For
     * example, content type SEASON with season number null fails checkArgument with
     * IllegalArgumentException. A null order date fails checkNotNull with NullPointerException.
     */
    private void validateFields() {
        Preconditions.checkArgument(mSeasonNumber != null || !ContentType.isSeason(mTitleModel.getContentType()),
                "Season number cannot be null for season content type");
        Preconditions.checkNotNull(mOrderDate, "Order date cannot be null");
    }

    // ---------------- Public Getters ----------------
    @Nonnull
    public String getAsin() {
        return getTitleModel().getAsin();
    }

    @Nonnull
    public String getTitle() {
        return getTitleModel().getTitle();
    }

    @Nonnull
    public String getDescription() {
        return getTitleModel().getDescription();
    }

    @Nonnull
    public ContentType getContentType() {
        return getTitleModel().getContentType();
    }

    @Nonnull
    public String getRawImageUrl() {
        return getTitleModel().getRawImageUrl();
    }

    @Nonnull
    public boolean isAdultContent() {
        return getTitleModel().isAdultContent();
    }

    @Nonnull
    public boolean isPrimeDownload() {
        return getTitleModel().isPrimeDownload();
    }

    public String getPrimeOfferAsin() {
        return getTitleModel().getPrimeOfferAsin();
    }

    @Nonnull
    public long getPrimeOfferEnd() {
        return getTitleModel().getPrimeOfferEnd();
    }

    public boolean showHdEmblem() {
        return getTitleModel().showHdEmblem();
    }

    public boolean showPrimeEmblem() {
        return getTitleModel().showPrimeEmblem();
    }

    /**
     * Required.
     *
     * @return The date when this title was ordered.
     */
    @Nonnull
    public Long getOrderDate() {
        return mOrderDate;
    }

    /**
     * @return The season number.  Must be present for season title models.
     */
    @Nullable
    public Integer getSeasonNumber() {
        return mSeasonNumber;
    }

    public CoverArtTitleModel getTitleModel() {
        return mTitleModel;
    }

    /**
     * Builder object used to build {@link YVLCoverArtTitleModel}.
     */
    public static class Builder {
        private CoverArtTitleModel.Builder mCoverArtBuilder;
        private Long mOrderDate;
        private Integer mSeasonNumber;

        /**
         * Each Builder starts from its own fresh cover-art builder, so separate builders never
         * share cover-art state.
         */
        private Builder() {
            mCoverArtBuilder = CoverArtTitleModel.newBuilder();
        }

        public Builder setAsin(final String asin) {
            // Keeps whatever builder the call returns, so chaining works whether the inner builder
            // returns itself or a new instance; the other setters follow the same pattern.
            mCoverArtBuilder = mCoverArtBuilder.setAsin(asin);
            return this;
        }

        public Builder setTitle(final String title) {
            mCoverArtBuilder = mCoverArtBuilder.setTitle(title);
            return this;
        }

        public Builder setDescription(final String description) {
            mCoverArtBuilder = mCoverArtBuilder.setDescription(description);
            return this;
        }

        public Builder setContentType(final ContentType contentType) {
            mCoverArtBuilder = mCoverArtBuilder.setContentType(contentType);
            return this;
        }

        public Builder setRawImageUrl(final String rawImageUrl) {
            mCoverArtBuilder = mCoverArtBuilder.setRawImageUrl(rawImageUrl);
            return this;
        }

        public Builder setIsAdultContent(final boolean isAdultContent) {
            mCoverArtBuilder = mCoverArtBuilder.setIsAdultContent(isAdultContent);
            return this;
        }

        public Builder setIsPrimeDownload(final boolean isPrimeDownload) {
            mCoverArtBuilder = mCoverArtBuilder.setIsPrimeDownload(isPrimeDownload);
            return this;
        }

        public Builder setPrimeOfferAsin(final String primeOfferAsin) {
            mCoverArtBuilder = mCoverArtBuilder.setPrimeOfferAsin(primeOfferAsin);
            return this;
        }

        public Builder setPrimeOfferEnd(final long primeOfferEnd) {
            mCoverArtBuilder = mCoverArtBuilder.setPrimeOfferEnd(primeOfferEnd);
            return this;
        }

        public Builder setShowHdEmblem(final boolean showHdEmblem) {
            mCoverArtBuilder = mCoverArtBuilder.setShowHdEmblem(showHdEmblem);
            return this;
        }

        public Builder setShowPrimeEmblem(final boolean showPrimeEmblem) {
            mCoverArtBuilder = mCoverArtBuilder.setShowPrimeEmblem(showPrimeEmblem);
            return this;
        }

        /**
         * Required field.  The date when this title was ordered.
         *
         * @param orderDate Date to which the title was ordered.
         * @return {@link com.amazon.avod.core.YVLCoverArtTitleModel.Builder}
         */
        public Builder setOrderDate(final Long orderDate) {
            // Leaving this unset passes null to the constructor, and build then fails with "Order
            // date cannot be null".
            mOrderDate = orderDate;
            return this;
        }

        /**
         * @param seasonNumber The season number.  Must be present for season title models.
         * @return {@link com.amazon.avod.core.YVLCoverArtTitleModel.Builder}
         */
        public Builder setSeasonNumber(final Integer seasonNumber) {
            mSeasonNumber = seasonNumber;
            return this;
        }

        /**
         * Creates a {@link YVLCoverArtTitleModel}.
         */
        public YVLCoverArtTitleModel build() {
            // The cover-art model is built first, so any checks in CoverArtTitleModel's builder
            // run before this class's order-date and season rules.
            final CoverArtTitleModel coverArtModel = mCoverArtBuilder.build();
            return new YVLCoverArtTitleModel(coverArtModel, mOrderDate, mSeasonNumber);
        }
    }

    // ---------------- Equals and Hashcode ----------------
    @Override
    public boolean equals(final Object obj) {
        // The cached hash is not compared. Objects.equal is null-safe, so two models that both
        // lack a season number still compare equal on that field.
        if (obj == this) {
            return true;
        } else if (!(obj instanceof YVLCoverArtTitleModel)) {
            return false;
        }

        final YVLCoverArtTitleModel model = (YVLCoverArtTitleModel) obj;
        return Objects.equal(model.getTitleModel(), getTitleModel())
                && Objects.equal(model.getOrderDate(), getOrderDate())
                && Objects.equal(model.getSeasonNumber(), getSeasonNumber());
    }

    @Override
    public int hashCode() {
        // Zero marks an empty cache; if the three fields really hash to zero, the hash is
        // recomputed on each call but stays correct. Fields are final, so every thread that races
        // here computes the same value.
        if (mHashCode == 0) {
            mHashCode = Objects.hashCode(getTitleModel(), getOrderDate(), getSeasonNumber());
        }
        return mHashCode;
    }

    @Override
    public String toString() {
        // Only the ASIN and title appear in the output; order date and season are left out.
        return String.format("YVLCoverArtTitleModel[asin=%s, title=%s]", getAsin(), getTitle());
    }

    @Override
    public int describeContents() {
        // Zero means the parceled form carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // writeParcelable records the class along with the content, so the reader can resolve it
        // with the class loader it is given. writeLong unboxes the order date. writeValue tags its
        // type, which lets a null season number be written and read back as null.
        out.writeParcelable(mTitleModel, 0);
        out.writeLong(mOrderDate);
        out.writeValue(mSeasonNumber);
    }

    /** Serialization Proxy. */
    @Immutable
    private static class SerializationProxy implements Serializable {

        /**
         * A fixed UID keeps existing serialized proxies readable after compatible changes to this
         * proxy class.
         */
        private static final long serialVersionUID = 4167206904784547006L;

        @Nonnull
        private final CoverArtTitleModel mTitleModel;

        @Nonnull
        private final Long mOrderDate;

        // Optional
        @Nullable
        private final Integer mSeasonNumber;

        /**
         * Constructor for proxy.
         *
         * @param model Model object.
         */
        private SerializationProxy(final YVLCoverArtTitleModel model) {
            // Only the three data fields are copied; the hash cache is left behind and rebuilt on
            // demand.
            this.mTitleModel = model.mTitleModel;
            this.mOrderDate = model.mOrderDate;
            this.mSeasonNumber = model.mSeasonNumber;
        }

        /**
         * Rebuilds the model from the proxy.
         *
         * @return The model described by this proxy.
         */
        @SuppressWarnings("unused")
        private Object readResolve() {
            // Rebuilding through the private constructor reapplies validateFields. A stream whose
            // season-type title has no season number therefore fails during deserialization.
            return new YVLCoverArtTitleModel(mTitleModel, mOrderDate, mSeasonNumber);
        }
    }

    /**
     * Overwrites writeReplace to prefer proxy over serialized class.
     *
     * @return The proxy instead of this model.
     */
    private Object writeReplace() {
        // Replaces this instance with its proxy at write time, so only the proxy's form ever
        // reaches a stream.
        return new SerializationProxy(this);
    }

    /**
     * Overwrites to ensure we use the proxy via the writeReplace method.
     *
     * @param stream Stream.
     */
    @SuppressWarnings("unused")
    private void readObject(final ObjectInputStream stream) throws InvalidObjectException {
        // Any stream holding this class's direct form is rejected. This prevents an instance from
        // being deserialized without passing through validateFields.
        throw new InvalidObjectException("Proxy required");
    }
}
