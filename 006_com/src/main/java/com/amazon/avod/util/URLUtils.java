package com.amazon.avod.util;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.annotation.Nonnull;

/**
 * Helpers for URLs.
 */
public final class URLUtils {
    private URLUtils() {
    }

    /**
     * Encodes the characters of a URL that may not appear in one as they are (spaces, non-ASCII
     * letters, ...), leaving its structure alone.
     *
     * @param url the URL as text
     * @return the encoded URL
     * @throws MalformedURLException if the text is not a URL
     * @throws URISyntaxException if the URL's parts can't form a URI
     */
    @Nonnull
    public static String createEncodedURL(@Nonnull final String url) throws MalformedURLException, URISyntaxException {
        final URL parsed = new URL(url);
        final URI uri = new URI(parsed.getProtocol(), parsed.getUserInfo(), parsed.getHost(), parsed.getPort(),
                parsed.getPath(), parsed.getQuery(), parsed.getRef());
        return uri.toASCIIString();
    }
}
