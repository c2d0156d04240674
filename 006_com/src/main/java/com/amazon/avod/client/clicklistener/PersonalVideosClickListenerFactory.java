package com.amazon.avod.client.clicklistener;

import android.view.View.OnClickListener;

/**
 * Provides {@link OnClickListener}s responsible for moving through the personal videos component of the user's home page.
 */
public interface PersonalVideosClickListenerFactory {
    /**
     * Creates a new {@link OnClickListener} which starts the personal videos activity.
     */
    OnClickListener newStartPersonalVideosOnClickListener();
}
