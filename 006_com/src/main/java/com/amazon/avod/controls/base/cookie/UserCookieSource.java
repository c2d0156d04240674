/*
 * Fetches the logged-in account's authentication cookies for the cached marketplace's host through
 * MAP's TokenManagement, then turns each raw Set-Cookie string into a CookieParser.Cookie.
 * initialize must run first because it creates the TokenManagement and sets the flag that
 * getAuthenticationCookies checks. getAuthenticationCookies waits for identity, resolves the
 * domain and calls fetchAuthCookiesFromMAP, which returns null when no account is logged in or the
 * MAP call fails. Strings the parser rejects are dropped rather than failing the whole list.
 */
package com.amazon.avod.controls.base.cookie;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.avod.client.views.WebViewPageConfig;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.util.DLog;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPFuture;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Given a {@code Context}, used to initialize, this class will retrieve authentication
 * cookies for a logged in Amazon user and synthesize them to programmatically usable cookies.
 */
class UserCookieSource
{
    private final Identity mIdentity;
    private final MarketplaceManager mMarketplaceManager;
    private final AccountManager mAccountManager;
    private final WebViewPageConfig mConfig;
    private final CookieParser mCookieParser;

    /**
     * Set only by initialize. While it is false, getAuthenticationCookies throws
     * IllegalStateException, because mTokenManagement is still null.
     */
    private boolean mIsInitialized = false;
    private TokenManagement mTokenManagement;

    /**
     * Returns a valid instance for the production environment.
     */
    UserCookieSource()
    {
        // Production wiring takes the marketplace and account managers from the Identity singleton
        // and creates a new parser for this source.
        this(Identity.getInstance(),
                Identity.getInstance().getMarketplaceManager(),
                Identity.getInstance().getAccountManager(),
                WebViewPageConfig.getInstance(),
                new CookieParser());
    }

    @VisibleForTesting
    UserCookieSource(final Identity identity,
                     final MarketplaceManager marketplaceManager,
                     final AccountManager accountManager,
                     final WebViewPageConfig config,
                     final CookieParser cookieParser)
    {
        mIdentity = identity;
        mMarketplaceManager = marketplaceManager;
        mAccountManager = accountManager;
        mConfig = config;
        mCookieParser = cookieParser;
    }

    /**
     * Initializes the cookie interaction modules. Must be called before using this class.
     *
     * @param context A context to use during initialization.
     */
    public void initialize(@Nonnull final Context context)
    {
        Preconditions.checkNotNull(context, "Cannot initialize with a null context");

        mTokenManagement = new TokenManagement(context);
        mIsInitialized = true;
    }

    /**
     * Acquires authentication cookies from the MAP for the currently logged in
     * user and returns a collection of parsed cookies which can be used to provide
     * a client webview with the authentication cookies.
     *
     * @return The collection of Cookies for the given client, otherwise null if failure.
     */
    @Nullable
    public ImmutableList<CookieParser.Cookie> getAuthenticationCookies()
    {
        Preconditions.checkState(mIsInitialized, "Must call initialize() first");

        // Ensure identity is initialized before doing anything
        mIdentity.waitOnInitialized();

        final String marketplace = mMarketplaceManager.getMarketplaceFromCache().getAmazonDomainURL();
        final String domain = Uri.parse(marketplace).getHost();
        final String[] cookieData = fetchAuthCookiesFromMAP(domain);

        // This covers both a missing account and any caught MAP error, so the caller cannot tell
        // them apart.
        if (cookieData == null)
        {
            DLog.warn("Was unable to retrieve cookies for this account.");
            return null;
        }

        // One timestamp, taken after the blocking fetch returns, is shared by every cookie.
        // Max-Age expiries are then all measured from the same moment.
        final long receivedTime = System.currentTimeMillis();
        final List<CookieParser.Cookie> cookies = Lists.newLinkedList();

        for (final String rawCookie : cookieData)
        {
            // parse returns null for strings that HttpCookie cannot parse or that yield no cookie.
            // Those strings are skipped, so the list can be empty but is not null here.
            final CookieParser.Cookie cookie = mCookieParser.parse(rawCookie, receivedTime);
            if (cookie != null)
            {
                cookies.add(cookie);
            }
        }

        return ImmutableList.copyOf(cookies);
    }

    private String[] fetchAuthCookiesFromMAP(final String domain)
    {
        // A null or empty account ID means there is no one to fetch cookies for, so no MAP request
        // is made.
        final String loggedInAccountId = mAccountManager.getLoggedInAccountIDFromCache();
        if (Strings.isNullOrEmpty(loggedInAccountId))
        {
            DLog.log("No account logged in, no cookies available.");
            return null;
        }

        String[] requestedCookieKeys = null;
        // The request is asynchronous. The two trailing nulls are passed through unchanged to
        // TokenManagement.getCookies.
        final MAPFuture<Bundle> future = mTokenManagement.getCookies(loggedInAccountId, domain, null, null);
        try
        {
            // Blocks the calling thread for at most the configured cookie sync timeout. A
            // TimeoutException leaves the result null.
            final Bundle resultBundle = future.get(mConfig.getCookieSyncTimeoutMillis(), TimeUnit.MILLISECONDS);
            // The string array under this key is what getAuthenticationCookies parses, one
            // Set-Cookie string per element. If the key is absent, the result stays null.
            requestedCookieKeys = resultBundle.getStringArray("com.amazon.identity.auth.device.api.cookiekeys.all");
        }
        catch (final MAPCallbackErrorException ex)
        {
            // MAP reports its failure code and message in this bundle. They are only logged, and
            // the method falls through to return null.
            final Bundle errorBundle = ex.getErrorBundle();
            final int errorCode = errorBundle.getInt("com.amazon.dcp.sso.ErrorCode");
            final String errorMessage = errorBundle.getString("com.amazon.dcp.sso.ErrorMessage");
            DLog.warnf("Error getting auth cookies (%d: %s)", errorCode, errorMessage);
        }
        catch (final InterruptedException ex)
        {
            DLog.warnf("Error getting auth cookies. (Interrupted)");
        }
        catch (final ExecutionException ex)
        {
            // ExecutionException wraps the real failure. Its cause's message is logged when the
            // cause is present.
            final Throwable error = ex.getCause();
            DLog.warnf("Error getting auth cookies. (%s)", (error != null ? error.getMessage() : "Cause Unknown"));
        }
        catch (final TimeoutException ex)
        {
            DLog.warn("Error getting auth cookies. (Timeout)");
        }

        // Non-null only when future.get succeeded and the bundle held the cookie array.
        return requestedCookieKeys;
    }
}
