package com.amazon.avod.xray.download;

import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A strongly immutable implementation of {@link XrayIndexLoadStatus}.
 */
@Immutable
class XrayIndexLoadStatusImpl implements XrayIndexLoadStatus {

    private final PluginLoadStatus mLoadStatus;
    private final XrayIndex mXrayIndex;
    private final String mURL;

    /**
     * Constructs a new XrayIndexLoadStatus instance.
     *
     * @param status non-null value indicating what happened during the X-Ray load.
     * @param xrayIndex potentially null reference to the output of building the XrayIndex.
     * @param url potentially null X-Ray URL for this instance.
     */
    public XrayIndexLoadStatusImpl(@Nonnull final PluginLoadStatus status,
                                   @Nullable final XrayIndex xrayIndex,
                                   @Nullable final String url) {
        // Only the status is required. A null index means nothing was loaded, as
        // XrayIndexLoadStatus allows.
        mLoadStatus = Preconditions.checkNotNull(status, "Load status cannot be null");
        mXrayIndex = xrayIndex;
        mURL = url;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public XrayIndex getIndex() {
        return mXrayIndex;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PluginLoadStatus getLoadingStatus() {
        return mLoadStatus;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // With no index this prints e.g. "XrayIndex load (Data=null,status=...)". The URL is not
        // included.
        return String.format("XrayIndex load (Data=%s,status=%s)",
            mXrayIndex,
            mLoadStatus);
    }

}
