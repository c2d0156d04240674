package com.amazon.avod.util.config.categories;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * POJO class for defining event during which the
 * ImageGallery associated with a <carousel> should be refreshed.
 */
public class SmartlistRefreshEvent
{
    /**
     * A single shared instance. Calling its setters would change it for every holder, so leave it
     * unmodified. Its TTL is 0 and its list is empty.
     */
    public static final SmartlistRefreshEvent NO_OP_REFRESH_EVENT = new SmartlistRefreshEvent();
    /**
     * The TTL for the <carousel>.
     */
    private int mTTLInSeconds;

    /**
     * A list of events on the Smart List that would result in
     * this <carousel> being refreshed.
     */
    private List<String> mOnModifyList = Lists.newArrayList();

    /**
     * No range check. The TTL defaults to 0 until set.
     */
    public void setTTLInSeconds(final int timeToLiveInSeconds)
    {
        mTTLInSeconds = timeToLiveInSeconds;
    }

    public int getTTLInSeconds()
    {
        return mTTLInSeconds;
    }

    /**
     * Replaces the empty default with the caller's list as given; null is accepted.
     */
    public void setOnModifyList(final List<String> listRefreshEvents)
    {
        mOnModifyList = listRefreshEvents;
    }

    public List<String> getOnModifyList()
    {
        return mOnModifyList;
    }
}
