/*
 * Tracks whether the user has passed an age check and how long that check stays valid.
 * isVerifiedAdult returns true outright unless the config enforces the check and the cached
 * marketplace is JP. Otherwise a session begun by beginVerifiedSession lasts until the configured
 * timeout passes or the screen turns off. onAppInitialization must run before screen-off events
 * revoke anything.
 */
package com.amazon.avod.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.avod.app.OnAppInitialization;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.identity.MarketplaceManager;
import com.google.common.base.Ticker;

import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.NotThreadSafe;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@NotThreadSafe
public class BlackCurtainTimer implements OnAppInitialization {

    private final Config mConfig;
    private final Context mAppContext;
    private final Ticker mTicker;
    private final MarketplaceManager mMarketplaceManager;

    private boolean mAgeVerified;
    /**
     * Ticker reading in nanoseconds taken when the session began; only its difference from a later
     * read is used.
     */
    private long mLastVerificationTimeNanos = 0;

    private BroadcastReceiver mScreenLockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                revokeVerification();
            }
        }
    };

    //Injected version
    @Inject
    public BlackCurtainTimer(final Context appContext, final Config config, final MarketplaceManager marketplaceManager) {
        // The production path uses Guava's system ticker, which reads System.nanoTime; the other
        // constructor accepts any ticker so elapsed time can be controlled.
        this(appContext, config, marketplaceManager, Ticker.systemTicker());
    }

    //Constructor with an explicit ticker
    public BlackCurtainTimer(final Context appContext, final Config config, final MarketplaceManager marketplaceManager, final Ticker ticker) {
        mConfig = config;
        mAppContext = appContext;
        mTicker = ticker;
        mMarketplaceManager = marketplaceManager;
    }

    public boolean isVerifiedAdult() {
        // When enforcement is off or the marketplace is not JP, the check passes without touching
        // the session state.
        if (!mConfig.isBlackCurtainEnforced() || mMarketplaceManager.getMarketplaceFromCache() != Marketplace.JP) {
            return true;
        }

        if (mAgeVerified) {
            long timeSinceEpoch = mTicker.read();
            long timeSinceLastInteractionNanos = timeSinceEpoch - mLastVerificationTimeNanos;

            long timeSinceLastInteractionMillis = TimeUnit.NANOSECONDS.toMillis(timeSinceLastInteractionNanos);
            long timoutMillis = mConfig.getBlackCurtainTimoutInMillis();

            // Expiry counts from beginVerifiedSession, not from the last check, so frequent checks
            // never extend a session. For example, a session begun at ticker 1,000,000,000 ns and
            // checked at 4,000,000,000 ns gives 3000 ms, which passes a 5000 ms timeout but fails
            // a 3000 ms one. Once false, the flag stays false until the next beginVerifiedSession.
            mAgeVerified = (timeSinceLastInteractionMillis < timoutMillis);
        }
        return mAgeVerified;
    }

    public void beginVerifiedSession() {
        mAgeVerified = true;
        mLastVerificationTimeNanos = mTicker.read();
    }

    public void revokeVerification() {
        mAgeVerified = false;
    }

    @Override
    public void onAppInitialization() {
        IntentFilter screenOFFintentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Registers on the application context so each screen-off broadcast reaches
        // mScreenLockReceiver, which calls revokeVerification.
        mAppContext.registerReceiver(mScreenLockReceiver, screenOFFintentFilter);
    }
}
