package com.amazon.avod.playbackclient.activity.feature;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amazon.avod.R;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.PluginDependentFeature;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.control.PlaybackProgressEventListener;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.playbackclient.presenters.impl.VideoSpeedController;
import com.amazon.avod.playbackclient.presenters.impl.VideoSpeedIconController;
import com.amazon.avod.playbackclient.trickplay.download.TrickplayPlugin;
import com.amazon.avod.playbackclient.trickplay.views.TrickplayWindow;
import com.amazon.avod.playbackclient.trickplay.views.TrickplayWindowViewCreator;
import com.amazon.avod.util.Config;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.inject.Provider;

/**
 * Represents a {@link PlaybackFeature} that handles the trick play window. Most of the work
 * is delegated to {@link PlaybackTrickplayFeature}.
 */
public class PlaybackSeektimeWindowFeature implements PlaybackFeature, PluginDependentFeature {
	
	private final PlaybackTrickplayFeature mTrickplayFeature;
	/**
	 * Must stay declared above mTrickplayWindowCreator, because Java runs field initializers in
	 * textual order and the creator's constructor rejects a null controller through checkNotNull.
	 */
	private final TrickplaySpeedController mTrickplaySpeedController = new TrickplaySpeedController();
	private final TrackingTrickplayWindowViewCreator mTrickplayWindowCreator = 
			new TrackingTrickplayWindowViewCreator(mTrickplaySpeedController); 

	/**
	 * Pulls the shared Config and NetworkConnectionManager instances so callers only supply the
	 * context and download service.
	 */
	public PlaybackSeektimeWindowFeature(final Context context,
										 final DownloadService downloadService) {
		this(context, Config.getInstance(), NetworkConnectionManager.getInstance(),
				downloadService);
	}

	@VisibleForTesting
	PlaybackSeektimeWindowFeature(final Context context,
								  final Config config,
								  final DataConnection networkConnection,
								  final DownloadService downloadService) {
		// The window creator is already built here, since field initializers run before the
		// constructor body; every trickplay window the feature creates therefore registers its
		// speed icons with mTrickplaySpeedController.
		mTrickplayFeature =
				new PlaybackTrickplayFeature(context, mTrickplayWindowCreator);
	}

	@Override
	public void initialize(final Activity activity) {
		mTrickplayFeature.initialize(activity);
	}

	@Override
	public void prepareForPlayback(final PlaybackContext playbackContext) {
		// The trickplay feature is prepared first; the speed controller then receives the playback
		// controller and registers its start listener, which later decides whether speed events
		// are forwarded.
		mTrickplayFeature.prepareForPlayback(playbackContext);
		mTrickplaySpeedController.onPlaybackControllerAvailable(playbackContext.getPlaybackController());
	}

	@Override
	public void reset() {
		// Both parts are reset so the speed controller detaches its listeners from the old
		// playback controller and forgets the icon controllers of the discarded windows.
		mTrickplayFeature.reset();
		mTrickplaySpeedController.reset();
	}

	@Override
	public void destroy() {
		mTrickplayFeature.destroy();
	}

	@Override
	public ImmutableSet<Class<? extends ContentFetcherPlugin>> getPluginDependencies() {
		// TrickplayPlugin is the only content fetcher plugin this feature declares as a
		// dependency.
		return new ImmutableSet.Builder<Class<? extends ContentFetcherPlugin>>()
				.add(TrickplayPlugin.class)
				.build();
	}

	/**
	 * Fans speed and mode events from the playback controller out to every registered icon
	 * controller; the progress listener is attached only when playback starts while a controller
	 * is set and at least one icon controller exists.
	 */
	private static class TrickplaySpeedController {
		private PlaybackController mPlaybackController = null;
		private final Set<VideoSpeedController> mVideoSpeedControllers = Sets.newHashSet();
		private final PlaybackStateEventListener mPlaybackStartListener = new BasePlaybackStateEventListener() {
			@Override
			public void onStart(PlaybackEventContext playbackEventContext) {
				TrickplaySpeedController.this.enableIfReady();
			}
		};
		private final PlaybackProgressEventListener mProgressListener = new PlaybackProgressEventListener() {
			@Override
			public void onModeChanged(PlaybackProgressEventListener.Mode oldMode, 
									  PlaybackProgressEventListener.Mode newMode) {
				// Any mode other than SPEEDING, even when the old mode was not SPEEDING either,
				// tells each icon controller that speeding has stopped.
				if (newMode != PlaybackProgressEventListener.Mode.SPEEDING) {
					for (VideoSpeedController videoSpeedController : mVideoSpeedControllers) {
						videoSpeedController.onStoppedSpeeding();
					}
				}
			}

			@Override public void onProgressChanged() {}

			@Override
			public void onSpeedChanged(boolean isForwardDirection,
									   int speedLevel,
									   int playbackSpeed) {
				// Only the direction and the speed level reach the icon controllers; playbackSpeed
				// is not forwarded.
				for (final VideoSpeedController videoSpeedController : mVideoSpeedControllers) {
					videoSpeedController.onSpeedDataChanged(isForwardDirection, speedLevel);
				}
			}
		};

		public void onPlaybackControllerAvailable(@Nonnull PlaybackController playbackController) {
			// A null controller throws NullPointerException here, before any listener is
			// registered.
			mPlaybackController = Preconditions.checkNotNull(playbackController);
			mPlaybackController.getEventDispatch().addPlaybackStateEventListener(mPlaybackStartListener);
		}

		public void addVideoSpeedController(@Nonnull VideoSpeedController videoSpeedController) {
			// Backed by a HashSet, so adding the same controller instance twice keeps a single
			// entry.
			mVideoSpeedControllers.add(videoSpeedController); 
		}

		/**
		 * Runs on each onStart; when no icon controller has been added yet, no progress events
		 * reach the icons for that start.
		 */
		private void enableIfReady() {
			if (isReady()) {
				mPlaybackController.getEventDispatch().addPlaybackProgressEventListener(mProgressListener);
			}
		}

		public void reset() {
			if (mPlaybackController != null) {
				// Uses the same condition as enableIfReady, so the progress listener is removed
				// only in the state where it could have been added.
				if (isReady()) {
					mPlaybackController.getEventDispatch().removePlaybackProgressEventListener(mProgressListener);
				}
				// The start listener is registered as soon as the controller is available
				mPlaybackController.getEventDispatch().removePlaybackStateEventListener(mPlaybackStartListener);
			}
			mPlaybackController = null;
			// Clearing after the removals matters, because isReady reads this set to decide
			// whether the progress listener must be removed.
			mVideoSpeedControllers.clear();
		}

		private boolean isReady() {
			return mPlaybackController != null
					&& !mVideoSpeedControllers.isEmpty();
		}
	}

	/**
	 * Hooks window creation so every window's speed icons are wired to the shared speed controller
	 * without the trickplay feature knowing about them.
	 */
	private static class TrackingTrickplayWindowViewCreator extends TrickplayWindowViewCreator {
		private final TrickplaySpeedController mTrickplaySpeedController;
		public TrackingTrickplayWindowViewCreator(@Nonnull final TrickplaySpeedController speedController) {
			mTrickplaySpeedController = Preconditions.checkNotNull(speedController);
		}

		@Override
		public TrickplayWindow create(RelativeLayout userControlRootView) {
			final TrickplayWindow window = super.create(userControlRootView);

			// The initial view holds the compact icon and the replacement view the full one; both
			// are looked up by the same VideoSpeedIcon id within their own view.
			final ImageView compactSpeedIcon = (ImageView)window.getInitialView().findViewById(R.id.VideoSpeedIcon);
			final ImageView fullSpeedIcon = (ImageView)window.getReplacementView().findViewById(R.id.VideoSpeedIcon);
			final VideoSpeedController compactVideoSpeedIconController = new VideoSpeedIconController(compactSpeedIcon);
			final VideoSpeedController fullVideoSpeedIconController = new VideoSpeedIconController(fullSpeedIcon);
			// Each create call adds two more icon controllers, one per view, and they stay
			// registered until the speed controller is reset.
			mTrickplaySpeedController.addVideoSpeedController(compactVideoSpeedIconController);
			mTrickplaySpeedController.addVideoSpeedController(fullVideoSpeedIconController);
			return window;
		}
	}

	/**
	 * Simple Provider implementation to create instances of {@link PlaybackSeektimeWindowFeature}
	 */
	public static class FeatureProvider implements Provider<PlaybackSeektimeWindowFeature> {
		private final Context mContext;
		private final DownloadService mDownloadService;

		public FeatureProvider(@Nonnull final Context context,
							   @Nonnull final DownloadService downloadService) {
			// Null arguments fail here at provider construction, with a message naming the
			// argument, rather than when a feature is first requested.
			mContext = Preconditions.checkNotNull(context, "context cannot be null");
			mDownloadService = Preconditions.checkNotNull(downloadService, "downloadService cannot be null");
		}

		@Override
		public PlaybackSeektimeWindowFeature get() {
			// Each call builds a new feature, so instances never share their trickplay or speed
			// state.
			return new PlaybackSeektimeWindowFeature(mContext, mDownloadService);
		}
	}
}
