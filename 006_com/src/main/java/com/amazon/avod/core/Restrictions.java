package com.amazon.avod.core;

import com.amazon.avod.contentrestriction.ContentRestrictionConfig;
import com.amazon.avod.core.constants.RestrictionType;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data container for restriction information.
 *
 */
public class Restrictions {

    /**
     * Zero means no PIN length was supplied. A PIN-entry restriction paired with it is downgraded
     * to OTHER_RESTRICTION.
     */
    public static final int NO_PIN_LENGTH_PROVIDED = 0;

    private final ContentRestrictionConfig mContentRestrictionConfig;

    private RestrictionType mPlaybackRestriction;
    private RestrictionType mPurchaseRestriction;
    private int mPlaybackPinLength;
    private int mPurchasePinLength;

    /**
     * Constructor. Note: by default, we'll use the {@link ContentRestrictionConfig} singleton
     * instance.
     */
    Restrictions(final @Nullable JSONArray restrictionsArray) {
        this();
        parseRestrictions(restrictionsArray);
    }

    /**
     * Default constructor that uses the {@link ContentRestrictionConfig} singleton instance.
     */
    Restrictions() {
        this(ContentRestrictionConfig.getInstance());
    }

    /**
     * Constructor using the given {@link ContentRestrictionConfig}.
     */
    private Restrictions(
            final @Nonnull ContentRestrictionConfig contentRestrictionConfig) {
        mContentRestrictionConfig =
                Preconditions.checkNotNull(contentRestrictionConfig, "ContentRestrictionConfig");
                // Both start as UNDETERMINED so parsing can tell which actions were never set. The
                // no-argument constructor skips parsing, so its getters keep returning
                // UNDETERMINED.
                mPlaybackRestriction = RestrictionType.UNDETERMINED;
                mPurchaseRestriction = RestrictionType.UNDETERMINED;
                mPlaybackPinLength = NO_PIN_LENGTH_PROVIDED;
                mPurchasePinLength = NO_PIN_LENGTH_PROVIDED;
    }

    /**
     * @return true if the playback restriction blocks viewing and needs to be applied to offers
     */
    boolean needsRestrictionsAppliedToOffers() {
        // When restricted viewing is allowed, only an other-server restriction blocks. Otherwise a
        // rating restriction blocks as well.
        return mContentRestrictionConfig.isViewingRestrictedContentAllowed()
                ? RestrictionType.blockedFromOtherServerRestriction(mPlaybackRestriction)
                : RestrictionType.blockedFromViewingRestrictionRating(mPlaybackRestriction)
                        || RestrictionType.blockedFromOtherServerRestriction(mPlaybackRestriction);
    }

    /**
     * @return the {@link RestrictionType} applied to purchase. UNDETERMINED when no restrictions
     *         were parsed.
     */
    @Nonnull
    RestrictionType getPurchaseRestriction() {
        return mPurchaseRestriction;
    }

    /**
     * @return the {@link RestrictionType} applied to playback. UNDETERMINED when no restrictions
     *         were parsed.
     */
    @Nonnull
    RestrictionType getPlaybackRestriction() {
        return mPlaybackRestriction;
    }

    /**
     * @return the PIN length required for purchase.
     */
    int getPurchasePinLength() {
        return mPurchasePinLength;
    }

    /**
     * @return the PIN length required for playback.
     */
    int getPlaybackPinLength() {
        return mPlaybackPinLength;
    }

    /**
     * Parse all restriction information.
     * <p>
     * The default restrictions are applied to any fields which were not set.
     */
    private void parseRestrictions(final @Nullable JSONArray restrictionsArray) {
        if (restrictionsArray != null) {
            for (int i = 0; i < restrictionsArray.length(); i++) {
                final JSONObject jsonObject = restrictionsArray.optJSONObject(i);

                // Entries that are not JSON objects are skipped instead of failing the whole
                // parse.
                if (jsonObject == null) {
                    continue;
                }

                final String action = jsonObject.optString("action");
                final String type = jsonObject.optString("type");
                final String reason = jsonObject.optString("reason");
                final int pinLength = jsonObject.optInt("pinLength");

                // An entry with an empty or missing action, type or reason is ignored. A missing
                // pinLength reads as 0.
                if (Strings.isNullOrEmpty(action) || Strings.isNullOrEmpty(type)
                        || Strings.isNullOrEmpty(reason)) {
                    continue;
                }

                // A later entry for the same action overwrites an earlier one, so the last valid
                // entry wins.
                setRestrictions(action, type, reason, pinLength);
            }
        }

        // Default to NONE for any restriction that was not set above
        if (mPurchaseRestriction == RestrictionType.UNDETERMINED) {
            mPurchaseRestriction = RestrictionType.NONE;
        }

        if (mPlaybackRestriction == RestrictionType.UNDETERMINED) {
            mPlaybackRestriction = RestrictionType.NONE;
        }
    }

    /**
     * Set the restrictions.
     */
    private void setRestrictions(final @Nonnull String action, final @Nonnull String type,
            final @Nonnull String reason, final int pinLength) {
        // Actions other than "playback" and "purchase" are ignored. The PIN length is stored even
        // when the restriction needs no PIN.
        if (action.equals("playback")) {
            mPlaybackPinLength = pinLength;
            mPlaybackRestriction = RestrictionType.forTypeString(type, reason);
            if (RestrictionType.needsTitlePinEntry(mPlaybackRestriction)
                    && mPlaybackPinLength == NO_PIN_LENGTH_PROVIDED) {
                DLog.warn("Received a playback pinEntryRequired restriction, but no pinLength was provided");
                // Without a length, the PIN-entry type is replaced with OTHER_RESTRICTION, and the
                // stored PIN length stays 0.
                mPlaybackRestriction = RestrictionType.OTHER_RESTRICTION;

            }
        } else if (action.equals("purchase")) {
            mPurchasePinLength = pinLength;
            mPurchaseRestriction = RestrictionType.forTypeString(type, reason);
            if (RestrictionType.needsTitlePinEntry(mPurchaseRestriction)
                    && mPurchasePinLength == NO_PIN_LENGTH_PROVIDED) {
                DLog.warn("Received a purchase pinEntryRequired restriction, but no pinLength was provided");
                mPurchaseRestriction = RestrictionType.OTHER_RESTRICTION;

            }
        }
    }
}
