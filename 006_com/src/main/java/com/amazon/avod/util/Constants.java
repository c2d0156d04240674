package com.amazon.avod.util;

import android.view.KeyEvent;

import com.google.common.collect.ImmutableSet;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Constants shared across the app.
 */
public final class Constants {
    private Constants() {
    }

    /**
     * The keys that move the focus (the D-pad and its center).
     */
    public static final ImmutableSet<Integer> NAVIGATION_KEY_CODES = ImmutableSet.of(
            KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT,
            KeyEvent.KEYCODE_DPAD_RIGHT,
            KeyEvent.KEYCODE_DPAD_CENTER);

    /**
     * The request codes of the activities the app starts for a result.
     */
    public enum ActivityRequestCode {
        AUTHENTICATE_PARENTAL_CONTROL(1001),
        PRIME_SIGN_UP(1002);

        private final int mRequestCode;

        ActivityRequestCode(final int requestCode) {
            mRequestCode = requestCode;
        }

        public int getRequestCode() {
            return mRequestCode;
        }
    }

    /**
     * Settings of the purchase flow.
     */
    public static final class PurchaseConfig {
        private PurchaseConfig() {
        }

        /** How long to wait (milliseconds) before asking again whether a purchase went through. */
        public static final long PURCHASE_RESOLVE_RETRY_DELAY = TimeUnit.SECONDS.toMillis(2);
    }

    /**
     * What a playback URL plays, with the numeric codes intents and messages carry.
     */
    public enum URLType {
        TYPE_CONTENT(0),
        TYPE_PREVIEW(1),
        TYPE_UNKNOWN(-1);

        /** The code of {@link #TYPE_CONTENT}: the title itself. */
        public static final int CONTENT = 0;
        /** The code of {@link #TYPE_PREVIEW}: its trailer. */
        public static final int PREVIEW = 1;

        private final int mValue;

        URLType(final int value) {
            mValue = value;
        }

        /**
         * @return the numeric code
         */
        public int getValue() {
            return mValue;
        }

        /**
         * @param value a numeric code
         * @return the type with that code, or {@link #TYPE_UNKNOWN}
         */
        @Nonnull
        public static URLType forValue(final int value) {
            for (final URLType type : values()) {
                if (type.mValue == value && type != TYPE_UNKNOWN) {
                    return type;
                }
            }
            return TYPE_UNKNOWN;
        }
    }
}
