package com.amazon.avod.playbackclient.whispercache;

import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.UrlType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A piece of data on which the Whisper Cache library can act.
 * This item wraps an {@link Item} and adds on to it a {@link UrlType} that will be used during prepare.
 */
public class WhisperCacheItem
{
    private final Item mItem;

    private final UrlType mUrlType;

    /**
     * Timecode to use for the WhisperCacheItem. Defaults to {@code -1L}, indicating the timecode will be selected
     * automatically. Zero or positive values are used as given.
     */
    private final long mTimecodeMillis;

    public static Builder newBuilder()
    {
        return new Builder();
    }

    private WhisperCacheItem(@Nonnull final Item item, @Nonnull final UrlType urlType, final long timecodeMillis)
    {
        // -1 is the only negative value allowed and means automatic selection. Any other negative
        // throws IllegalArgumentException.
        Preconditions.checkArgument(timecodeMillis >= 0L || timecodeMillis == -1L);

        mItem = Preconditions.checkNotNull(item);
        mUrlType = Preconditions.checkNotNull(urlType);
        mTimecodeMillis = timecodeMillis;
    }

    @Nonnull
    public Item getItem()
    {
        return mItem;
    }

    @Nonnull
    public UrlType getUrlType()
    {
        return mUrlType;
    }

    /**
     * Returns -1 when the timecode is to be chosen automatically.
     */
    public long getTimecodeMillis() { return mTimecodeMillis; }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(WhisperCacheItem.class)
                .add("Item", mItem)
                .add("Url Type", mUrlType)
                .toString();
    }

    public static class Builder
    {
        /**
         * Starts as automatic selection.
         */
        private long mTimecodeMillis = -1L;

        private Builder() { }

        /**
         * Let the system decide the timecode to use. This is the default behavior and it is only necessary to call
         * this method if one wants to undo a previous invocation of {@link #setTimecodeMillis(long)}.
         *
         * @return
         *  itself for chaining.
         */
        public Builder setTimecodeAutomatically() {
            this.mTimecodeMillis = -1L;

            return this;
        }

        /**
         * Sets timecode to be used to control the start of playback.
         *
         * @param timecodeMillis
         *  timecode to use, must not be negative.
         * @return
         *  itself for chaining.
         */
        public Builder setTimecodeMillis(final long timecodeMillis) {
            // -1 is rejected here as well; automatic selection is set only through
            // setTimecodeAutomatically.
            Preconditions.checkArgument(timecodeMillis >= 0,
                    "Negative timecodes [%s] are not allowed . See documentation for way to allow system to decide the timecode to use",
                    timecodeMillis);

            this.mTimecodeMillis = timecodeMillis;

            return this;
        }

        /**
         * The builder can be reused, and its timecode carries over to every item it builds.
         */
        public WhisperCacheItem build(@Nonnull final Item item, @Nonnull final UrlType urlType) {
            return new WhisperCacheItem(item, urlType, mTimecodeMillis);
        }
    }
}
