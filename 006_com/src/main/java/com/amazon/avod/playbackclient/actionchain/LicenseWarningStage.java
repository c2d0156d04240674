/*
 * A stage in the licensing action chain that runs before playback and decides whether the user
 * must confirm a license clock start, or be told that a Prime period has expired. It reads two
 * sources: license info derived from the catalog item (server) and the DRM license state from
 * LicenseQueryManager. From these it either calls transition.next to continue or shows a dialog.
 * The dialog buttons later call next or cancel on the same transition. Dialogs are built on the UI
 * thread and only when the activity is not finishing.
 */
package com.amazon.avod.playbackclient.actionchain;

import android.app.Activity;
import android.content.DialogInterface;

import com.amazon.avod.actionchain.Stage;
import com.amazon.avod.actionchain.StageTransition;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.drm.DRMAsset;
import com.amazon.avod.licensing.LicenseQueryManager;
import com.amazon.avod.playbackclient.dialog.LicenseClockStartWarningDialogBuilderFactory;
import com.amazon.avod.playbackclient.dialog.PrimeLicenseWarningDialogBuilder;
import com.amazon.avod.playbackclient.dialog.PrimeLicenseWarningDialogBuilder.PrimeLicenseWarningDialogType;
import com.amazon.avod.playbackclient.licensing.LicenseClockType;
import com.amazon.avod.playbackclient.licensing.LicenseInfo;
import com.amazon.avod.playbackclient.licensing.LicensingUtils;
import com.amazon.avod.playbackclient.stage.LicenseChainContext;
import com.amazon.avod.threading.UIThreadUtils;
import com.google.common.annotations.VisibleForTesting;

import javax.inject.Inject;

/**
 * This class is responsible for warning a user that a rented movie's license timer is going to start.
 *
 */
public class LicenseWarningStage extends Stage<LicenseChainContext> {

    /**
     * Used only to read the DRM license state for the ASIN.
     */
    private final LicenseQueryManager mLicenseQueryManager;
    private final LicenseClockStartWarningDialogBuilderFactory mLicenseClockStartWarningDialogBuilderFactory;
    private final PrimeLicenseWarningDialogBuilder mPrimeLicenseWarningDialogBuilder;

    /**
     * Constructor.
     *
     * @param licenseQueryManager {@link LicenseQueryManager} instance to allow checking of license details.
     */
    @Inject
    public LicenseWarningStage(final LicenseQueryManager licenseQueryManager) {
        // Production path: builds its own dialog builder and factory, while tests can pass stubs
        // through the package constructor.
        this(licenseQueryManager, new LicenseClockStartWarningDialogBuilderFactory(), new PrimeLicenseWarningDialogBuilder());
    }

    /**
     * Constructor for dependency injection
     *
     */
    @VisibleForTesting
    /* package */LicenseWarningStage(final LicenseQueryManager licenseQueryManager,
                                     final LicenseClockStartWarningDialogBuilderFactory licenseClockStartWarningDialogBuilderFactory,
                                     final PrimeLicenseWarningDialogBuilder primeLicenseWarningDialogBuilder) {
        super();
        mLicenseQueryManager = licenseQueryManager;
        mLicenseClockStartWarningDialogBuilderFactory = licenseClockStartWarningDialogBuilderFactory;
        mPrimeLicenseWarningDialogBuilder = primeLicenseWarningDialogBuilder;
    }

    @Override
    public void enterStage(final LicenseChainContext stageData, final StageTransition transition) {
        final Item item = stageData.getItem();

        // Content flagged as not needing a clock check skips every lookup below.
        if (!stageData.shouldCheckLicenseClock()) {
            transition.next("Content does not need to be checked for a licence clock for ASIN " + stageData.getAsin());
            return;
        }

        // Don't warn if this is a fling event
        if (stageData.isFling()) {
            transition.next("License clock warning is suppressed since this is a fling from a remote device.");
            return;
        }

        // Null when the item carries no license info for this ASIN.
        final LicenseInfo serverLicenseInfo = LicensingUtils.fromItemIfLicensed(item, stageData.getAsin());
        final boolean showServerLicenseWarning = shouldShowLicenseClockStartWarning(serverLicenseInfo);
        // Server info exists and its clock is not waiting to start, so playback continues without
        // consulting DRM. Past this point, a non-null server info always has an unstarted clock.
        if ((serverLicenseInfo != null) && !showServerLicenseWarning) {
            transition.next("Non-null server license info says clock has already started; continuing playback.");
            return;
        }

        final DRMAsset asset = mLicenseQueryManager.getLicenseState(stageData.getAsin());
        // The boolean tells the conversion whether the clock type is rental or Prime subscription.
        final LicenseInfo drmLicenseInfo = LicensingUtils.fromAsset(asset, isLicenseClocked(stageData.getLicenseClockType()));
        // Neither source reports a license, so there is no clock to warn about.
        if ((drmLicenseInfo == null) && (serverLicenseInfo == null)) {
            transition.next("License duration is infinite; continuing playback " + stageData.getAsin());
            return;
        }

        final boolean showDRMLicenseWarning = shouldShowLicenseClockStartWarning(drmLicenseInfo);

        // Worked cases. If both sources exist, the server flag is already true, so the result
        // equals the DRM flag: server unstarted plus DRM started gives false. If only one source
        // exists, the missing one's flag is false (null never warns), so the result is the present
        // source's flag: server null plus DRM unstarted gives true.
        boolean haveValidLicense;
        if ((drmLicenseInfo != null) && (serverLicenseInfo != null)) {
            haveValidLicense = showDRMLicenseWarning && showServerLicenseWarning;
        } else if (!showDRMLicenseWarning && !showServerLicenseWarning) {
            haveValidLicense = false;
        } else {
            haveValidLicense = true;
        }
        final boolean isPrimeSubscriptionClock = LicenseClockType.PRIME_SUBSCRIPTION_CLOCK.equals(stageData.getLicenseClockType());

        if (haveValidLicense) {
            // DRM info is preferred when it shows an unstarted clock; otherwise the server info is
            // used.
            final LicenseInfo licenseInfo = showDRMLicenseWarning ? drmLicenseInfo : serverLicenseInfo;
            // A duration of -1 ends the stage without any dialog.
            if (hasNoExpiration(licenseInfo)) {
                transition.next("Content does not need to be checked for a licence clock for ASIN " + stageData.getAsin());
                return;
            }

            final ContentType contentType;
            // The item may be null, and then a null content type is passed on to the dialog
            // factory.
            if (item == null) {
                contentType = null;
            } else {
                contentType = item.getContentType();
            }
            // A Prime subscription clock gets the Prime start dialog, and any other clock type
            // gets the rental-style dialog.
            if (isPrimeSubscriptionClock) {
                warnAboutPrimeLicenseClock(
                        stageData.getActivity(),
                        transition,
                        licenseInfo,
                        PrimeLicenseWarningDialogBuilder.PrimeLicenseWarningDialogType.PRIME_START_CLOCK_WARNING,
                        item);
            } else {
                warnAboutLicenseClock(stageData.getActivity(), licenseInfo, transition, contentType, item);
            }
        } else if (isPrimeSubscriptionClock && isExpired(drmLicenseInfo)) {
            // DRM value 0 denotes expired license
            warnAboutPrimeLicenseClock(
                    stageData.getActivity(),
                    transition,
                    drmLicenseInfo,
                    PrimeLicenseWarningDialogBuilder.PrimeLicenseWarningDialogType.PRIME_CLOCK_EXPIRY_WARNING,
                    item);
        } else {
            // Reached when no valid unstarted clock exists and no Prime expiry applies.
            transition.next("content has no clock or clock has already started for ASIN " + stageData.getAsin());
        }
    }

    /**
     * Only rental and Prime subscription clocks count as clocked for the DRM conversion.
     */
    private boolean isLicenseClocked(final LicenseClockType licenseClockType) {
        return LicenseClockType.RENTAL_CLOCK.equals(licenseClockType) || LicenseClockType.PRIME_SUBSCRIPTION_CLOCK.equals(licenseClockType);
    }

    private boolean isExpired(final LicenseInfo licenseInfo) {
        // A null license is never treated as expired.
        return (licenseInfo != null) && (licenseInfo.getLicenseDurationMillis() == 0);
    }

    private boolean hasNoExpiration(final LicenseInfo licenseInfo) {
        return (licenseInfo != null) && (licenseInfo.getLicenseDurationMillis() == -1L);
    }

    private boolean shouldShowLicenseClockStartWarning(final LicenseInfo licenseInfo) {
        // A null license never triggers a warning, which the combination logic in enterStage
        // relies on.
        return (licenseInfo != null) && licenseInfo.hasNonStartedLicenseClock();
    }

    private void warnAboutLicenseClock(
            final Activity activity,
            final LicenseInfo licenseInfo,
            final StageTransition transition,
            final ContentType contentType,
            final Item item) {
        // Accepting continues the chain. The transition is captured here and fired only on a
        // button click.
        final DialogClickAction dialogAcceptAction = new DialogClickAction() {
            @Override
            public void executeAction(final DialogInterface dialog) {
                transition.next("user accepted starting the rental clock for ASIN " + licenseInfo.getASIN());
            }
        };

        final DialogClickAction dialogCancelAction = new DialogClickAction() {
            @Override
            public void executeAction(final DialogInterface dialog) {
                transition.cancel("user cancelled playback that would have started the license clock for ASIN " + licenseInfo.getASIN());
            }
        };

        // Dialog creation is posted to the UI thread and skipped if the activity is already
        // finishing.
        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    mLicenseClockStartWarningDialogBuilderFactory.createLicenseClockStartWarningBuilder(
                            activity, licenseInfo, dialogCancelAction, dialogAcceptAction, contentType).create().show();
                }
            }
        });
    }

    private void warnAboutPrimeLicenseClock(
            final Activity activity,
            final StageTransition transition,
            final LicenseInfo licenseInfo,
            final PrimeLicenseWarningDialogType dialogType,
            final Item item
    ) {
        final DialogClickAction acceptAction;
        final DialogClickAction cancelAction;

        // The expiry dialog only informs the user. Its single accept action cancels playback, and
        // the cancel action is null.
        if (PrimeLicenseWarningDialogType.PRIME_CLOCK_EXPIRY_WARNING.equals(dialogType)) {
            acceptAction = new DialogClickAction() {
                @Override
                public void executeAction(final DialogInterface dialog) {
                    transition.cancel("user accepted that his period had expired for ASIN " + licenseInfo.getASIN());
                }
            };

            cancelAction = null;
        } else {
            // For a start warning, accepting continues playback and cancelling stops it.
            acceptAction = new DialogClickAction() {
                @Override
                public void executeAction(final DialogInterface dialog) {
                    transition.next("user accepted starting the rental clock for ASIN " + licenseInfo.getASIN());
                }
            };

            cancelAction = new DialogClickAction() {
                @Override
                public void executeAction(final DialogInterface dialog) {
                    transition.cancel("user cancelled playback that would have started the license clock for ASIN" + licenseInfo.getASIN());
                }
            };
        }

        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    mPrimeLicenseWarningDialogBuilder.createDialog(activity, dialogType, licenseInfo, acceptAction, cancelAction).show();
                }
            }
        });
    }

    @Override
    public String toString() {
        return "RentalStartWarning";
    }

}
