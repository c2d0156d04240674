package com.amazon.avod.xray.download;

import com.amazon.avod.imdb.xray.XrayDocumentLoader;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Abstracts the runtime context that gets passed into the invocation of the
 * {@link com.amazon.avod.playbackclient.activity.feature.PlaybackContentPluginManager} from a
 * playback-based caller.
 */
public class XrayPluginContext {

    private final String mXrayUrl;
    private final XrayDocumentLoader mDocumentLoader;
    private final XrayDataLoadListener mDataLoadListener;

    /**
     * Constructs a new XrayPluginContext instance.
     *
     * @param xrayUrl potentially null reference to the URL for the current playback.
     * @param documentLoader non-null reference to an object which will actually download the
     *                       desired artifacts.
     * @param xrayDataLoadListener potentially null reference to the listener on which status
     *                             updates can be posted.
     */
    public XrayPluginContext(
            @Nullable final String xrayUrl,
            @Nonnull final XrayDocumentLoader documentLoader,
            @Nullable final XrayDataLoadListener xrayDataLoadListener) {
        // The URL may be null even during playback, because XrayDownloader.prepare() accepts a
        // null URL and passes it through.
        mXrayUrl = xrayUrl;
        // The loader is the only required field. Both the URL and the listener may be absent.
        mDocumentLoader = Preconditions.checkNotNull(documentLoader,
                "XrayDocumentLoader cannot be null");
        // Whether a listener is present is exactly what isDuringPlayback() reports.
        mDataLoadListener = xrayDataLoadListener;
    }

    /**
     * Returns non-null XrayDocumentLoader encapsulating an object which will actually download
     * the desired artifacts via this plugin.
     *
     * @return a non-null {@link XrayDocumentLoader} reference.
     */
    @Nonnull
    public XrayDocumentLoader getDocumentLoader() {
        return mDocumentLoader;
    }

    /**
     * Returns a potentially null {@link String} instance corresponding to the X-Ray URL as
     * returned by Playback.
     *
     * @return the X-Ray URL, if it exists, or {@code null} otherwise.
     */
    @Nullable
    public String getXrayUrl() {
        return mXrayUrl;
    }

    /**
     * Returns a potentially null {@link XrayDataLoadListener} instance corresponding to the user
     * interface-specific event listener which will be used to post updates to the UI upon
     * resolution of the requested data.
     *
     * @return a {@link XrayDataLoadListener} instance is one exists, or {@code null} otherwise.
     */
    @Nullable
    public XrayDataLoadListener getXrayDataLoadListener() {
        return mDataLoadListener;
    }

    /**
     * Helper function for determining whether playback is occurring.
     *
     * @return {@code true} if a data load listener is present, {@code false} otherwise.
     */
    public boolean isDuringPlayback() {
        // Playback is inferred from the listener alone, not from the URL. A context with a URL but
        // no listener reports false, and one with a listener but a null URL reports true.
        return mDataLoadListener != null;
    }

}
