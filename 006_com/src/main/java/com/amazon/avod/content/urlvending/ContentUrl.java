package com.amazon.avod.content.urlvending;

import javax.annotation.Nullable;

/**
 * Represents an URL from which content may be downloaded.
 * 
 * This is basically a POJO.
 */
public class ContentUrl {
    private final String mUrl;
    private final String mSessionId;
    private final String mEncodeId;
    private final String mCdnName;

    public ContentUrl(final String url,
            final String sessionId,
            final String encodeId,
            final String cdnName) {
        mUrl = url;
        mSessionId = sessionId;
        mEncodeId = encodeId;
        mCdnName = cdnName;
    }

    /**
     * Encode ID and CDN name are left null here, so getEncodeId and getCdnName can return null.
     * toString then prints "Cdn:null".
     */
    public ContentUrl(final String url, final String sessionId) {
        this(url, sessionId, null, null);
    }

    /**
     * @return the base URL that fragment requests are appended to
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * @return the session ID from the URLs
     */
    @Nullable
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * @return the encode ID from the URLs
     */
    public String getEncodeId() {
        return mEncodeId;
    }

    /**
     * @return the CDN name from the URLs
     */
    public String getCdnName() {
        return mCdnName;
    }
    
    @Override
    public String toString() {
        return String.format("(Cdn:%s Url:%s)", getCdnName(), getUrl());
    }
}
