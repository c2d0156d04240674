package com.amazon.avod.playbackclient.nextup;

import com.amazon.avod.core.Item;

import javax.annotation.Nonnull;

/**
 * This is all the logic needed for starting playback when next up has been triggered
 */
public abstract class NextupLaunchManager {
	/**
	 * Launches playback of the next item
	 */
    public abstract void launchNextup(@Nonnull Item item, @Nonnull String asin);
}
