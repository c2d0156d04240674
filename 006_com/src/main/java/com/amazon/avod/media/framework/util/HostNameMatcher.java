package com.amazon.avod.media.framework.util;

import com.google.common.base.Preconditions;

import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nonnull;

/**
 * Helper class to match sub-domains of a host-name given. A host name is matched if it belongs to
 * or matches any of the domains provided via {@link #HostNameMatcher(Iterable)}.
 */
public class HostNameMatcher {

    /**
     * Held by reference and iterated on every call. An empty list matches no host.
     */
    private final Iterable<String> mDomains;

    /**
     * @param relativeDomains The "root" domains to match.
     *            URL with host names which match or are sub-domains of any fully-qualified domain
     *            name in this list will be accepted.
     */
    public HostNameMatcher(@Nonnull final Iterable<String> relativeDomains) {
        mDomains = Preconditions.checkNotNull(relativeDomains);
    }

    /**
     * Determines if a URL host-name matches a relative domain provided to the original
     * {@link #HostNameMatcher(Iterable)} call.
     *
     * @param urlString
     *            A URL in string form to be tested.
     * @return true if the url points to a host that is a subdomain of or matches one of the partial domain names provided.
     * @throws MalformedURLException
     *             if urlString is not well formed
     */
    public boolean matches(@Nonnull final String urlString) throws MalformedURLException {
        final URL url = new URL(Preconditions.checkNotNull(urlString));
        return matches(url);
    }

    /**
     * URL equivalent of {@link #matches(String)} - see that for more details.
     *
     * @param url A URL to be tested.
     * @return true if the url points to a host that is a subdomain of or matches one of the partial domain names provided.
     */
    public boolean matches(@Nonnull final URL url) {
        Preconditions.checkNotNull(url);

        final String hostname = url.getHost();
        for (final String domain : mDomains) {
            // The leading dot keeps "notexample.com" from matching domain "example.com", while
            // "cdn.example.com" matches. The comparison is case-sensitive.
            if (hostname.endsWith("." + domain) || hostname.equals(domain)) {
                return true;
            }
        }

        return false;
    }

}
