/*
 * Drives the row of controls for one owned episode: a download button whose look is set through an
 * EpisodeDownloadButtonContoller, a text button shown in its place when downloading is blocked, a
 * watch or enter-second-screen button, and a resume progress bar. Callers must run
 * initializeInjectedMembers, then initializeLayout, then setData. setData resolves the download
 * asin and registers it with the download-aware base class. It then chooses the download and watch
 * states from the item's ownership rights, the network type and any download already tracked. The
 * overridden download callbacks later reset the download button's state, click listener,
 * accessibility text and ref marker, and rebuild the watch button. Error taps open dialogs that
 * cancel, retry, change quality or open settings through ClientDownloadManager.
 */
package com.amazon.avod.client.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.DownloadDialogFactory;
import com.amazon.avod.client.views.buttons.EpisodeDownloadButtonContoller;
import com.amazon.avod.client.views.buttons.EpisodeDownloadButtonControllerFactory;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.AsinResolver;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.core.TitleOwnershipModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.download.internal.ClientDownloadDialogFactory;
import com.amazon.avod.errorhandlers.ErrorCodeUtils;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.media.error.ServiceErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.metrics.DetailPageTimeToWatchNowMetricsLogger;
import com.amazon.avod.perf.ActivityExtras;
import com.amazon.avod.perf.ActivityMarkers;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.resume.IWatchOption;
import com.amazon.avod.resume.WatchOptionType;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.widget.AbstractDownloadAwareLinearLayout;
import com.amazon.avod.widget.EpisodeTitleAdapter;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * This is a custom view that encapsulates a set of buttons for an owned episode including a download button, a watch now
 * button and a download status progress bar. This view handles the following episode button use cases:
 * <li>initial state</li>
 * <li>download queued</li>
 * <li>download started</li>
 * <li>download error</li>
 * <li>download canceled</li>
 * <li>download finished</li>
 */
public class OwnedEpisodeButtonView extends AbstractDownloadAwareLinearLayout
{
    /**
     * Passed to initDownloadInfo in setData, so the base class starts each new item with no
     * associated download info.
     */
    private static final ImmutableList<ClientDownloadInfo> NO_DOWNLOAD_INFO = ImmutableList.of();
    /**
     * Constant true, so the checks on it in setDownloadAction and showDownloadButton reduce to
     * their other conditions.
     */
    private static final boolean ENABLE_DOWNLOAD_ISSUE_BUTTON = true;

    /**
     * Kept for inflation and cast to Activity by the dialog builders and the no-wifi settings
     * action, so this view must be created with an Activity context.
     */
    private final Context mContext;
    private AutoResizeTextView mDownloadIssueButtonView;
    private ImageButton mDownloadButtonView;
    private ImageButton mWatchButtonView;
    private ImageButton mEnterSecondScreenButtonView;
    private ProgressBar mProgressBar;
    private DownloadDialogFactory mDownloadDialogFactory;
    private ClientDownloadManager mDownloadManager;
    private ClickListenerFactory mClickListenerFactory;
    private TitleOwnershipModel mOwnershipModel;
    private ClientDownloadDialogFactory mClientDownloadDialogFactory;
    private NetworkConnectionManager mNetworkConnectionManager;
    private DeviceCapabilityConfig mDeviceCapabilityConfig;
    private AsinResolver mAsinResolver;
    private DetailPageTimeToWatchNowMetricsLogger mDPTimeToWatchNowLogger;
    /**
     * Created in initializeInjectedMembers and bound to mDownloadButtonView in initializeLayout;
     * every download state change goes through its update call.
     */
    private EpisodeDownloadButtonContoller mDownloadButtonController;
    private Item mItem;
    /**
     * Set only when initDownloadInfo accepts an asin; until then isDownloadAsinRelevant rejects
     * every download event.
     */
    private String mDownloadAsin;
    private IWatchOption mWatchOption;
    /**
     * Guards initializeLayout so the layout is inflated into this view only once.
     */
    private boolean mIsInitialized = false;
    private final float mDownloadButtonMaxFontSize;
    private final float mDownloadButtonTextShadowRadius;
    /**
     * Filled in setData and formatted into the accessibility descriptions of the download and
     * watch buttons; an empty string when there is no item.
     */
    private String mDescriptiveTitle;


    /**
     * This constructor will be used when inflating this class from XML layout files.
     * 
     * @param context Context of content represented by this view.
     * @param attrs Attributes associated with the custom View.
     */
    public OwnedEpisodeButtonView(final Context context, final AttributeSet attrs)
    {
        // Only reads resources here; the child views do not exist until initializeLayout inflates
        // them.
        super(context, attrs);
        mContext = context;
        // getDimension returns pixels, which is the unit setMaxFontSizeInPixel and setShadowLayer
        // expect in initializeLayout.
        mDownloadButtonMaxFontSize = getResources().getDimension(R.dimen.season_detail_page_episode_noLicense_textSize);
        mDownloadButtonTextShadowRadius = getResources().getDimension(R.dimen.season_detail_page_episode_noLicense_textShadowRadius);
    }

    /**
     * Must run before initializeLayout, which calls initialize on the controller created here, and
     * before setData, which needs the asin resolver, download manager and network objects.
     */
    public void initializeInjectedMembers(final OwnedEpisodeButtonViewDependencies ownedEpisodeButtonViewDependencies)
    {
        mDownloadManager = ownedEpisodeButtonViewDependencies.mDownloadManager;
        mDownloadDialogFactory = ownedEpisodeButtonViewDependencies.mDownloadDialogFactory;
        mClickListenerFactory = ownedEpisodeButtonViewDependencies.mClickListenerFactory;
        mNetworkConnectionManager = ownedEpisodeButtonViewDependencies.mNetworkConnectionManager;
        mDeviceCapabilityConfig = ownedEpisodeButtonViewDependencies.mDeviceCapabilityConfig;
        // Not taken from the dependencies: each view builds its own factory, used only for the
        // no-wifi dialog.
        mClientDownloadDialogFactory = new ClientDownloadDialogFactory();
        mAsinResolver = ownedEpisodeButtonViewDependencies.mAsinResolver;
        mDownloadButtonController = ownedEpisodeButtonViewDependencies.mDownloadButtonControllerFactory.createController();
    }

    /**
     * Safe to call repeatedly; the view lookups and the controller binding happen only on the
     * first call.
     */
    public void initializeLayout()
    {
        if (!mIsInitialized)
        {
            final ProfiledLayoutInflater inflater = ProfiledLayoutInflater.from(mContext);
            // Inflates with this view as the parent, so the buttons become its children and
            // findViewById can locate them.
            inflater.inflate(R.layout.owned_episode_list_buttons, this);
            mDownloadIssueButtonView = (AutoResizeTextView) findViewById(R.id.DownloadIssueButtonEpisodeList);
            mDownloadButtonView = (ImageButton) findViewById(R.id.DownloadButtonEpisodeList);
            mWatchButtonView = (ImageButton) findViewById(R.id.PlayButtonEpisodeList);
            mEnterSecondScreenButtonView = (ImageButton) findViewById(R.id.EnterSecondScreenButtonEpisodeList);
            mProgressBar = (ProgressBar) findViewById(R.id.OwnedEpisodeProgressBar);
            
            // Set the max font size for download issue button view
            mDownloadIssueButtonView.setMaxFontSizeInPixel(mDownloadButtonMaxFontSize);
            mDownloadIssueButtonView.setShadowLayer(
                    mDownloadButtonTextShadowRadius, 0, 0, Color.BLACK);
            
            // The controller is bound to the same ImageButton that showDownloadButton later shows
            // and hides.
            mDownloadButtonController.initialize(mDownloadButtonView);

            // Clearing the item and watch option makes configureWatchButton do nothing until
            // setData supplies both.
            mItem = null;
            mWatchOption = null;
            mIsInitialized = true;
        }
    }

    /**
     * Provides the Item and the IWatchOption object corresponding to them.
     * @param episode The episode Item represented by this view.
     * @param watchOption The watch option corresponding to the Item represented by this view.
     */
    public void setData(@Nullable final Item episode,
                        @Nullable final IWatchOption watchOption)
    {
        // Stored before the null check, so a null episode clears the item, and
        // configureWatchButton then does nothing; views set by an earlier item are not reset.
        mItem = episode;
        // Without an item there is nothing more to set up
        if (mItem == null)
        {
            mDescriptiveTitle = "";
            return;
        }

        // The trace is closed at the end of both branches; it is not opened when the item is null.
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "OwnedEpisodeButtonView:UpdateItemAndWatchOption");

        mDescriptiveTitle = EpisodeTitleAdapter.getDescriptiveEpisodeTitle(mItem.getEpisodeNumber(), mItem.getTitle(), getContext());
        // Cancels any running animation left from a previous item before the buttons are
        // reconfigured.
        mWatchButtonView.clearAnimation();
        mDownloadButtonView.clearAnimation();
        // The download button starts hidden; only setDownloadAction or a download callback shows
        // it again, so with no watch option it stays gone.
        mDownloadButtonView.setVisibility(View.GONE);

        final String downloadAsin = mAsinResolver.getDownloadAsinToUse(mItem);
        ContentType parentContentType = mItem.getContentType();
        // Throws IllegalArgumentException when the resolver gives no download asin or the item is
        // not an episode, which aborts setData before any watch or download setup.
        initDownloadInfo(NO_DOWNLOAD_INFO, downloadAsin, parentContentType);

        // If there's no watch option, then we don't show a download button either
        if (watchOption == null) 
        {
            mWatchButtonView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mEnterSecondScreenButtonView.setVisibility(View.GONE);
            mWatchOption = null;
        }
        else 
        {
            // Watch setup runs before the download action, because an active download triggers
            // onDownloadStatusChanged, which rebuilds the watch button from mWatchOption.
            setWatchAction(watchOption);

            getAndSetDownloadAction();

            // Runs last and relies on mWatchOption being non-null, which this branch guarantees.
            setProgressBar();
        }
        Profiler.endTrace(traceKey);
    }

    /**
     * @return The Watch Option held by this View.
     */
    public IWatchOption getWatchOption()
    {
        return mWatchOption;
    }

    @Override
    public void initDownloadInfo(final ImmutableList<ClientDownloadInfo> associateDownloadInfo,
                                 final String downloadAsin,
                                 final ContentType parentContentType) throws IllegalArgumentException
    {
        // Rejects a missing asin or any non-episode content type before the asin is stored or
        // handed to the base class.
        if (downloadAsin == null || !ContentType.isEpisode(parentContentType))
        {
            throw new IllegalArgumentException("Invalid download configuration info for episode");
        }
        this.mDownloadAsin = downloadAsin;
        super.initDownloadInfo(associateDownloadInfo, downloadAsin, parentContentType);
    }

    /**
     * With a watch option, stores it and builds the matching watch button; with null, clears it
     * and hides the play button.
     */
    private void setWatchAction(final @Nullable IWatchOption watchOption)
    {
        if (watchOption != null)
        {
            mWatchOption = watchOption;
            configureWatchButton();
        }
        else
        {
            mWatchOption = null;
            mWatchButtonView.setVisibility(View.GONE);
        }
    }

    private void getAndSetDownloadAction() {
        final String downloadAsin = mAsinResolver.getDownloadAsinToUse(mItem);
        // A new ownership model is built from the current item on each call, so license counts
        // reflect the latest item data.
        mOwnershipModel = new TitleOwnershipModel(mItem);
        // getDownloadInfo returning null means no download is tracked for this asin, which
        // setDownloadAction treats as no active download.
        setDownloadAction(mDownloadManager.getDownloadInfo(downloadAsin));
    }

    private void setDownloadAction(final ClientDownloadInfo downloadInfo)
    {
        // Picks exactly one download presentation, checking the cases in order: an existing
        // download first, then available rights, then exhausted rights, then a blocked network. If
        // none applies nothing is shown, and the download button stays hidden from setData.
        // Example: 2 rights left on a WAN connection without WAN support, for a purchased title:
        // shouldShowDownload is false, shouldUpsellLevel1 is false because rights remain, and
        // shouldUpsell is true, so the no-wifi button appears.
        boolean hasLicensesLeft = mOwnershipModel.getAvailableDownloadRights() > 0;
        // Downloading is allowed on any non-WAN network, or on WAN only when the device config
        // supports WAN downloading.
        boolean downloadAllowedOnNetwork = !mNetworkConnectionManager.getNetworkType().isWanType()
                || mDeviceCapabilityConfig.supportsWANDownloading();

        boolean isDownloadActive = (downloadInfo != null);
        boolean shouldShowDownload = !isDownloadActive && hasLicensesLeft && downloadAllowedOnNetwork;
        boolean shouldUpsellLevel1 = !hasLicensesLeft && mOwnershipModel.isEntitledToDownload();
        boolean shouldUpsell = !downloadAllowedOnNetwork
                && (mOwnershipModel.isEntitledViaPurchase() || mOwnershipModel.isEntitledViaRental());

        if (isDownloadActive)
        {
            // Show a progress component if a download in queued, paused, or otherwise started
            showDownloadButton(false);
            // Routes the existing download's asin and status through the same path as a live
            // status event, so the button matches the queued, started, error or finished state.
            onDownloadStatusChanged(downloadInfo.getAsin(), downloadInfo.getDownloadInfo().getStatus());
        }
        else if (shouldShowDownload && ENABLE_DOWNLOAD_ISSUE_BUTTON)
        {
                // Show a download button if a download is not in progress and there are ownership rights available.
                showDownloadButton(false);
                setInitialDownloadButton();
        } else if (shouldUpsellLevel1) 
        {
            // Show a different button based on if the piv license or episode license is finished.
            if (!mOwnershipModel.isDownloadableThroughPrimeOffer())
            {
                // No episode licenses left.
                setNoLicensesDownloadButton();
            }
            else
            {
                // No Prime offer level licenses left.
                setNoPrimeDownloadsOfferLevelLicensesDownloadButton();
            }
        }
        else if (shouldUpsell && ENABLE_DOWNLOAD_ISSUE_BUTTON) 
        {
            // Downloading is not allowed on the current WAN connection.
            setNoWifiConnectionDownloadButton();
        }
    }

    private void setNoWifiConnectionDownloadButton()
    {
        // Unlike the other issue listeners, this one is not wrapped as connection-aware, so the
        // dialog opens with no connection.
        final OnClickListener selectNoWifiConnectionListener = Clickstream.newOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                final DialogClickAction showWirelessSettings = new DialogClickAction() 
                {
                    @Override
                    public void executeAction(final DialogInterface dialog)
                    {
                        // The wireless settings screen opens only when the user picks that dialog
                        // action.
                        ActivityUtils.startWirelessSettingsActivity(mContext);
                    }
                };
                // Casts the stored context, so the view must live in an Activity for this tap to
                // work.
                final Dialog dialog = mClientDownloadDialogFactory.createNoWifiConnectionDownloadDialog((Activity) mContext, showWirelessSettings);
                dialog.show();
            }
        });
        setDownloadIssueButtonViewWithOverlayText(mDownloadIssueButtonView,
                getResources().getString(R.string.ref_fmt_download_no_wifi_episode_detail),
                getResources().getString(R.string.download_no_available_download_license_link),  
                selectNoWifiConnectionListener);
        // Passing true swaps the image download button for the issue text button and enables it.
        showDownloadButton(true);
        RefMarkerUtils.setPageAction(mDownloadIssueButtonView, PageAction.CLICK);
    }

    /**
     * Sets the layout and width of the PV progress bar on 
     * the episode button based on the user's watch position data.
     */
    private void setProgressBar()
    {
        // Shows progress only for a RESUME watch option on an item with a positive runtime;
        // otherwise the bar is made invisible, which keeps its layout space. Example: runtime
        // 3000, timecode 1500 and bar width 200 pixels give scaleFactor 0.5 and progress 100 out
        // of 200.
        final long runtime = mItem.getRuntime();
        if ((runtime > 0) && (mWatchOption.getType() == WatchOptionType.RESUME))
        {
            // Timecode and runtime are divided as they are, so both must be in the same unit; the
            // double cast avoids integer division truncating to 0.
            final double scaleFactor = (double) mWatchOption.getTimecode() / runtime;

            // The max and the final progress are both just the width dimension of the color bar portion
            // of the progress bar. This will be scaled by the Android framework to be displayed in full.
            final int barWidth = getResources().getDimensionPixelSize(R.dimen.avod_detail_page_episode_bar_width);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setMax(barWidth);
            mProgressBar.setProgress((int) (barWidth * scaleFactor));
        }
        else
        {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
        // The bar is marked so accessibility services skip it, whether shown or hidden.
        AccessibilityUtils.setDescriptionToNotRead(mProgressBar);
        
    }

    /**
     * Use this button for default download case.
     */
    private void setInitialDownloadButton()
    {
        // Tapping queues the current item at the end of the download queue, using the tapped
        // view's context as the Activity.
        final OnClickListener enqueueListener = Clickstream.newOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                final Activity activity = (Activity) v.getContext();
                mDownloadManager.addToEndOfQueue(activity, mItem);
            }
        });


        AccessibilityUtils.setDescription(mDownloadButtonView, 
                R.string.description_x_is_download_enabled_tap_to_download, mDescriptiveTitle);
        // DEFAULT state with a connection-aware wrapper around the enqueue listener; this is also
        // the state restored when a download is canceled.
        mDownloadButtonController.update(
                EpisodeDownloadButtonContoller.DownloadButtonState.DEFAULT,
                Optional.of(mClickListenerFactory.newConnectionAwareOnClickListener(enqueueListener)));
        showDownloadButton(false);

        String refTag = getResources().getString(R.string.ref_fmt_download_start_from_episode_detail);
        // The ref tag string is a format pattern filled with the episode number by
        // getRefTagForEpisode.
        RefMarkerUtils.setRefMarker(mDownloadButtonView, getRefTagForEpisode(refTag));
        RefMarkerUtils.setPageAction(mDownloadButtonView, PageAction.DOWNLOAD);

    }

    /**
     * Use this button for first no licenses case.
     */
    private void setNoLicensesDownloadButton()
    {
        // The tap logs both license counts and opens a dialog with only a close button; it changes
        // no download state.
        final OnClickListener selectNoLicensesListener = Clickstream.newOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                DLog.logf("Showing offer licenses messaging. episode licenses=%1d piv licenses=%2d",
                        mOwnershipModel.getAvailableDownloadRights(), mOwnershipModel.getPrimeAvailableDownloadRights());
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.download_no_available_download_license_link)
                       .setMessage(R.string.download_no_available_download_license)
                       .setNeutralButton(R.string.close, null)
                       .create()
                       .show();
            }
        });
        setDownloadIssueButtonViewWithOverlayText(mDownloadIssueButtonView,
                getResources().getString(R.string.ref_fmt_download_no_licenses_episode_detail),
                getResources().getString(R.string.download_no_available_download_license_link),
                mClickListenerFactory.newConnectionAwareOnClickListener(selectNoLicensesListener));
        showDownloadButton(true);
        RefMarkerUtils.setPageAction(mDownloadIssueButtonView, PageAction.CLICK);
    }

    /**
     * Use this button for second no licenses case.
     */
    private void setNoPrimeDownloadsOfferLevelLicensesDownloadButton()
    {
        // Same flow as the no-licenses button but with the message for exhausted Prime offer level
        // licenses; chosen when the title is downloadable through a Prime offer.
        final OnClickListener selectPrimeNoLicensesListener = Clickstream.newOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                DLog.logf("Showing prime licenses messaging. episode licenses=%1d piv licenses=%2d",
                        mOwnershipModel.getAvailableDownloadRights(), mOwnershipModel.getPrimeAvailableDownloadRights());
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.download_no_available_download_license_link)
                       .setMessage(R.string.download_no_available_piv_download_license)
                       .setNeutralButton(R.string.close, null)
                       .create()
                       .show();
            }
        });
        setDownloadIssueButtonViewWithOverlayText(mDownloadIssueButtonView,
                getResources().getString(R.string.ref_fmt_download_no_piv_licenses_episode_detail),
                getResources().getString(R.string.download_no_available_download_license_link),
                mClickListenerFactory.newConnectionAwareOnClickListener(selectPrimeNoLicensesListener));
        showDownloadButton(true);
        RefMarkerUtils.setPageAction(mDownloadIssueButtonView, PageAction.CLICK);
    }


    /**
     * Updates the download button for the new status and refreshes the watch button.
     */
    @Override
    public void onDownloadStatusChanged(final String downloadAsin, final DownloadStatus status)
    {
        // The base class handles the status first; the watch button is then rebuilt so its
        // listener and enabled state follow the new download state.
        super.onDownloadStatusChanged(downloadAsin, status);
        configureWatchButton();
    }

    @Override
    public void onDownloadProgressChanged(final String inProgressDownloadAsin, final float progressPercentage)
    {
        // Only events for this view's download asin rebuild the watch button; the base class is
        // not called for progress.
        if (isDownloadAsinRelevant(inProgressDownloadAsin))
        {
            configureWatchButton();
        }
    }

    /**
     * Does nothing until both a watch option and an item are set. Companion mode shows the
     * enter-second-screen button and hides the play button; any other type does the reverse. The
     * chosen button is enabled with a fresh listener, or disabled when the watch option reports
     * itself not enabled.
     */
    private void configureWatchButton()
    {
        if (mWatchOption != null && mItem != null)
        {
            ImageButton watchButton;
            if (mWatchOption.getType() == WatchOptionType.ENTER_COMPANION_MODE)
            {
                mWatchButtonView.setVisibility(View.GONE);
                mEnterSecondScreenButtonView.setVisibility(View.VISIBLE);
                watchButton = mEnterSecondScreenButtonView;
            }
            else
            {
                mWatchButtonView.setVisibility(View.VISIBLE);
                mEnterSecondScreenButtonView.setVisibility(View.GONE);
                watchButton = mWatchButtonView;
            }

            if (mWatchOption.isEnabled(false))
            {
                final OnClickListener clickListener = Clickstream.newOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Starts the playback start-activity marker and, if a logger was supplied,
                        // records the watch-now tap before playback is requested.
                        Profiler.trigger(ActivityMarkers.START_ACTIVITY_INTENT, ActivityExtras.PLAYBACK);
                        if (mDPTimeToWatchNowLogger != null) {
                            mDPTimeToWatchNowLogger.onWatchNowClick();
                        }
                        // The ref marker pattern takes the watch type's fragment string and the
                        // episode number, read when tapped, not when the listener is built.
                        final String refMarker = getResources().getString(R.string.ref_fmt_watch_watchnow_from_episode_detail,
                                getResources().getString(mWatchOption.getType().getRefMarkerFragmentId()),
                                mItem.getEpisodeNumber());
                        mWatchOption.handleSelect((Activity) v.getContext(), refMarker);
                    }

                });

                if (mWatchOption.getType() == WatchOptionType.ENTER_COMPANION_MODE)
                {
                    // Companion mode gets only the connection check and no accessibility
                    // description.
                    watchButton.setOnClickListener(mClickListenerFactory.newConnectionAwareOnClickListener(clickListener));
                }
                else
                {

                    AccessibilityUtils.setDescription(watchButton, R.string.description_tap_to_watch_x, mDescriptiveTitle);
                    // Play taps are checked against both the connection and the download state of
                    // the playback asin, which may differ from the download asin.
                    watchButton.setOnClickListener(mClickListenerFactory.newConnectionAndDownloadAwareOnClickListener(
                            clickListener, mAsinResolver.getPlaybackAsinToUse(mItem), mItem.getContentType()));
                }
                watchButton.setEnabled(true);
            }
            else
            {
                watchButton.setEnabled(false);
            }
        }
    }

    @Override
    protected void onDownloadQueued(final String asin)
    {
        // A queued download shows PAUSED; tapping makes this asin the active download.
        final OnClickListener resumeListener = Clickstream.newOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                mDownloadManager.makeActiveDownload((Activity) v.getContext(), asin);
            }
        });

        AccessibilityUtils.setDescription(mDownloadButtonView, 
                R.string.description_x_is_queued_for_download_tap_to_resume_download, mDescriptiveTitle);
        mDownloadButtonController.update(
                EpisodeDownloadButtonContoller.DownloadButtonState.PAUSED,
                Optional.of(mClickListenerFactory.newConnectionAwareOnClickListener(resumeListener)));
        showDownloadButton(false);
        String refTag = getResources().getString(R.string.ref_fmt_download_make_active_from_episode_detail);
        RefMarkerUtils.setRefMarker(mDownloadButtonView, getRefTagForEpisode(refTag));
    }

    /**
     * Used to indicate that a download as been officially scheduled. This differs from onDownloadQueued in that it 
     * indicates that this item is officially taking up download processing bandwidth and is no longer sitting in a 
     * queue waiting to take its turn downloading.
     */
    @Override
    protected void onDownloadStarted(final String asin)
    {
        // While downloading, a tap disables all downloads in the manager, not just this episode's.
        final OnClickListener pauseAllListener = Clickstream.newOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                mDownloadManager.disableAllDownloads();
            }
        });

        AccessibilityUtils.setDescription(mDownloadButtonView, 
                R.string.description_currently_downloading_x_tap_to_pause_download, mDescriptiveTitle);
        mDownloadButtonController.update(
                EpisodeDownloadButtonContoller.DownloadButtonState.DOWNLOADING,
                Optional.of(mClickListenerFactory.newConnectionAwareOnClickListener(pauseAllListener)));
        showDownloadButton(false);
        final String refTag = getResources().getString(R.string.ref_fmt_download_pause_from_episode_detail);
        RefMarkerUtils.setRefMarker(mDownloadButtonView, getRefTagForEpisode(refTag));
    }

    @Override
    protected void onDownloadError(final String asin)
    {
        // The error listener is not connection-aware, so the options dialog can open offline.
        final OnClickListener startDownloadErrorListener = Clickstream.newOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                showErrorDialog(asin);
            }
        });

        AccessibilityUtils.setDescription(mDownloadButtonView, 
                R.string.description_error_downloading_x_tap_to_see_options, mDescriptiveTitle);
        // The explicit type argument is needed because the listener variable is an OnClickListener
        // wrapper, not a connection-aware one.
        mDownloadButtonController.update(
                EpisodeDownloadButtonContoller.DownloadButtonState.ERROR,
                Optional.<OnClickListener>of(startDownloadErrorListener));
        showDownloadButton(false);
        String refTag = getResources().getString(R.string.ref_fmt_download_retry_from_episode_detail);
        RefMarkerUtils.setRefMarker(mDownloadButtonView, getRefTagForEpisode(refTag));
    }

    @Override
    protected void onDownloadFinished(final String asin)
    {
        AccessibilityUtils.setDescription(mDownloadButtonView, 
                R.string.description_x_has_finished_downloading, mDescriptiveTitle);
        // COMPLETE has no click listener.
        mDownloadButtonController.update(EpisodeDownloadButtonContoller.DownloadButtonState.COMPLETE, Optional.<OnClickListener>absent());
        showDownloadButton(false);
        // Must follow showDownloadButton, which re-enables the button; reversing the order would
        // leave a finished download clickable.
        mDownloadButtonView.setEnabled(false);
    }

    @Override
    protected boolean isDownloadAsinRelevant(final String downloadAsin)
    {
        // A null stored asin means no item has been registered yet, so nothing matches.
        return mDownloadAsin == null ? false : downloadAsin.equals(mDownloadAsin);
    }

    @Override
    protected void onDownloadCanceled(final String asin)
    {
        // We must reset all download related buttons to their default state when the current download is canceled
        setInitialDownloadButton();
    }

    /**
     * With a listener, sets it and, if given, a ref marker formatted with the episode number; with
     * no listener the view is made non-clickable instead. The view is made visible in both cases.
     */
    private void setDownloadIssueButtonViewWithOverlayText(final AutoResizeTextView downloadIssueButtonView,
            final String downloadIssueRefmarker, final String overlayText, final OnClickListener listener)
    {
        downloadIssueButtonView.setText(overlayText);
        if (listener != null)
        {
            downloadIssueButtonView.setOnClickListener(listener);
            if (downloadIssueRefmarker != null)
            {
                RefMarkerUtils.setRefMarker(downloadIssueButtonView, getRefTagForEpisode(downloadIssueRefmarker));
            }
        }
        else 
        {
            downloadIssueButtonView.setClickable(false);
        }
        downloadIssueButtonView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows exactly one of the two download controls and enables it; true selects the issue text
     * button, false the image download button.
     */
    private void showDownloadButton(final boolean isDisplayIssueVisible)
    {
        if (isDisplayIssueVisible && ENABLE_DOWNLOAD_ISSUE_BUTTON)
        {
            mDownloadButtonView.setVisibility(View.GONE);
            mDownloadIssueButtonView.setVisibility(View.VISIBLE);
            mDownloadIssueButtonView.setEnabled(true);
        }
        else 
        {
            mDownloadIssueButtonView.setVisibility(View.GONE);
            mDownloadButtonView.setVisibility(View.VISIBLE);
            mDownloadButtonView.setEnabled(true);
        }

    }

    /**
     * Optional; the watch tap skips the metrics call while this is null.
     */
    public void setDetailPageTimeToWatchNowLogger(final DetailPageTimeToWatchNowMetricsLogger dpTimeToWatchNowLogger)
    {
        this.mDPTimeToWatchNowLogger = dpTimeToWatchNowLogger;
    }

    private String getRefTagForEpisode(final String oldRefTagRawString)
    {
        // Needs mItem to be set; the raw string must contain one format slot for the episode
        // number.
        return String.format(oldRefTagRawString, mItem.getEpisodeNumber());
    }

    /**
     * Looks the download up again at tap time; if the manager no longer tracks it, no dialog is
     * shown. A disk-full error counts as insufficient space only at 0 percent, so a disk-full
     * error at 35 percent gets the generic dialog.
     */
    private void showErrorDialog(final String downloadAsin)
    {
        final ClientDownloadInfo info = mDownloadManager.getDownloadInfo(downloadAsin);
        if (info != null)
        {
            final DownloadInfo downloadInfo = info.getDownloadInfo();
            final Dialog dialog;
            if (downloadInfo.getErrorCode() == StandardErrorCode.DISK_FULL && downloadInfo.getPercentage() == 0f)
            {
                dialog = createInsufficientSpaceDialog(downloadInfo);
            }
            else if (downloadInfo.getErrorCode() == ServiceErrorCode.INVALID_GEO_IP)
            {
                dialog = createGeoIpDialog(downloadInfo);
            }
            else
            {
                dialog = createGenericErrorDialog(downloadInfo);
            }
            dialog.show();
        }
    }

    /**
     * Cancel removes the download and retry makes it active again; the factory lays out the geo-ip
     * message around these two actions.
     */
    private Dialog createGeoIpDialog(final DownloadInfo downloadInfo)
    {
        final Activity activity = (Activity) mContext;
        final String downloadAsin = downloadInfo.getAsin();

        final DialogClickAction onDownloadCancel = new DialogClickAction()
        {
            @Override
            public void executeAction(final DialogInterface dialog)
            {
                mDownloadManager.removeDownload(downloadAsin);
            }
        };

        final DialogClickAction onDownloadRetry = new DialogClickAction()
        {
            @Override
            public void executeAction(final DialogInterface dialog)
            {
                mDownloadManager.makeActiveDownload(activity, downloadAsin);
            }
        };

        return mDownloadDialogFactory.createGeoIpDialog(activity, onDownloadCancel, onDownloadRetry);
    }


    /**
     * Cancel only dismisses; change quality restarts the item's download at another quality
     * through the manager; manage storage opens the storage settings.
     */
    private Dialog createInsufficientSpaceDialog(final DownloadInfo downloadInfo)
    {
        final Activity activity = (Activity) mContext;

        final DialogClickAction cancelAction = new DialogClickAction()
        {
            @Override
            public void executeAction(final DialogInterface dialog)
            {
                dialog.dismiss();
            }
        };

        final DialogClickAction changeQualityAction = new DialogClickAction()
        {
            @Override
            public void executeAction(final DialogInterface dialog)
            {
                dialog.dismiss();
                mDownloadManager.changeQualityOfDownload(activity, mItem);
            }
        };

        final DialogClickAction manageStorageAction = new DialogClickAction()
        {
            @Override
            public void executeAction(final DialogInterface dialog)
            {
                dialog.dismiss();
                ActivityUtils.startManageStorageSettingsActivity(activity);
            }
        };

        final String downloadAsin = downloadInfo.getAsin();
        // Cancel the in progress download
        mDownloadManager.removeDownload(downloadAsin);

        final TitleOffer downloadOffer = mItem.getTitleOffers().getContentDownloadOffer();
        // With no content download offer the dialog is told the offer is not HD.
        final boolean isHdEnabledOffer = (downloadOffer == null) ? false : downloadOffer.isHD();
        final MediaQuality downloadQuality = downloadInfo.getDownloadQuality();

        return mDownloadDialogFactory.createInsufficientSpaceDialog(activity, isHdEnabledOffer, downloadQuality,
                changeQualityAction, manageStorageAction, cancelAction);
    }

    private Dialog createGenericErrorDialog(final DownloadInfo downloadInfo)
    {
        final Activity activity = (Activity) mContext;
        final String downloadAsin = downloadInfo.getAsin();

        final DialogClickAction onDownloadCancel = new DialogClickAction()
        {
            @Override
            public void executeAction(final DialogInterface dialog)
            {
                mDownloadManager.removeDownload(downloadAsin);
            }
        };

        final DialogClickAction onDownloadRetry = new DialogClickAction()
        {
            @Override
            public void executeAction(final DialogInterface dialog)
            {
                mDownloadManager.makeActiveDownload(activity, downloadAsin);
            }
        };

        // The error code is derived from the download info and passed to the factory, together
        // with ref string ids for the dismiss, cancel and retry options.
        final MediaErrorCode errorCode = ErrorCodeUtils.getErrorCode(downloadInfo);

        return mDownloadDialogFactory.createErrorDialog(activity, errorCode, onDownloadCancel, onDownloadRetry,
                R.string.ref_download_dismiss_dialog_from_dialog_option,
                R.string.ref_download_cancel_from_dialog_option,
                R.string.ref_download_retry_from_dialog_option);
    }

    /**
     * Holds the collaborators handed to initializeInjectedMembers. Four come through injection;
     * the network manager and device config are shared instances fetched with getInstance, and
     * each holder gets its own AsinResolver.
     */
    public static class OwnedEpisodeButtonViewDependencies 
    {
        public final ClientDownloadManager mDownloadManager;
        public final DownloadDialogFactory mDownloadDialogFactory;
        public final ClickListenerFactory mClickListenerFactory;
        public final NetworkConnectionManager mNetworkConnectionManager;
        public final DeviceCapabilityConfig mDeviceCapabilityConfig;
        public final AsinResolver mAsinResolver;
        public final EpisodeDownloadButtonControllerFactory mDownloadButtonControllerFactory;

        @Inject
        public OwnedEpisodeButtonViewDependencies(
                final ClientDownloadManager downloadManager,
                final DownloadDialogFactory downloadDialogFactory,
                final ClickListenerFactory clickListenerFactory,
                final EpisodeDownloadButtonControllerFactory downloadButtonControllerFactory)
        {
            mDownloadManager = downloadManager;
            mDownloadDialogFactory = downloadDialogFactory;
            mClickListenerFactory = clickListenerFactory;
            mNetworkConnectionManager = NetworkConnectionManager.getInstance();
            mDeviceCapabilityConfig = DeviceCapabilityConfig.getInstance();
            mAsinResolver = new AsinResolver();
            mDownloadButtonControllerFactory = downloadButtonControllerFactory;
        }
    }
}
