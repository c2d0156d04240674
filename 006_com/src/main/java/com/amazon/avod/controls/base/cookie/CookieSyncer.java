package com.amazon.avod.controls.base.cookie;

import android.content.Context;
import android.webkit.CookieManager;

import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Wrapper that prevents unnecessary auth cookie acquisition.
 *
 * This class is responsible for the following:
 * <ul>
 *   <li>Retrieving a user's base cookies</li>
 *   <li>Synchronizing to android.webkit's CookieManager only when necessary</li>
 * </ul>
 */
public class CookieSyncer
{
    private final UserCookieSource mCookieSource;
    private final CookieManager mCookieManager;
    /**
     * Millis of the earliest expiry from the last sync. 0 means not synced, so isAlreadySynced()
     * is false for any positive time.
     */
    private long mCookieExpiry = 0;

    /**
     * Returns a CookieSyncer suitable for use.
     */
    @Nonnull
    public static CookieSyncer getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    @VisibleForTesting
    CookieSyncer(@Nonnull final UserCookieSource cookieSource, @Nonnull final CookieManager cookieManager)
    {
        mCookieSource = cookieSource;
        mCookieManager = cookieManager;
    }

    private CookieSyncer()
    {
        this(new UserCookieSource(), CookieManager.getInstance());
    }

    /**
     * Initializes the cookie interaction modules. Must be called before using this class.
     *
     * @param context A context to use during initialization.
     */
    public void initialize(@Nonnull final Context context)
    {
        Preconditions.checkNotNull(context, "Cannot initialize with a null context");

        mCookieSource.initialize(context);
    }

    /**
     * Removes all cookies from the device.
     */
    public void clearUserCookies()
    {
        mCookieManager.removeAllCookie();
        // Resetting forces the next linkUserCookiesIfNecessary() call to fetch again.
        mCookieExpiry = 0;
    }

    /**
     * Sets the logged in user's cookies to android.webkit's CookieManager. This
     * method will not perform an operation if the necessary cookies have
     * previously been synced.
     */
    public void linkUserCookiesIfNecessary()
    {
        linkUserCookiesIfNecessary(System.currentTimeMillis());
    }

    @VisibleForTesting
    void linkUserCookiesIfNecessary(final long currentTimeMillis)
    {
        if (isAlreadySynced(currentTimeMillis))
        {
            return;
        }

        final ImmutableList<CookieParser.Cookie> cookies = mCookieSource.getAuthenticationCookies();
        // mCookieExpiry is left as is. Since the skip check just failed, it is already in the
        // past, so the next call tries again.
        if (cookies == null)
        {
            // An error already occurred in the cookie source, and was logged.
            return;
        }

        // Starts above any real expiry so the loop keeps the minimum. For example, expiries 5,000
        // and 9,000 give 5,000, and a call at 5,000 or later syncs again.
        mCookieExpiry = Long.MAX_VALUE;
        for (final CookieParser.Cookie cookie : cookies)
        {
            mCookieManager.setCookie(cookie.getUrl(), cookie.getValue());

            // Keep earliest expiration date as the total
            if (cookie.hasExpiry() && (cookie.getExpiry() < mCookieExpiry))
            {
                mCookieExpiry = cookie.getExpiry();
            }
        }
        // No cookie carried an expiry, or the list was empty. Falling back to 0 makes every later
        // call re-fetch instead of never refreshing.
        if (mCookieExpiry == Long.MAX_VALUE)
        {
            mCookieExpiry = 0;
        }

        DLog.logf("Next cookie sync at: %s", new Date(mCookieExpiry).toLocaleString());
    }

    /**
     * Determines whether the cookies synced previously are still valid.
     *
     * @param currentTimeMillis The current time.
     * @return True if the current time is before the earliest cookie expiry recorded at the last sync,
     *      false otherwise (including when cookies were never synced or have been cleared).
     */
    @VisibleForTesting
    boolean isAlreadySynced(final long currentTimeMillis)
    {
        return currentTimeMillis < mCookieExpiry;
    }

    /**
     * Provides the latest set expiry of the cookies. This method is to be used for testing purposes.
     *
     * @return The last set expiry of the cookies in millis since UNIX Epoch. 0 if cookies have been cleared.
     */
    @VisibleForTesting
    long getCookieExpiry()
    {
        return mCookieExpiry;
    }

    /**
     * Thread-safe single instance initialization on demand.
     */
    private static class SingletonHolder
    {
        /**
         * Built on the first getInstance() call. Class initialization yields one instance without
         * explicit locking.
         */
        private static final CookieSyncer INSTANCE = new CookieSyncer();
    }
}
