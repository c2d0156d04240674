/*
 * Decides which video quality a title's download uses and reports it, together with the current
 * audio format, through OnQualitySelectedCallback. selectQuality first checks the saved quality
 * preference for the title's HD or SD class. If that preference maps to a MediaQuality, it calls
 * back at once; otherwise it shows the same dismissible three-option dialog that changeQuality
 * always shows. Each dialog entry is built from one of the static DownloadQualityDialogOption
 * constants, and its label depends on whether an existing download has started and at which
 * quality. Picking an entry dismisses the dialog and fires the callback, and the dialog can also
 * keep the picked DownloadQuality under the HD or SD config key.
 */
package com.amazon.avod.download.internal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.PageTypeID;
import com.amazon.avod.clickstream.PageTypeIDSource;
import com.amazon.avod.clickstream.page.SubPageTypeDetail;
import com.amazon.avod.clickstream.page.UnmodifiablePageInfo;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.DialogOption;
import com.amazon.avod.client.dialog.DismissibleDialogBuilderFactory;
import com.amazon.avod.client.dialog.DismissibleDialogOption;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.config.UserConfig.Key;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.utils.ConfigHelper;
import com.amazon.avod.settings.DownloadQuality;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DownloadQualitySelector
{
    /**
     * Translates a saved download preference into the quality passed to the callback. Only these
     * three keys map, so any other preference value, including null, makes get return null, which
     * means there is no preselection.
     */
    private static final Map<DownloadQuality, MediaQuality> CONFIG_TO_PLAYBACK =
            ImmutableMap.<DownloadQuality, MediaQuality>builder()
                    .put(DownloadQuality.BEST, MediaQuality.HIGH)
                    .put(DownloadQuality.BETTER, MediaQuality.MEDIUM)
                    .put(DownloadQuality.GOOD, MediaQuality.LOW)
                    .build();

    /**
     * Each option constant pairs its string resources with the MediaQuality reported on selection
     * and with the DownloadQuality offered as the make-default value. The 1080p and 720p sets
     * differ in description and ref marker text, while HD_GOOD_OPTION is shared by both HD sets.
     */
    private static final DownloadQualityDialogOption HD_1080P_BEST_OPTION =
            new DownloadQualityDialogOption.Builder()
            .setName(R.string.download_quality_hd_best_dialog_button)
            .setContinueName(R.string.download_quality_hd_best_dialog_button_continue)
            .setRestartName(R.string.download_quality_hd_best_dialog_button_restart)
            .setDescription(R.string.download_quality_hd_1080p_best_dialog_description)
            .setRefMarker(R.string.ref_hd_1080p_download_quality_select_best)
            .setPlaybackQuality(MediaQuality.HIGH)
                    .setConfigQuality(DownloadQuality.BEST)
            .build();

    private static final DownloadQualityDialogOption HD_1080P_BETTER_OPTION =
            new DownloadQualityDialogOption.Builder()
                    .setName(R.string.download_quality_hd_better_dialog_button)
                    .setContinueName(R.string.download_quality_hd_better_dialog_button_continue)
                    .setRestartName(R.string.download_quality_hd_better_dialog_button_restart)
                    .setDescription(R.string.download_quality_hd_1080p_better_dialog_description)
                    .setRefMarker(R.string.ref_hd_1080p_download_quality_select_better)
                    .setPlaybackQuality(MediaQuality.MEDIUM)
                    .setConfigQuality(DownloadQuality.BETTER)
                    .build();

    private static final DownloadQualityDialogOption HD_720P_BEST_OPTION =
            new DownloadQualityDialogOption.Builder()
                    .setName(R.string.download_quality_hd_best_dialog_button)
                    .setContinueName(R.string.download_quality_hd_best_dialog_button_continue)
                    .setRestartName(R.string.download_quality_hd_best_dialog_button_restart)
                    .setDescription(R.string.download_quality_hd_720p_best_dialog_description)
                    .setRefMarker(R.string.ref_hd_720p_download_quality_select_best)
                    .setPlaybackQuality(MediaQuality.HIGH)
                    .setConfigQuality(DownloadQuality.BEST)
                    .build();

    private static final DownloadQualityDialogOption HD_720P_BETTER_OPTION =
            new DownloadQualityDialogOption.Builder()
                    .setName(R.string.download_quality_hd_better_dialog_button)
                    .setContinueName(R.string.download_quality_hd_better_dialog_button_continue)
                    .setRestartName(R.string.download_quality_hd_better_dialog_button_restart)
                    .setRefMarker(R.string.ref_hd_720p_download_quality_select_better)
                    .setPlaybackQuality(MediaQuality.MEDIUM)
                    .setConfigQuality(DownloadQuality.BETTER)
                    .build();

    private static final DownloadQualityDialogOption HD_GOOD_OPTION =
            new DownloadQualityDialogOption.Builder()
                    .setName(R.string.download_quality_hd_good_dialog_button)
                    .setContinueName(R.string.download_quality_hd_good_dialog_button_continue)
                    .setRestartName(R.string.download_quality_hd_good_dialog_button_restart)
                    .setDescription(R.string.download_quality_hd_good_dialog_description)
                    .setRefMarker(R.string.ref_hd_download_quality_select_good)
                    .setPlaybackQuality(MediaQuality.LOW)
                    .setConfigQuality(DownloadQuality.GOOD)
                    .build();

    private static final DownloadQualityDialogOption SD_BEST_OPTION =
            new DownloadQualityDialogOption.Builder()
                    .setName(R.string.download_quality_sd_best_dialog_button)
                    .setContinueName(R.string.download_quality_sd_best_dialog_button_continue)
                    .setRestartName(R.string.download_quality_sd_best_dialog_button_restart)
                    .setDescription(R.string.download_quality_sd_best_dialog_description)
                    .setRefMarker(R.string.ref_sd_download_quality_select_best)
                    .setPlaybackQuality(MediaQuality.HIGH)
                    .setConfigQuality(DownloadQuality.BEST)
                    .build();

    private static final DownloadQualityDialogOption SD_BETTER_OPTION =
            new DownloadQualityDialogOption.Builder()
                    .setName(R.string.download_quality_sd_better_dialog_button)
                    .setContinueName(R.string.download_quality_sd_better_dialog_button_continue)
                    .setRestartName(R.string.download_quality_sd_better_dialog_button_restart)
                    .setDescription(R.string.download_quality_sd_better_dialog_description)
                    .setRefMarker(R.string.ref_sd_download_quality_select_better)
                    .setPlaybackQuality(MediaQuality.MEDIUM)
                    .setConfigQuality(DownloadQuality.BETTER)
                    .build();

    private static final DownloadQualityDialogOption SD_GOOD_OPTION =
            new DownloadQualityDialogOption.Builder()
                    .setName(R.string.download_quality_sd_good_dialog_button)
                    .setContinueName(R.string.download_quality_sd_good_dialog_button_continue)
                    .setRestartName(R.string.download_quality_sd_good_dialog_button_restart)
                    .setDescription(R.string.download_quality_sd_good_dialog_description)
                    .setRefMarker(R.string.ref_sd_download_quality_select_good)
                    .setPlaybackQuality(MediaQuality.LOW)
                    .setConfigQuality(DownloadQuality.GOOD)
                    .build();

    /**
     * Called once a quality is decided, either directly from selectQuality or later from a dialog
     * entry's click action.
     */
    public interface OnQualitySelectedCallback
    {
        void onQualitySelected(@Nonnull MediaQuality selectedMediaQuality, @Nonnull AudioFormat selectedAudioFormat);
    }

    /**
     * UserConfig is used three ways: for the stored HD and SD preferences, for the audio format
     * handed to the callback, and by the dialog builder.
     */
    private final UserConfig mUserConfig;
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;
    private final DismissibleDialogBuilderFactory mDismissibleDialogBuilderFactory;

    /**
     * Uses the shared UserConfig, DeviceCapabilityConfig and dialog factory instances; the
     * package-private constructor accepts them directly so tests can pass their own.
     */
    public DownloadQualitySelector()
    {
        this(UserConfig.getInstance(), DeviceCapabilityConfig.getInstance(), DismissibleDialogBuilderFactory.getInstance());
    }

    @VisibleForTesting
    DownloadQualitySelector(final UserConfig userConfig, final DeviceCapabilityConfig deviceCapabilityConfig,
                            final DismissibleDialogBuilderFactory dismissibleDialogBuilderFactory)
    {
        mUserConfig = userConfig;
        mDeviceCapabilityConfig = deviceCapabilityConfig;
        mDismissibleDialogBuilderFactory = dismissibleDialogBuilderFactory;
    }

    /**
     * Entry point for a new download. The title counts as HD only when its content download offer
     * exists and reports HD, so a missing offer is treated as SD.
     */
    public void selectQuality(@Nonnull final Activity activity, @Nonnull final Item item, @Nonnull final OnQualitySelectedCallback callback)
    {
        Preconditions.checkNotNull(activity, "activity");
        Preconditions.checkNotNull(item, "item");
        Preconditions.checkNotNull(callback, "callback");

        final TitleOffer offer = item.getTitleOffers().getContentDownloadOffer();
        final boolean isHD = null != offer && offer.isHD();
        final MediaQuality defaultQuality = getPreselectedQuality(isHD);

        // A non-null value means the stored preference is BEST, BETTER or GOOD. In that case no
        // dialog is shown and the callback runs synchronously, before this method returns.
        if (null != defaultQuality)
        {
            DLog.logf("Item %s has a default quality; selecting preference default %s.", item, defaultQuality);
            final AudioFormat audioFormat = ConfigHelper.getAudioFormat(mUserConfig);
            callback.onQualitySelected(defaultQuality, audioFormat);
        }
        else
        {
            // No preselected quality. Ask the user to select what quality they want to download.
            askUserToSelectQuality(activity, item, callback, null);
        }
    }

    /**
     * Always shows the dialog and ignores any saved preference. Passing the existing download lets
     * each entry's label read as continue or restart.
     */
    public void changeQuality(@Nonnull final Activity activity, @Nonnull final Item item,
                              @Nonnull final OnQualitySelectedCallback callback,
                              @Nonnull final ClientDownloadInfo downloadToChange)
    {
        Preconditions.checkNotNull(activity, "activity");
        Preconditions.checkNotNull(item, "item");
        Preconditions.checkNotNull(callback, "callback");
        Preconditions.checkNotNull(downloadToChange, "downloadToChange");

        askUserToSelectQuality(activity, item, callback, downloadToChange);
    }

    /**
     * An HD title on a device that cannot play HD falls back to the SD preference, the same choice
     * the dialog makes when picking its option set. Example: with isHD true and canPlayHD false,
     * getSDDownloadQuality is read, and a value of GOOD yields LOW.
     */
    private MediaQuality getPreselectedQuality(final boolean isHD)
    {
        final DownloadQuality preference = isHD && mDeviceCapabilityConfig.canPlayHD() ? mUserConfig.getHDDownloadQuality() : mUserConfig.getSDDownloadQuality();
        return CONFIG_TO_PLAYBACK.get(preference);
    }

    /**
     * A download counts as started when its status is DOWNLOADING or it shows any progress. A null
     * info, which is what selectQuality passes, never counts. A download at 0 percent in any
     * status other than DOWNLOADING also does not count.
     */
    private boolean hasDownloadStarted(final ClientDownloadInfo downloadInfo)
    {
        return null != downloadInfo &&
               (downloadInfo.getDownloadInfo().getStatus() == DownloadStatus.DOWNLOADING || downloadInfo.getDownloadInfo().getPercentage() > 0f);
    }

    /**
     * Builds the three-entry dialog for the title's class and shows it. The callback fires later
     * from an entry's click action, never from this method itself.
     */
    private void askUserToSelectQuality(@Nonnull final Activity activity,
                                        @Nonnull final Item item,
                                        @Nonnull final OnQualitySelectedCallback callback,
                                        @Nullable final ClientDownloadInfo downloadInfo)
    {
        // The item's ASIN and content type become the page metrics attached to the dialog.
        final PageInfo pageInfo = createPageInfo(item.getAsin(), item.getContentType());

        final boolean supports1080pHD = mDeviceCapabilityConfig.canPlay1080pHD();
        final boolean supportsHD = mDeviceCapabilityConfig.canPlayHD();

        final TitleOffer offer = item.getTitleOffers().getContentDownloadOffer();
        final boolean isHD = null != offer && offer.isHD();

        final DialogOption[] items;
        final Key configKey;
        final int titleId;
        final int cancelRefMarker;
        // HD entries appear only when the title is HD and the device can play HD, and the 1080p
        // set additionally needs canPlay1080pHD. Every other combination, such as an HD title on
        // an SD-only device, gets the SD set.
        if (isHD && supportsHD)
        {
            if (supports1080pHD)
            {
                items = new DialogOption[] {
                        createQualityOption(activity, HD_1080P_BEST_OPTION, item, downloadInfo, callback),
                        createQualityOption(activity, HD_1080P_BETTER_OPTION, item, downloadInfo, callback),
                        createQualityOption(activity, HD_GOOD_OPTION, item, downloadInfo, callback)};
            }
            else
            {
                items = new DialogOption[] {
                        createQualityOption(activity, HD_720P_BEST_OPTION, item, downloadInfo, callback),
                        createQualityOption(activity, HD_720P_BETTER_OPTION, item, downloadInfo, callback),
                        createQualityOption(activity, HD_GOOD_OPTION, item, downloadInfo, callback)};
            }


            // The key, title and cancel ref marker follow the same HD branch as the option set, so
            // a make-default choice made from HD entries is filed under the HD key.
            configKey = Key.HD_DOWNLOAD_QUALITY;
            titleId = R.string.download_quality_hd_dialog_title;
            cancelRefMarker = R.string.ref_hd_download_quality_select_cancel;
        }
        else
        {
            items = new DialogOption[] {
                    createQualityOption(activity, SD_BEST_OPTION, item, downloadInfo, callback),
                    createQualityOption(activity, SD_BETTER_OPTION, item, downloadInfo, callback),
                    createQualityOption(activity, SD_GOOD_OPTION, item, downloadInfo, callback)};

            configKey = Key.SD_DOWNLOAD_QUALITY;
            titleId = R.string.download_quality_sd_dialog_title;
            cancelRefMarker = R.string.ref_sd_download_quality_select_cancel;
        }

        // The builder is typed on DownloadQuality so that each entry's dismiss-forever save value,
        // its config quality, can be stored under configKey through the make-default control. The
        // user must acknowledge the dialog.
        mDismissibleDialogBuilderFactory.<DownloadQuality>newBuilder(activity, mUserConfig)
                .setDismissForeverPrefsParams(DownloadQuality.class, configKey)
                .setDismissForeverText(R.string.make_default)
                .setDismissForeverHintText(R.string.adjust_in_settings)
                .setTitle(titleId)
                .setTitleShowCloseButton()
                .addListItems(items)
                .setCancelRefMarker(cancelRefMarker)
                .setUserMustAcknowledge()
                .setPageInfo(pageInfo)
                .create()
                .show();
    }

    /**
     * Wraps one option constant into a dialog entry. The label, ref marker, page action and
     * make-default value all come from that constant.
     */
    private DismissibleDialogOption<DownloadQuality> createQualityOption(final Context context,
                                                                         final DownloadQualityDialogOption dialogOption,
                                                                         final Item item,
                                                                         final ClientDownloadInfo downloadInfo,
                                                                         final OnQualitySelectedCallback callback)
    {
        final String buttonText = getButtonText(context, downloadInfo, dialogOption);
        final DismissibleDialogOption.Builder<DownloadQuality> builder
                = new DismissibleDialogOption.Builder<DownloadQuality>()
                    .setDisplayText(buttonText)
                    .setRefMarker(context.getString(dialogOption.getRefMarker()))
                    .setPageAction(dialogOption.getPageAction())
                    .setDismissForeverSaveValue(dialogOption.getConfigQuality())
                    .setAction(new DialogClickAction()
                    {
                        // Dismisses the dialog before calling back. The audio format is read at
                        // click time, so a change to the audio setting made while the dialog is
                        // open is picked up.
                        @Override
                        public void executeAction(final DialogInterface dialog)
                        {
                            DLog.logf("User selected %s for %s.", buttonText, item);
                            dialog.dismiss();

                            final AudioFormat audioFormat = ConfigHelper.getAudioFormat(mUserConfig);
                            callback.onQualitySelected(dialogOption.getPlaybackQuality(), audioFormat);
                        }
                    });

        // A description id of -1 means the option has no description.
        if (-1 != dialogOption.getDescription())
        {
            builder.setDisplayDescription(context.getString(dialogOption.getDescription()));
        }

        return builder.build();
    }

    /**
     * Picks one of three label variants. Example: for an existing download at MEDIUM that is 40
     * percent done, the BETTER entry shows its continue label and BEST and GOOD show restart. When
     * no download has started, every entry shows its plain name.
     */
    private String getButtonText(final Context context, final ClientDownloadInfo downloadInfo, final DownloadQualityDialogOption dialogOption)
    {
        final String buttonText;

        if (hasDownloadStarted(downloadInfo))
        {
            // hasDownloadStarted has already ruled out a null downloadInfo, so this dereference
            // runs only when download info exists.
            if (downloadInfo.getDownloadInfo().getDownloadQuality() == dialogOption.getPlaybackQuality())
            {
                buttonText = context.getString(dialogOption.getContinueName());
            }
            else
            {
                buttonText = context.getString(dialogOption.getRestartName());
            }
        }
        else
        {
            buttonText = context.getString(dialogOption.getName());
        }
        return buttonText;
    }

    /**
     * Creates page metrics.
     *
     * @param pageTypeId The page ID.
     * @param contentType The content type.
     * @return The new page info.
     */
    private static PageInfo createPageInfo(final String pageTypeId, final ContentType contentType)
    {
        // The ASIN passed in becomes the page type ID's reportable string, which matches
        // PageTypeIDSource.ASIN below.
        final PageTypeID pageId = new PageTypeID() {
            @Override
            public String getReportableString()
            {
                return pageTypeId;
            }
        };

        // Content types that are not a movie, season or episode leave the sub-page type null.
        final SubPageTypeDetail pageSubType;
        if (ContentType.isMovie(contentType))
        {
            pageSubType = SubPageTypeDetail.MOVIE;
        }
        else if (ContentType.isSeason(contentType))
        {
            pageSubType = SubPageTypeDetail.SEASON;
        }
        else if (ContentType.isEpisode(contentType))
        {
            pageSubType = SubPageTypeDetail.EPISODE;
        }
        else
        {
            pageSubType = null;
        }

        // The dialog is reported as an item menu page, identified by the ASIN.
        return new UnmodifiablePageInfo(PageType.ITEM_MENU, pageId, PageTypeIDSource.ASIN, pageSubType);
    }
}
