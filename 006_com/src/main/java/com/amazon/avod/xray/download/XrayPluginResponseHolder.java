/*
 * Extends the shared plugin response holder with X-Ray state: the fetched URL, the parsed index
 * and one log builder that the download steps fill in. Each result call combines a status from the
 * base class with the current index and URL into a new XrayIndexLoadStatusImpl.
 */
package com.amazon.avod.xray.download;

import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.PluginResponseHolder;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/*
 * Holds the response of the Xray Plugin.
 */
public class XrayPluginResponseHolder extends PluginResponseHolder {
    private String mURL;
    private XrayIndex mXrayIndex;
    private final XrayPluginLog.Builder mXrayPluginLogBuilder = XrayPluginLog.newBuilder();

    /**
     * @param index Index which to set or null if invalid.
     */
    public void setIndex(@Nullable final XrayIndex index) {
        mXrayIndex = index;
    }

    public void setURL(final String URL) {
        mURL = URL;
    }

    /**
     * Resets the base state and clears the index.
     */
    @Override
    public void reset() {
        // The base state and index are cleared, while the URL and the log builder keep whatever
        // was already recorded.
        super.reset();
        mXrayIndex = null;
    }

    @Nonnull
    public XrayPluginLog.Builder getXrayLogBuilder() {
        return mXrayPluginLogBuilder;
    }

    public XrayIndexLoadStatus getInProgressResult() {
        return getResult(deriveInProgressResult());
    }

    public XrayIndexLoadStatus getFinishedResult() {
        return getResult(deriveFinishedResult());
    }

    private XrayIndexLoadStatus getResult(final @Nonnull PluginLoadStatus status) {
        return new XrayIndexLoadStatusImpl(status, mXrayIndex, mURL);
    }

}
