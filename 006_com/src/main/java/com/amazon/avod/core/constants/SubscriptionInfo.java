package com.amazon.avod.core.constants;

import com.google.common.base.Enums;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The customer's subscription, as a status and a type.
 */
public enum SubscriptionInfo {
    /**
     * The customer is currently enrolled for Prime as part of a subscription.
     */
    PRIME_ENROLLED (Status.ENROLLED, Type.PRIME),

    /**
     * The customer does not have an existing Prime enrollment, and Prime is available as a subscription.
     */
    PRIME_AVAILABLE (Status.AVAILABLE, Type.PRIME),

    /**
     * The customer is enrolled in a subscription that is not known.
     */
    UNKNOWN_ENROLLED (Status.ENROLLED, Type.UNKNOWN),

    /**
     * A subscription of unknown type is available to the customer.
     */
    UNKNOWN_AVAILABLE (Status.AVAILABLE, Type.UNKNOWN),

    /**
     * The customer is not enrolled in a subscription, and is not eligible for one at this time.
     */
    UNAVAILABLE (Status.UNAVAILABLE, Type.UNAVAILABLE)
    ;

    private final Type mType;
    private final Status mStatus;

    /**
     * Takes status first and type second, matching the constant declarations above. The fields are
     * declared in the opposite order.
     */
    SubscriptionInfo(final Status status, final Type type) {
        mType = type;
        mStatus = status;
    }

    /**
     * The type of subscription currently enrolled.
     * @return subscription type.
     */
    @Nonnull
    public Type getType() {
        return mType;
    }

    /**
     * The customer's status for the subscription.
     * @return subscription status.
     */
    @Nonnull
    public Status getStatus() {
        return mStatus;
    }

    /**
     * UNAVAILABLE status appears only in the UNAVAILABLE constant, paired with the UNAVAILABLE
     * type.
     */
    public enum Status {
        /**
         * The customer is currently enrolled in the subscription.
         */
        ENROLLED,

        /**
         * The customer is not enrolled in a subscription, but one is available
         */
        AVAILABLE,

        /**
         * The customer is not eligible for a subscription
         */
        UNAVAILABLE;

        public boolean isAvailable() {
            return (this == AVAILABLE);
        }

        public boolean isEnrolled() {
            return (this == ENROLLED);
        }

        public boolean isUnavailable() {
            return (this == UNAVAILABLE);
        }
    }

    public enum Type {
        /**
         * The prime subscription.
         */
        PRIME,

        /**
         * Currently the type of subscription is unknown.
         */
        UNKNOWN,

        /**
         * The specific subscription isn't available.
         */
        UNAVAILABLE;

        public boolean isPrime() {
            return (this == PRIME);
        }

        public boolean isUnknown() {
            return (this == UNKNOWN);
        }
    }

    /**
     * Convert a string (as it might come from a web service, or command line, etc.) to the
     * corresponding {@link SubscriptionInfo}.
     *
     * @param value the name of the subscription info to look up
     * @return the {@link SubscriptionInfo} associated with the supplied string value.
     */
    @Nonnull
    public static SubscriptionInfo lookup(@Nonnull final String value) {
        SubscriptionInfo subscription;

        // Matches the exact constant name, such as "PRIME_ENROLLED". An unknown name comes back as
        // null from LOOKUP.
        subscription = LOOKUP.apply(value);

        // Turns an unknown name into a NullPointerException that includes the value, so lookup
        // never returns null.
        Preconditions.checkNotNull(subscription, "Subscription was not found. %s", value);
        return subscription;
    }

    /**
     * Initialized when the enum class loads, so it is ready before any call to lookup despite
     * being declared after it.
     */
    private static final Function<String, SubscriptionInfo> LOOKUP = value -> Enums.getIfPresent(SubscriptionInfo.class, value).orNull();
}
