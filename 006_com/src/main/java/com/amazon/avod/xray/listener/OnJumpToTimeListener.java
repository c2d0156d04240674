package com.amazon.avod.xray.listener;

import javax.annotation.Nonnull;

/**
* Interface for handling events from jumping to a time within content.
*/
public interface OnJumpToTimeListener {

    /**
     * Called when a jump to a time within content is requested.
     *
     * @param contentId An identifier of the content being jumped to.
     * @param timeMillisec The time within content being jumped to in milliseconds.
     */
    void onJumpToTime(@Nonnull final String contentId, final long timeMillisec);

}
