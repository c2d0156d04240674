package com.amazon.avod.util.config.categories;

/**
 * This LinkAction specifically describes an ASIN-based action to watch an ASIN.  As a bonus, it
 * also allows users to optionally specify an offset in which we should start playback for
 * the ASIN.
 */
public class LinkToPlaybackAction extends LinkToAsinBasedAction
{
    /**
     * A sentinel for mResumeOffsetMillis, distinct from 0 and from every valid positive offset.
     */
    public static final long DERIVE_RESUME_FROM_CONTEXT = -1;

    /**
     * The offset in which we should start playback for the ASIN.
     *
     * If this is set to 0, the playback should start from the beginning.
     * If this is set to a positive number, the playback should start at that offset
     * If this is set to DERIVE_RESUME_FROM_CONTEXT (aka -1), the playback should try to
     * figure out what value to pass.
     */
    long mResumeOffsetMillis;

    /**
     * The type is always WATCH_ASIN. The offset defaults to 0, so playback starts from the
     * beginning unless the offset is set.
     */
    public LinkToPlaybackAction()
    {
        super(LinkActionType.WATCH_ASIN);
    }

    /**
     * No range check; any negative value is stored as is.
     */
    public void setResumeOffsetMillis(long resumeOffsetMillis)
    {
        mResumeOffsetMillis = resumeOffsetMillis;
    }

    public long getResumeOffsetMillis()
    {
        return mResumeOffsetMillis;
    }
}
