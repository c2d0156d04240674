package com.amazon.avod.cms;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 *  Class which holds a custom CMS store item's id, last accessed time and create reason.
 */
public class CMSStoreItem {

    /**
     * Every built item carries this id, so there is only one store item identity.
     */
    public static final String CMS_STORE_ITEM_ID = "com.amazon.avod.store_item_id";
    private final String mStoreItemId;
    private final long mLastAccessedTimeMilliseconds;
    private final CreateReason mCreateReason;

    /**
     * Rejects a null reason with NullPointerException before any builder exists.
     */
    public static Builder newBuilder(@Nonnull final CreateReason createReason) {
        checkNotNull(createReason, "create reason cannot be null.");
        return new Builder(createReason);
    }

    private CMSStoreItem(final String storeItemId,
                         final long lastAccessedTimeMilliseconds,
                         final CreateReason createReason) {
        mStoreItemId = storeItemId;
        mLastAccessedTimeMilliseconds = lastAccessedTimeMilliseconds;
        mCreateReason = createReason;
    }

    @Nonnull
    public String getCMSStoreItemId() {
        return mStoreItemId;
    }

    @Nonnull
    public Date getCMSStoreItemLastAccessedDate() {
        // Returns a new Date on each call. An item built without setLastAccessed reports the
        // epoch, since the builder default is 0.
        return new Date(mLastAccessedTimeMilliseconds);
    }

    @Nonnull
    public CreateReason getCreateReason() {
        return mCreateReason;
    }

    /**
     * CMSStoreItemTitle required properties for the CMS store item to be updated.
     */
    public static class CMSStoreItemTitle {
        private final String mDisplayTitle;
        private final String mSortTitle;
        private final String mLanguageTag;

        /**
         * Instantiates a new CMS store item title object with the required properties of custom CMS store item.
         *
         * @param displayTitle The title to display in the CMS Launcher
         * @param sortTitle The title to use on which to sort
         * @param languageTag Language tag of the title supplied
         */
        public CMSStoreItemTitle(@Nonnull final String displayTitle,
                                 @Nonnull final String sortTitle,
                                 @Nullable final String languageTag) {
            mDisplayTitle = checkNotNull(displayTitle, "display title");
            mSortTitle = checkNotNull(sortTitle, "sort title");
            mLanguageTag = languageTag;
        }

        @Nonnull
        public String getDisplayTitle() {
            return mDisplayTitle;
        }

        @Nonnull
        public String getSortTitle() {
            return mSortTitle;
        }

        @Nullable
        public String getLanguageTag() {
            return mLanguageTag;
        }
    }

    /**
     * A builder for {@link CMSStoreItem} objects. Create an instance with {@link CMSStoreItem#newBuilder(CreateReason)}.
     * {@link Builder#build()} will build a new immutable <code>CMSStoreItem</code> instance.
     */
    public static class Builder {
        /**
         * Stays zero until setLastAccessed is called.
         */
        private long mLastAccessedTimeMillis = 0;
        private final CreateReason mReason;

        private Builder(@Nonnull final CreateReason createReason) {
            mReason = createReason;
        }

        /**
         * Negative times throw IllegalArgumentException, and zero is accepted. Returns this for
         * chaining.
         */
        public Builder setLastAccessed(final long lastAccessedTimeMillis) {
            checkArgument(lastAccessedTimeMillis >= 0, "accessed time cannot be negative");
            this.mLastAccessedTimeMillis = lastAccessedTimeMillis;
            return this;
        }

        /**
         * Can be called repeatedly. Each call yields a new item with the same fixed id.
         */
        public CMSStoreItem build() {
            return new CMSStoreItem(CMS_STORE_ITEM_ID, mLastAccessedTimeMillis, mReason);
        }
    }

    /**
     * Interface supplies CMSStoreItemTitle object which is required for custom CMS stored item to show the
     * launcher title.
     */
    public interface CMSStoreItemTitleSupplier {
        /**
         * Retrieves a CMSStoreItemTitle object with the display title and sort title.
         *
         * @return a CMSStoreItemTitle object.
         */
        CMSStoreItemTitle getStoreItemTitle();
    }

    /**
     * Enumeration defines a known "reason codes" that describe why a CMS Store Item is being created or updated.
     */
    public enum CreateReason {
        /**
         * An action taken by the user within the app.
         */
        USER_ACTION,

        /**
         * Sync of data with the CMS database.
         */
        CMS_SYNC,

        /**
         * User's locale has changed.
         */
        LOCALE_CHANGED,

        /**
         * Change in the user's authentication state.
         */
        AUTH_CHANGED,

        /**
         * User data has been cleared.
         */
        USER_DATA_CLEARED
    }
}
