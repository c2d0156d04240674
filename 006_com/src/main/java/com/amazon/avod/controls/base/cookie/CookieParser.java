package com.amazon.avod.controls.base.cookie;

import android.annotation.TargetApi;
import android.os.Build;

import com.amazon.avod.util.DLog;

import java.net.HttpCookie;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.Immutable;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * Takes a standard cookie string (Set-Cookie format) and converts it to a {@link Cookie} that can be
 * used with CookieManager's setCookie method. The cookie's domain is used as its URL.
 *
 * Cookie expiration is tracked locally, so that the cookies can be re-acquired once it is reached.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
class CookieParser
{
    /**
     * Tried in order by DateUtils.parseDate. The second form accepts a date without the leading
     * weekday. An Expires value that matches neither pattern is logged, and the cookie is left
     * with no expiration.
     */
    private static final String[] DATE_PATTERNS = new String[] {
        "EEE, dd MMM yyyy HH:mm:ss zzz",
        "dd MMM yyyy HH:mm:ss zzz",
    };

    /**
     * Represents a parsed cookie that can be used with CookieManager's setCookie method.
     */
    @Immutable
    static class Cookie
    {
        /**
         * Zero doubles as "no expiry", so hasExpiry() is false for any cookie built with this
         * value.
         */
        private static final long NO_EXPIRATION = 0;
        private final String mValue;
        private final String mUrl;
        private final long mExpiry;

        /**
         * Constructs a cookie that can be used with CookieManager's setCookie method.
         *
         * @param url The URL to be used with CookieManager's setCookie method.
         * @param value The cookie value to be used with CookieManager's setCookie method.
         * @param expiry If non-zero, the time in millis that this cookie expires.
         */
        private Cookie(final String url, final String value, final long expiry)
        {
            mUrl = url;
            mValue = value;
            mExpiry = expiry;
        }

        public String getValue()
        {
            return mValue;
        }

        public String getUrl()
        {
            return mUrl;
        }

        public boolean hasExpiry()
        {
            return mExpiry != NO_EXPIRATION;
        }

        public long getExpiry()
        {
            return mExpiry;
        }
    }

    /**
     * Converts a Set-Cookie format string to a Cookie that can be used with android.webkit's CookieManager.
     *
     * @param setCookieString The expected format is as follows (note: only one cookie at a time is supported):
     *      cookie-name1=cookie-value1; Domain=example.com; Path=/pub; Expires=Thu, 27-Aug-2014 11:37:20 GMT; Secure; HttpOnly
     * @param receivedTime The time that this cookie was received from the server.
     * @return The cookie parsed from the string. Null if the cookie string was unparseable.
     */
    public Cookie parse(final String setCookieString, final long receivedTime)
    {
        final HttpCookie cookie = getValidatedHttpCookie(setCookieString);

        if (cookie == null)
        {
            DLog.warn("Unexpected that there would be a null entry in list of cookies.");
            return null;
        }

        // Without a Domain attribute, getDomain() returns null and that becomes the cookie's URL.
        final String url = cookie.getDomain();
        final long expiryDate = getExpiryMillis(cookie, setCookieString, receivedTime);
        // The whole Set-Cookie string, attributes included, is kept as the value, so CookieManager
        // also receives Path, Expires, Secure and the rest.
        return new Cookie(url, setCookieString, expiryDate);
    }

    /**
     * Takes a cookie string and attempts to parse it into a HttpCookie. Currently only supports
     * one cookie at a time.
     *
     * @param setCookieString The directly received set cookie string.
     * @return The validated HttpCookie, if it is deemed to be correct, otherwise null.
     */
    private HttpCookie getValidatedHttpCookie(final String setCookieString)
    {
        final List<HttpCookie> cookies;
        try
        {
            // IllegalArgumentException means HttpCookie could not parse the string. It is logged
            // and treated like an empty result.
            cookies = HttpCookie.parse(setCookieString);
        }
        catch (final IllegalArgumentException ex)
        {
            DLog.warn("Could not parse cookie string into group of cookies.");
            return null;
        }

        if (cookies == null || cookies.isEmpty())
        {
            DLog.warn("Parsed cookies are null or empty.");
            return null;
        }

        // Any cookies after the first are dropped, and only a warning records them.
        if (cookies.size() > 1)
        {
            // Only the first cookie is used
            DLog.warn("Unexpected that there would be multiple cookies.");
        }

        return cookies.get(0);
    }

    /**
     * Get the expiry date for the cookie, preferring 'Max-Age' over 'Expires' if possible.
     *
     * @param cookie The cookie HttpCookie representation.
     * @param setCookieString The cookie set-cookie string representation, used for checking 'Expires'.
     * @param receivedTime The time that this cookie was received from the server.
     * @return Time in millis for when the cookie expires. Zero if there is no expiration.
     */
    private long getExpiryMillis(final HttpCookie cookie, final String setCookieString, final long receivedTime)
    {
        long expiry = Cookie.NO_EXPIRATION;

        // A negative Max-Age, as HttpCookie reports when none applies, skips both branches below
        // and leaves the cookie with no expiration.
        final long maxAgeMillis = TimeUnit.SECONDS.toMillis(cookie.getMaxAge());
        if (maxAgeMillis > 0)
        {
            // Max-Age is in the future, so it's definitely valid
            expiry = receivedTime + maxAgeMillis;
        }
        else if (maxAgeMillis >= 0)
        {
            // Max-Age is zero, so fall back to the 'Expires' attribute, which may be missing.
            final String expiresDate = getValue(setCookieString, "expires");
            if (expiresDate != null)
            {
                try
                {
                    // Expires is absolute, so receivedTime plays no part here.
                    expiry = DateUtils.parseDate(expiresDate, DATE_PATTERNS).getTime();
                }
                catch (final DateParseException ex)
                {
                    DLog.warnf("Cannot parse cookie expiration date: %s", ex.getMessage());
                }
            }
        }
        return expiry;
    }

    /**
     * Given a semicolon-deliminated string of key-value pairs, find the value of a specific key.
     *
     * @param keyValuePairs Key value pairs separated by semicolons.
     * @param key The key name to find (case-insensitive).
     * @return The trimmed value for the key. Returns null if the key wasn't found or has no value.
     */
    private String getValue(final String keyValuePairs, final String key)
    {
        String result = null;
        // For example, "a=1; Expires=X" splits into "a=1" and " Expires=X". The second part
        // matches key "expires" and yields "X". Only the first matching part counts, and any text
        // after a second "=" within a part is dropped.
        final String[] cookieParts = keyValuePairs.split(";");
        for (final String part : cookieParts)
        {
            final String[] values = part.split("=");
            final String valueKey = values[0].trim();
            if (valueKey.equalsIgnoreCase(key))
            {
                // A bare key such as "Secure" has no "=", so it matches with a null result and
                // still ends the search.
                if (values.length >= 2)
                {
                    result = values[1].trim();
                }
                break;
            }
        }
        return result;
    }
}
