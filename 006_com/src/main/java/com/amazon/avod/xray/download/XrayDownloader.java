/*
 * Connects a playback to the X-Ray content fetcher plugin: prepare stores a data load listener and
 * URL, then registers an executor listener with a PlaybackContentPluginManager for XrayPlugin.
 * When the manager starts an XrayPlugin, that executor listener adds the stored listener to a
 * shared proxy and wraps the proxy with the proxy factory. It then hands the plugin an
 * XrayPluginContext built from the URL, the document loader and the wrapped listener. prepare must
 * run before the plugin starts, because onPluginStart reads the fields it sets; reset clears the
 * shared proxy.
 */
package com.amazon.avod.xray.download;

import com.amazon.avod.events.proxy.EventListenerProxy;
import com.amazon.avod.imdb.xray.XrayDocumentLoader;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.perf.PlaybackXrayMetrics;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.activity.feature.PlaybackContentPluginManager;
import com.amazon.avod.playbackclient.utils.HandlerBasedListenerProxyFactory;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A utility class for downloading X-Ray content for a given playback.
 */
public class XrayDownloader {
    
    /**
     * Local simple non-param listener class that can handle invocations for the content
     * fetch activities.
     */
    private final PlaybackContentPluginManager.PlaybackContentPluginExecutorListener
            mContentFetcherPluginExecutorListener =
                    new PlaybackContentPluginManager
                            .PlaybackContentPluginExecutorListener() {

        @Override
        public void onPluginStart(final ContentFetcherPlugin plugin) {
            // The cast below depends on this check; any other plugin type fails with
            // IllegalArgumentException before the begin metric is triggered.
            Preconditions.checkArgument(plugin instanceof XrayPlugin,
                    "Plugin must be an instance of XrayPlugin");
            Profiler.trigger(PlaybackXrayMetrics.BEGIN_XRAY_FETCH_DATA_TASK);

            final XrayPlugin xrayPlugin = (XrayPlugin) plugin;

            // Uses whatever listener the latest prepare stored, so the same proxy can be refilled
            // on each plugin start after a reset.
            mDataLoadListenerProxy.addListener(mDataLoadListener);

            // The plugin receives this factory-made proxy around mDataLoadListenerProxy, never the
            // caller's listener directly.
            final XrayDataLoadListener listener = mProxyFactory
                    .createUiProxy(XrayDataLoadListener.class, mDataLoadListenerProxy);

            final XrayPluginContext xrayPluginContext =
                    new XrayPluginContext(mXrayUrl, mXrayDocumentLoader, listener);

            // Dispatching on the wrapped listener is started before the plugin gets the context
            // that carries it.
            EventListenerProxy.startDispatchingEvents(new XrayDataLoadListener[]{listener});

            // With this context set, XrayPluginChainPathAction takes the BuildXrayIndexAction path
            // instead of CheckAvailabilityAction.
            xrayPlugin.setPlaybackXrayContext(xrayPluginContext);

            DLog.devf("Attempting fetch of X-Ray data for URL = [%s].", mXrayUrl);
        }

        @Override
        public void onPluginFinish(final ContentFetcherPlugin plugin) {
            Preconditions.checkArgument(plugin instanceof XrayPlugin,
                    "Plugin must be an instance of XrayPlugin");
            // Closes the timing opened by BEGIN_XRAY_FETCH_DATA_TASK in onPluginStart.
            Profiler.trigger(PlaybackXrayMetrics.END_XRAY_FETCH_DATA_TASK);
        }
    };

    private final XrayDocumentLoader mXrayDocumentLoader;
    private final HandlerBasedListenerProxyFactory mProxyFactory;
    /**
     * One proxy for the downloader's lifetime; reset only empties it and never replaces it.
     */
    private final XrayDataLoadListenerProxy mDataLoadListenerProxy;
    private XrayDataLoadListener mDataLoadListener;
    /**
     * May be null; it is passed unchanged into XrayPluginContext, which accepts a null URL.
     */
    private String mXrayUrl;

    /**
     * Constructs a new XrayDownloader instance.
     *
     * @param documentLoader non-null downloader implementation for documents.
     */
    public XrayDownloader(@Nonnull final XrayDocumentLoader documentLoader) {
        // Production wiring uses the factory singleton and a fresh, empty proxy.
        this(documentLoader, HandlerBasedListenerProxyFactory.getInstance(),
                new XrayDataLoadListenerProxy());
    }

    @VisibleForTesting
    XrayDownloader(
            @Nonnull final XrayDocumentLoader documentLoader,
            @Nonnull final HandlerBasedListenerProxyFactory proxyFactory,
            @Nonnull final XrayDataLoadListenerProxy dataLoadListenerProxy) {
        mXrayDocumentLoader = Preconditions
                .checkNotNull(documentLoader, "Cannot have a null XrayDocumentLoader");
        mProxyFactory = Preconditions
                .checkNotNull(proxyFactory, "Cannot have a null HandlerBasedListenerProxyFactory");
        mDataLoadListenerProxy = Preconditions.checkNotNull(dataLoadListenerProxy,
                "Cannot have a null XrayDataLoadListenerProxy");
    }

    /**
     * Prepares the content downloader and links it with a {@link PlaybackContentPluginManager}.
     */
    public void prepare(@Nonnull final XrayDataLoadListener dataLoadListener,
                        @Nonnull final PlaybackContentPluginManager manager,
                        @Nullable final String xrayUrl) {
        Preconditions.checkNotNull(manager,
                "Cannot have a null PlaybackContentPluginManager");
        mDataLoadListener = Preconditions.checkNotNull(dataLoadListener,
                "Cannot have a null XrayDataLoadListener");
        mXrayUrl = xrayUrl;

        // Calling prepare again overwrites the listener and URL that the registered executor
        // listener reads at the next plugin start.
        manager.registerListener(XrayPlugin.class, mContentFetcherPluginExecutorListener);
    }

    /**
     * Clears any existing listeners for the data load.
     */
    public void reset() {
        // The executor listener stays registered with the manager; only the proxy's listeners are
        // dropped.
        mDataLoadListenerProxy.clear();
    }
}
