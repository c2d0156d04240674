/*
 * Playback's layout mode switcher: on initialize it registers, for every LayoutMode, the view ids
 * to hide, then switches to DEFAULT. The ids come from getIdsToHideForMode, which returns an empty
 * list here and can be overridden. Each view lookup tries the base root first and then falls back
 * to the playback surface root.
 */
package com.amazon.avod.playbackclient.presenters.impl;

import android.view.View;

import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;
import com.google.common.collect.Lists;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * Layout mode switcher for playback, which also looks up views under the playback surface root.
 */
public class PlaybackLayoutModeSwitcher extends BaseLayoutModeSwitcher {
	private final View mPlaybackSurfaceRoot;

	/**
	 * The surface view is searched whenever an id isn't found under root, so it must be non-null
	 * by the time a view lookup misses.
	 */
	public PlaybackLayoutModeSwitcher(@Nonnull final View root, final View playbackSurfaceView) {
		super(root);
		mPlaybackSurfaceRoot = playbackSurfaceView;
	}

	@Override
	public void initialize() {
		// Every mode's ids are registered before switchToMode so that the DEFAULT switch applies
		// them.
		for (final @Nonnull LayoutModeSwitcher.LayoutMode mode : LayoutModeSwitcher.LayoutMode.values()) {
			setIdsToHideForMode(mode, getIdsToHideForMode(mode));
		}

		this.switchToMode(LayoutModeSwitcher.LayoutMode.DEFAULT);
	}

	@Override
	protected View getView(final Integer id) {
		View view = super.getView(id);

		// The fallback covers views that live under the playback surface rather than the main
		// root.
		if (view == null) {
			view = mPlaybackSurfaceRoot.findViewById(id);
		}

		return view;
	}

	@Nonnull
	protected Collection<Integer> getIdsToHideForMode(@Nonnull final LayoutModeSwitcher.LayoutMode mode) {
		return Lists.newArrayList();
	}
}
