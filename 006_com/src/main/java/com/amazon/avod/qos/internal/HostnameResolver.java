package com.amazon.avod.qos.internal;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Resolves the host of a URL to the address of the server in the background, so that reports can
 * name the server that served the content without waiting for a lookup.
 */
@ThreadSafe
public class HostnameResolver {
    private final ExecutorService mExecutor;
    /** Resolved address by host name. */
    private final Map<String, String> mResolvedAddresses = new ConcurrentHashMap<String, String>();

    public HostnameResolver(@Nonnull final ExecutorService executor) {
        mExecutor = Preconditions.checkNotNull(executor, "executor");
    }

    /**
     * Starts resolving the host of the URL; a URL without a host is ignored.
     */
    public void resolveAsync(@Nullable final String url) {
        final String host = getHost(url);
        if (host == null || mResolvedAddresses.containsKey(host)) {
            return;
        }
        try {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mResolvedAddresses.put(host, InetAddress.getByName(host).getHostAddress());
                    } catch (final UnknownHostException | SecurityException e) {
                        DLog.devf("Could not resolve %s: %s", host, e);
                    }
                }
            });
        } catch (final RejectedExecutionException e) {
            DLog.devf("Could not start resolving %s: %s", host, e);
        }
    }

    /**
     * @return the address the host of the URL resolved to, or null if it is not (yet) resolved.
     */
    @Nullable
    public String lookup(@Nullable final String url) {
        final String host = getHost(url);
        return (host == null) ? null : mResolvedAddresses.get(host);
    }

    @Nullable
    private static String getHost(@Nullable final String url) {
        if (url == null) {
            return null;
        }
        try {
            return new URI(url).getHost();
        } catch (final URISyntaxException e) {
            return null;
        }
    }
}
