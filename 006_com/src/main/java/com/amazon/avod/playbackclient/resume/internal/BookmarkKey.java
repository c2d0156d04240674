package com.amazon.avod.playbackclient.resume.internal;

import com.amazon.avod.util.DLog;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A simple model to hold an {ASIN, userId} pair unique to each bookmark.
 */
@Immutable
public class BookmarkKey {
    private final String mUserId;
    private final String mAsin;
    
    /**
     * Given an ASIN and a user ID, generate a corresponding {@link BookmarkKey} for it.
     * Handles the case where either the ASIN or the user ID is null.
     * 
     * @param userId User ID. If null, immediately returns null.
     * @param asin ASIN. If null, immediately returns null.
     * @return A {@link BookmarkKey} if there is both an ASIN and user ID.
     */
    @Nullable
    public static final BookmarkKey newKeyOrNull(@Nullable final String userId, @Nullable final String asin) {        
        // Returns null instead of throwing. The user ID is checked first, so when both values are
        // null only the user ID warning is logged.
        BookmarkKey key = null;
        
        if (userId == null) {
            // The ASIN is logged here, but the user ID is never written to the log.
            DLog.warnf("Attempted to create a bookmark key without a User ID. ASIN was %s", asin);
        } else if (asin == null) {
            DLog.warn("Attempted to create a bookmark key without an ASIN. User ID was present.");
        } else {
            key =  newKey(userId, asin);
        }
        
        return key;
    }
    
    /**
     * Given an ASIN and a user ID, generate a corresponding {@link BookmarkKey} for it.
     * 
     * @param userId User ID. Not null.
     * @param asin ASIN. Not null.
     * @return A {@link BookmarkKey}, not null.
     */
    @Nonnull
    public static final BookmarkKey newKey(@Nonnull final String userId, @Nonnull final String asin) {        
        // Unlike newKeyOrNull, a null argument throws NullPointerException from the constructor.
        return new BookmarkKey(userId, asin);
    }
    
    private BookmarkKey(@Nonnull final String userId,
                        @Nonnull final String asin) {
        mUserId = Preconditions.checkNotNull(userId, "null userId");
        mAsin = Preconditions.checkNotNull(asin, "null asin");
    }
    
    @Nonnull
    public String getUserId() {
        return mUserId;
    }
    
    @Nonnull
    public String getAsin() {
        return mAsin;
    }
    
    @Override
    public boolean equals(final Object obj) {
        // Two keys are equal only when both the ASIN and the user ID match. The fields are never
        // null, so Objects.equal acts as plain equals.
        boolean result = true;
        
        if (obj == this) {
            result = true;
        } else if (!(obj instanceof BookmarkKey)) {
            result = false;
        } else {
            final BookmarkKey other = (BookmarkKey)obj;
            
            if (!Objects.equal(mAsin, other.mAsin) ||
                !Objects.equal(mUserId, other.mUserId)) {
                result = false;
            }
        }
        
        return result;
    }
    
    @Override
    public int hashCode() {            
        // Hashes the same two fields that equals compares, which is required because keys are used
        // in HashMap and ConcurrentMap.
        return Objects.hashCode(mAsin, mUserId);
    }
    
    @Override 
    public String toString() {        
        // Only the ASIN is printed, so logging a key never prints the user ID.
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                    .add("asin", mAsin)
                    .toString();
    }
}
