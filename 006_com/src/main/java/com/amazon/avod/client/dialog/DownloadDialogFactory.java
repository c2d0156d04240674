package com.amazon.avod.client.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.errorhandlers.DownloadErrorAction;
import com.amazon.avod.errorhandlers.DownloadErrors;
import com.amazon.avod.marketplace.MarketplaceConfig;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.error.ServiceErrorCode;
import com.amazon.avod.util.ActivityUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

/**
 * Factory to produce commonly-used dialogs related to the download flow.
 */
public class DownloadDialogFactory {

    private final DialogBuilderFactory mDialogBuilderFactory;
    private final DialogOptionFactory mDialogOptionFactory;
    private final MarketplaceConfig mMarketplaceConfig;
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;

    /**
     * Every option in this factory reports a CLICK page action.
     */
    private static final PageAction DEFAULT_OPTION_CLICK_PAGE_ACTION = PageAction.CLICK;

    /**
     * @param dialogBuilderFactory the {@link DialogBuilderFactory} to be used in this class.
     */
    @Inject
    public DownloadDialogFactory(final DialogBuilderFactory dialogBuilderFactory,
            final Context context) {
        // The production path pulls the marketplace and device config singletons and builds option
        // factories from the given context. Tests use the package-private constructor.
        this(dialogBuilderFactory, new DialogOptionFactory(context), MarketplaceConfig.getInstance(),
                DeviceCapabilityConfig.getInstance());
    }

    /**
     * @param dialogBuilderFactory the {@link DialogBuilderFactory} to be used in this class.
     * @param dialogOptionFactory the {@link DialogOptionFactory} to be used in this class.
     */
    @VisibleForTesting
    DownloadDialogFactory(final DialogBuilderFactory dialogBuilderFactory, final DialogOptionFactory dialogOptionFactory,
            final MarketplaceConfig marketplaceConfig, final DeviceCapabilityConfig deviceCapabilityConfig) {
        // Each dependency is checked with its parameter name, so a missing one fails here rather
        // than on first dialog use.
        mDialogBuilderFactory = Preconditions.checkNotNull(dialogBuilderFactory, "dialogBuilderFactory");
        mDialogOptionFactory = Preconditions.checkNotNull(dialogOptionFactory, "dialogOptionFactory");
        mMarketplaceConfig = Preconditions.checkNotNull(marketplaceConfig, "marketplaceConfig");
        mDeviceCapabilityConfig = Preconditions.checkNotNull(deviceCapabilityConfig, "deviceCapabilityConfig");
    }

    /**
     * Creates a "Make Active" dialog for the download flow.
     * This {@link Dialog} has 3 {@link DialogOption}s, Make Active, Change Quality, and Cancel.
     * If onChangeQuality is null then Change Quality {@link DialogOption} is not shown.
     *
     * @param activity context passed to dialog.
     * @param onDownloadCancel the action to perform when the "Cancel Download" button is clicked
     * @param onDownloadMakeActive the action to perform when the "Start Download" button is clicked
     * @param onChangeQuality the action to perform when the "Change Quality" button is clicked
     * @param makeActiveOptionStringId the string id of the make active option strings
     * @param dismissButtonRefMarkerId the id of the ref marker of the Dismiss button
     * @param cancelOptionRefMarkerId the id of the ref marker of the Cancel option
     * @param makeActiveOptionRefMarkerId the id of the ref marker of the make active option
     * @param changeQualityRefMarkerId the id of the ref marker of the Change Quality option
     *
     * @return a {@link Dialog} object with the "Make Active" ui
     */
    public Dialog createMakeActiveDialog(final Activity activity, final DialogClickAction onDownloadCancel,
            final DialogClickAction onDownloadMakeActive, final DialogClickAction onChangeQuality,
            final int makeActiveOptionStringId, final int dismissButtonRefMarkerId, final int cancelOptionRefMarkerId,
            final int makeActiveOptionRefMarkerId, final int changeQualityRefMarkerId) {
        // List order is display order: Make Active, then the optional Change Quality, then Cancel.
        final List<DialogOption> dialogOptions = new LinkedList<>();

        final DialogOption makeActiveDialogOption = mDialogOptionFactory.create(makeActiveOptionStringId,
                makeActiveOptionRefMarkerId, DEFAULT_OPTION_CLICK_PAGE_ACTION, onDownloadMakeActive);
        dialogOptions.add(makeActiveDialogOption);

        // A null onChangeQuality omits the option, leaving two entries.
        if (null != onChangeQuality) {
            final DialogOption changeQualityDialogOption = mDialogOptionFactory.create(R.string.download_action_change_quality,
                    changeQualityRefMarkerId, DEFAULT_OPTION_CLICK_PAGE_ACTION, onChangeQuality);
            dialogOptions.add(changeQualityDialogOption);
        }

        final DialogOption cancelDialogOption = mDialogOptionFactory.create(R.string.download_action_cancel_download,
                cancelOptionRefMarkerId, DEFAULT_OPTION_CLICK_PAGE_ACTION, onDownloadCancel);

        dialogOptions.add(cancelDialogOption);

        // Goes through the int overload, which resolves the dismiss ref marker from a string
        // resource. The null message means no message view is added.
        return buildOptionsDialog(activity, activity.getString(R.string.download_action_options), null, dialogOptions,
                dismissButtonRefMarkerId);
    }

    /**
     * Creates a "Pause" dialog for the download flow.
     * This {@link Dialog} has 3 {@link DialogOption}s, Pause, Change Quality, and Cancel.
     * If onChangeQuality is null then Change Quality {@link DialogOption} is not shown.
     *
     * @param activity context passed to dialog.
     * @param onDownloadCancel the action to perform when the "Cancel Download" button is clicked
     * @param onDownloadPause the action to perform when the "Pause" button is clicked
     * @param onChangeQuality the action to perform when the "Change Quality" button is clicked
     * @param dismissButtonRefMarkerId the id of the ref marker of the Dismiss button
     * @param cancelOptionRefMarkerId the id of the ref marker of the Cancel option
     * @param pauseOptionRefMarkerId the id of the ref marker of the Pause option
     * @param changeQualityRefMarkerId the id of the ref marker of the Change Quality option
     *
     * @return a {@link Dialog} object with the "Pause" ui
     */
    public Dialog createPauseDialog(final Activity activity, final DialogClickAction onDownloadCancel,
            final DialogClickAction onDownloadPause, final DialogClickAction onChangeQuality,
            final int dismissButtonRefMarkerId, final int cancelOptionRefMarkerId, final int pauseOptionRefMarkerId,
            final int changeQualityRefMarkerId) {

        // Display order is Pause, then the optional Change Quality, then Cancel.
        final List<DialogOption> dialogOptions = new LinkedList<>();

        final DialogOption pauseDialogOption = mDialogOptionFactory.create(R.string.download_action_pause,
                pauseOptionRefMarkerId, DEFAULT_OPTION_CLICK_PAGE_ACTION, onDownloadPause);

        dialogOptions.add(pauseDialogOption);

        if (null != onChangeQuality) {
            final DialogOption changeQualityDialogOption = mDialogOptionFactory.create(R.string.download_action_change_quality,
                    changeQualityRefMarkerId, DEFAULT_OPTION_CLICK_PAGE_ACTION, onChangeQuality);
            dialogOptions.add(changeQualityDialogOption);
        }

        final DialogOption cancelDialogOption = mDialogOptionFactory.create(R.string.download_action_cancel_download,
                cancelOptionRefMarkerId, DEFAULT_OPTION_CLICK_PAGE_ACTION, onDownloadCancel);

        dialogOptions.add(cancelDialogOption);

        return buildOptionsDialog(activity, activity.getString(R.string.download_action_options), null, dialogOptions,
                dismissButtonRefMarkerId);
    }

    /**
     * Creates an "Error" dialog for the download flow.
     * This {@link Dialog} has 2 {@link DialogOption} buttons, a "Cancel Download" and a "Retry Download".
     *
     * @param activity context passed to dialog.
     * @param errorCode the error code
     * @param dismissButtonRefMarkerId the id of the ref marker of the Dismiss button
     * @param cancelOptionRefMarkerId the id of the ref marker of the Cancel option
     * @param retryOptionRefMarkerId the id of the ref marker of the "Retry Download" option
     *
     * @return a {@link Dialog} object with the "Error" ui
     */
    public Dialog createErrorDialog(final Activity activity, final MediaErrorCode errorCode,
            final DialogClickAction onDownloadCancel, final DialogClickAction onDownloadRetry,
            final int dismissButtonRefMarkerId, final int cancelOptionRefMarkerId,
            final int retryOptionRefMarkerId) {

        final String errorTitle = activity.getString(R.string.download_error);

        // The error code selects the action whose message becomes the dialog body.
        final DownloadErrorAction errorAction = new DownloadErrors(activity).getDownloadErrorAction(errorCode);

        // Retry is always listed before Cancel. No option here depends on a null check.
        final List<DialogOption> downloadOptionList = new ArrayList<DialogOption>();

        final DialogOption retryDialogOption = mDialogOptionFactory.create(R.string.retry, retryOptionRefMarkerId,
                DEFAULT_OPTION_CLICK_PAGE_ACTION, onDownloadRetry);

        downloadOptionList.add(retryDialogOption);

        final DialogOption cancelDialogOption = mDialogOptionFactory.create(R.string.download_action_cancel_download,
                cancelOptionRefMarkerId, DEFAULT_OPTION_CLICK_PAGE_ACTION, onDownloadCancel);

        downloadOptionList.add(cancelDialogOption);

        // A null or empty error message leaves only the title in the header.
        return buildOptionsDialog(activity, errorTitle, errorAction.getErrorMessage(), downloadOptionList,
                dismissButtonRefMarkerId);
    }

    /**
     * Creates a "GeoIP" dialog for the download flow.
     * This {@link Dialog} has 3 {@link DialogOption} buttons, "Cancel", "Retry", and "Terms Of Use".
     * @param activity context passed to dialog.
     * @param onDownloadCancel the action to perform when the "Cancel Download" button is clicked
     * @param onDownloadRetry the action to perform when the "Retry" button is clicked
     *
     * @return a {@link Dialog} object with the "GeoIP" ui
     */
     public Dialog createGeoIpDialog(final Activity activity, final DialogClickAction onDownloadCancel, final DialogClickAction onDownloadRetry) {
         final String errorTitle = activity.getString(R.string.download_error);
         // The error code is fixed, so the body text is always the one mapped for INVALID_GEO_IP.
         final DownloadErrorAction errorAction = new DownloadErrors(activity).getDownloadErrorAction(ServiceErrorCode.INVALID_GEO_IP);

         final List<DialogOption> downloadOptionList = new ArrayList<>();

         /**
          * Ref markers.
          */
         final String ERROR_PREFIX = "err";
         final String RETRY = "retry";
         final String CANCEL = "cancel";
         final String DISMISS = "dismiss";
         final String TERMS = "terms";
         String GEO_IP_DOWNLOAD_DEFAULT;
         // Evaluates to "err_pb_geo_ip", the shared base for the four ref markers below.
         GEO_IP_DOWNLOAD_DEFAULT = ERROR_PREFIX + "_" + "pb" + "_" + "geo_ip";

         // Each suffix carries its own leading underscore before being joined to the base.
         final String retryButtonRefMarker = RefMarkerUtils.join(GEO_IP_DOWNLOAD_DEFAULT, "_" + RETRY);
         final String cancelButtonRefMarker = RefMarkerUtils.join(GEO_IP_DOWNLOAD_DEFAULT, "_" + CANCEL);
         final String dismissButtonRefMarker = RefMarkerUtils.join(GEO_IP_DOWNLOAD_DEFAULT, "_" + DISMISS);
         final String termsOfUseButtonRefMarker = RefMarkerUtils.join(GEO_IP_DOWNLOAD_DEFAULT, "_" + TERMS);

         // Opens the marketplace-specific terms-of-use URL in a web view, resolved at click time
         // rather than at dialog creation.
         final DialogClickAction termsOfUseDialogClickAction = new DialogClickAction() {
             @Override
             public void executeAction(final DialogInterface dialog) {
                 ActivityUtils.launchURIInWebViewActivity(activity, mMarketplaceConfig.getMarketplaceSpecificTermsOfUseUrl());
             }
         };

         // Uses the CharSequence and String overload of create, unlike the other dialogs, which
         // pass resource ids. Display order is Terms of Use, Retry, Cancel.
         final DialogOption termsOfUseOption = mDialogOptionFactory.create(activity.getText(R.string.terms_of_use),
                 termsOfUseButtonRefMarker, DEFAULT_OPTION_CLICK_PAGE_ACTION, termsOfUseDialogClickAction);
         downloadOptionList.add(termsOfUseOption);

         final DialogOption retryDialogOption = mDialogOptionFactory.create(activity.getText(R.string.retry),
                 retryButtonRefMarker, DEFAULT_OPTION_CLICK_PAGE_ACTION, onDownloadRetry);
         downloadOptionList.add(retryDialogOption);

         final DialogOption cancelDialogOption = mDialogOptionFactory.create(activity.getText(R.string.download_action_cancel_download),
                 cancelButtonRefMarker, DEFAULT_OPTION_CLICK_PAGE_ACTION, onDownloadCancel);
         downloadOptionList.add(cancelDialogOption);

         // Calls the String overload directly, because the dismiss marker here is built in code
         // rather than read from resources.
         return buildOptionsDialog(activity, errorTitle, errorAction.getErrorMessage(), downloadOptionList,
                 dismissButtonRefMarker);
    }

    /**
     * Creates a "Insufficient Space" dialog for the download flow.
     *
     * @param activity
     *            context passed to dialog.
     * @param isHD
     *            true when download is an HD download, false if it is an SD download.
     * @param mediaQuality
     *            MediaQuality whose value in general will be what user selected, which might differ to what
     *            preloader might override
     * @param changeQualityAction
     *            the action to perform when the "Change Quality" button is clicked
     * @param manageStorageAction
     *            the action to perform when the "Manage Storage" button is clicked
     * @param cancelAction
     *            the action to perform when the "Cancel" button is clicked
     * @return a {@link Dialog} object with the "Insufficient Space" ui
     */
    public Dialog createInsufficientSpaceDialog(final Activity activity,
            final boolean isHD,
            final MediaQuality mediaQuality,
            final DialogClickAction changeQualityAction,
            final DialogClickAction manageStorageAction,
            final DialogClickAction cancelAction) {

        // Only MediaQuality.LOW counts as lowest. A null mediaQuality yields false, because equals
        // is called on the constant.
        final boolean isLowestQualityDownload = MediaQuality.LOW.equals(mediaQuality);
        // The title shows a close button, and the user must acknowledge the dialog.
        final DialogBuilder baseDialogBuilder = mDialogBuilderFactory.newBuilder(activity)
                .setTitle(R.string.download_video_too_big_title)
                .setTitleShowCloseButton()
                .setUserMustAcknowledge();
        // An HD download on a device that cannot play HD gets the SD message and SD change-quality
        // text.
        final boolean isHDAndCanPlayHD = isHD && mDeviceCapabilityConfig.canPlayHD();

        // The resulting dialog has at most three buttons: Change Quality (neutral), Manage Storage
        // (accept) and the cancel action.
        return new InsufficientSpaceDialogBuilder(baseDialogBuilder)
            .setIsLowestQualityDownload(isLowestQualityDownload)
            .setIsHD(isHDAndCanPlayHD)
            .setDialogHDText(R.string.download_video_too_big_hd)
            .setDialogSDText(R.string.download_video_too_big_sd)
            .setDialogLowestQualityText(R.string.download_video_too_big_lowest)
            .setChangeQualityHDText(R.string.change_quality_hd)
            .setChangeQualitySDText(R.string.change_quality_sd)
            .setChangeQualityRefMarker(R.string.ref_download_change_quality_when_video_too_big)
            .setChangeQualityAction(changeQualityAction)
            .setManageStorageText(R.string.manage_storage)
            .setManageStorageRefMarker(R.string.ref_download_manage_storage_when_video_too_big)
            .setManageStorageAction(manageStorageAction)
            .setCancelAction(cancelAction)
            .create();
    }

    /**
     * Helper builder creating the "Insufficient Space" dialog.
     */
    public static class InsufficientSpaceDialogBuilder {
        /**
         * create() mutates this wrapped builder, so setters applied by one create() call remain on
         * it.
         */
        private final DialogBuilder mBuilder;
        private boolean mIsLowestQualityDownload;
        private boolean mIsHD;
        /**
         * Resource-id fields default to 0 if their setter is never called, and are passed on as
         * is.
         */
        private int mDialogHDResourceId;
        private int mDialogSDResourceId;
        private int mDialogLowestQualityResourceId;
        private int mChangeQualityHDResourceId;
        private int mChangeQualitySDResourceId;
        private int mChangeQualityRefMarkerId;
        private DialogClickAction mChangeQualityAction;
        private int mManageStorageResourceId;
        private int mManageStorageRefMarkerId;
        private DialogClickAction mManageStorageAction;
        private DialogClickAction mCancelAction;
        /**
         * Creates a new builder.
         *
         * @param builder The "base" {@link DialogBuilder} to which the "Insufficient Space" dialog properties will be set
         */
        public InsufficientSpaceDialogBuilder(DialogBuilder builder) {
            mBuilder = builder;
        }
        /** @see #mIsLowestQualityDownload */
        public InsufficientSpaceDialogBuilder setIsLowestQualityDownload(boolean isLowestQualityDownload) {
            mIsLowestQualityDownload = isLowestQualityDownload;
            return this;
        }
        /** @see #mIsHD */
        public InsufficientSpaceDialogBuilder setIsHD(boolean isHD) {
            mIsHD = isHD;
            return this;
        }
        /** @see #mDialogHDResourceId */
        public InsufficientSpaceDialogBuilder setDialogHDText(int dialogHDResourceId) {
            mDialogHDResourceId = dialogHDResourceId;
            return this;
        }
        /** @see #mDialogSDResourceId */
        public InsufficientSpaceDialogBuilder setDialogSDText(int dialogSDResourceId) {
            mDialogSDResourceId = dialogSDResourceId;
            return this;
        }
        /** @see #mDialogLowestQualityResourceId */
        public InsufficientSpaceDialogBuilder setDialogLowestQualityText(int dialogLowestQualityResourceId) {
            mDialogLowestQualityResourceId = dialogLowestQualityResourceId;
            return this;
        }
        /** @see #mChangeQualityHDResourceId */
        public InsufficientSpaceDialogBuilder setChangeQualityHDText(int changeQualityHDResourceId) {
            mChangeQualityHDResourceId = changeQualityHDResourceId;
            return this;
        }
        /** @see #mChangeQualitySDResourceId */
        public InsufficientSpaceDialogBuilder setChangeQualitySDText(int changeQualitySDResourceId) {
            mChangeQualitySDResourceId = changeQualitySDResourceId;
            return this;
        }
        /** @see #mChangeQualityRefMarkerId */
        public InsufficientSpaceDialogBuilder setChangeQualityRefMarker(int changeQualityRefMarkerId) {
            mChangeQualityRefMarkerId = changeQualityRefMarkerId;
            return this;
        }
        /** @see #mChangeQualityAction */
        public InsufficientSpaceDialogBuilder setChangeQualityAction(DialogClickAction changeQualityAction) {
            mChangeQualityAction = changeQualityAction;
            return this;
        }
        /** @see #mManageStorageResourceId */
        public InsufficientSpaceDialogBuilder setManageStorageText(int manageStorageResourceId) {
            mManageStorageResourceId = manageStorageResourceId;
            return this;
        }
        /** @see #mManageStorageRefMarkerId */
        public InsufficientSpaceDialogBuilder setManageStorageRefMarker(int manageStorageRefMarkerId) {
            mManageStorageRefMarkerId = manageStorageRefMarkerId;
            return this;
        }
        /** @see #mManageStorageAction */
        public InsufficientSpaceDialogBuilder setManageStorageAction(DialogClickAction manageStorageAction) {
            mManageStorageAction = manageStorageAction;
            return this;
        }
        /** @see #mCancelAction */
        public InsufficientSpaceDialogBuilder setCancelAction(DialogClickAction cancelAction) {
            mCancelAction = cancelAction;
            return this;
        }
        /**
         * Creates a "Insufficient Space" dialog for the download flow.
         *
         * @return a {@link Dialog} object with the "Insufficient Space" ui
         */
        public Dialog create() {
            // Message precedence is lowest quality first, then HD, then SD. The lowest-quality
            // flag wins even when mIsHD is true.
            if (mIsLowestQualityDownload) {
                mBuilder.setMessage(mDialogLowestQualityResourceId);
            } else if (mIsHD) {
                mBuilder.setMessage(mDialogHDResourceId);
            } else {
                mBuilder.setMessage(mDialogSDResourceId);
            }

            // At the lowest quality, no Change Quality button, ref marker or action is set.
            if (!mIsLowestQualityDownload) {
                if (mIsHD) {
                    mBuilder.setNeutralButtonText(mChangeQualityHDResourceId);
                } else {
                    mBuilder.setNeutralButtonText(mChangeQualitySDResourceId);
                }
                mBuilder.setNeutralRefMarker(mChangeQualityRefMarkerId);
                mBuilder.setNeutralAction(mChangeQualityAction);
            }

            // Manage Storage is always the accept button, whatever the quality flags.
            mBuilder.setAcceptButtonText(mManageStorageResourceId);
            mBuilder.setAcceptRefMarker(mManageStorageRefMarkerId);
            mBuilder.setAcceptAction(mManageStorageAction);

            // Applied even when mCancelAction is null. What that does is up to the DialogBuilder.
            mBuilder.setCancelAction(mCancelAction);

            return mBuilder.create();
        }
    }

    /**
     * Resolves the dismiss ref marker string resource, then delegates to the String overload.
     */
    private Dialog buildOptionsDialog(final Activity activity, final String title,
            final String message, final List<DialogOption> clickableItems,
            final int dismissButtonRefMarkerId) {

        final String refMarker = activity.getString(dismissButtonRefMarkerId);
        return buildOptionsDialog(activity, title, message, clickableItems, refMarker);
    }

    private Dialog buildOptionsDialog(final Activity activity, final String title,
            final String message, final List<DialogOption> clickableItems,
            final String dismissButtonRefMarker) {

        // A custom title view stacks the title and an optional message vertically above the list
        // items.
        final LinearLayout titleLayout = new LinearLayout(activity);
        titleLayout.setOrientation(LinearLayout.VERTICAL);

        final TextView titleTextView = new TextView(activity);
        // Text sizes are in sp, but setPadding takes raw pixels, so the padding does not scale
        // with screen density.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        titleTextView.setText(title);
        titleTextView.setPadding(20, 10, 0, 20);

        titleLayout.addView(titleTextView);

        // TextUtils.isEmpty is true for both null and "", so either skips the message view.
        if (!TextUtils.isEmpty(message)) {
            final TextView messageTextView = new TextView(activity);
            final Resources resources = activity.getResources();
            // The message text is set to white.
            messageTextView.setTextColor(resources.getColor(R.color.avod_white));
            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            messageTextView.setText(message);
            messageTextView.setPadding(20, 0, 20, 20);

            titleLayout.addView(messageTextView);
        }

        // The Close button is the cancel button and reports dismissButtonRefMarker. The options
        // are plain list items.
        return mDialogBuilderFactory.newBuilder(activity)
                .setCustomTitle(titleLayout)
                .addListItems(clickableItems)
                .setCancelButtonText(R.string.close)
                .setCancelRefMarker(dismissButtonRefMarker)
                .create();

    }

}
