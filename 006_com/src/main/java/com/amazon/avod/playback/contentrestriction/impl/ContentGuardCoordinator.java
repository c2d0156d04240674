package com.amazon.avod.playback.contentrestriction.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.contentrestriction.ContentRestrictionConfig;
import com.amazon.avod.contentrestriction.FSKControls;
import com.amazon.avod.contentrestriction.ParentalControls;
import com.amazon.avod.contentrestriction.RestrictedActionType;
import com.amazon.avod.contentrestriction.dialog.ContentRestrictionDialogsFactory;
import com.amazon.avod.contentrestriction.service.ValidatePinURLConfig;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.Restrictions;
import com.amazon.avod.core.constants.RestrictionType;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GetASINDetailsParamBuilder;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Decides, for one title, which content restrictions stand in the way of an action (playing,
 * downloading, buying): the server's restriction of the title (FSK 18 age verification, PIN setup
 * or PIN entry, a viewing-restriction rating, or another restriction) and the device's parental
 * controls; and shows the dialogs that explain them.
 *
 * {@link #refreshPermissionsForItem} must run first: it learns the title's restrictions, from the
 * service when the title at hand does not state them.
 */
public class ContentGuardCoordinator {
    private final ParentalControls mParentalControls;
    private final FSKControls mFSKControls;
    private final GetAsinDetailsServiceClient mGetAsinDetailsClient;
    private final ContentRestrictionDialogsFactory mDialogsFactory;
    private final ContentRestrictionConfig mConfig;

    private volatile Optional<Item> mItem = Optional.absent();

    public ContentGuardCoordinator(@Nonnull final ParentalControls parentalControls, @Nonnull final FSKControls fskControls,
            @Nonnull final GetAsinDetailsServiceClient getAsinDetailsClient) {
        this(parentalControls, fskControls, getAsinDetailsClient, new ContentRestrictionDialogsFactory(),
                ContentRestrictionConfig.getInstance());
    }

    @VisibleForTesting
    ContentGuardCoordinator(@Nonnull final ParentalControls parentalControls, @Nonnull final FSKControls fskControls,
            @Nonnull final GetAsinDetailsServiceClient getAsinDetailsClient,
            @Nonnull final ContentRestrictionDialogsFactory dialogsFactory, @Nonnull final ContentRestrictionConfig config) {
        mParentalControls = Preconditions.checkNotNull(parentalControls, "parentalControls");
        mFSKControls = Preconditions.checkNotNull(fskControls, "fskControls");
        mGetAsinDetailsClient = Preconditions.checkNotNull(getAsinDetailsClient, "getAsinDetailsClient");
        mDialogsFactory = Preconditions.checkNotNull(dialogsFactory, "dialogsFactory");
        mConfig = Preconditions.checkNotNull(config, "config");
    }

    /**
     * Learns the title's restrictions. A title whose restrictions are undetermined or need setup
     * (which may have been done since) is fetched again from the service. Makes a network call:
     * not on the UI thread.
     *
     * @param item the title at hand, absent if only its ASIN is known
     * @param asin the title's ASIN
     * @return the title with its current restrictions, absent if it could not be fetched
     */
    @Nonnull
    public Optional<Item> refreshPermissionsForItem(@Nonnull final Optional<Item> item, @Nonnull final String asin) {
        Preconditions.checkNotNull(item, "item");
        Preconditions.checkNotNull(asin, "asin");
        Optional<Item> current = item;
        if (!item.isPresent() || RestrictionType.needsServerRefresh(item.get().getPlaybackRestriction())
                || RestrictionType.needsServerRefresh(item.get().getPurchaseRestriction())) {
            try {
                final Item refreshed = mGetAsinDetailsClient.getASINDetails(GetASINDetailsParamBuilder.buildForAsin(asin));
                if (refreshed != null) {
                    current = Optional.of(refreshed);
                }
            } catch (final Exception e) {
                DLog.exceptionf(e, "Could not refresh the restrictions of %s", asin);
            }
        }
        mItem = current;
        return current;
    }

    @Nonnull
    private RestrictionType getRestriction(@Nonnull final RestrictedActionType actionType) {
        final Optional<Item> item = mItem;
        if (!item.isPresent()) {
            return RestrictionType.UNDETERMINED;
        }
        return actionType == RestrictedActionType.PURCHASE
                ? item.get().getPurchaseRestriction()
                : item.get().getPlaybackRestriction();
    }

    /**
     * @return whether the title is FSK 18 content for the action (needing setup or a PIN)
     */
    public boolean isFSK18Content(@Nonnull final RestrictedActionType actionType) {
        return RestrictionType.isFSK18Content(getRestriction(actionType));
    }

    /**
     * @return whether the action needs the viewer's age verified or an FSK PIN set up first, on the
     *         web site
     */
    public boolean needsExternalSetup(@Nonnull final RestrictedActionType actionType) {
        return RestrictionType.needsExternalSetup(getRestriction(actionType));
    }

    /**
     * @return whether the server blocks the action for another reason
     */
    public boolean isServerBlocked(@Nonnull final RestrictedActionType actionType) {
        return RestrictionType.blockedFromOtherServerRestriction(getRestriction(actionType));
    }

    /**
     * @return whether the title's rating is restricted by the account's viewing restrictions
     */
    public boolean isItemViewingRestrictionBlocked(@Nonnull final RestrictedActionType actionType) {
        return RestrictionType.blockedFromViewingRestrictionRating(getRestriction(actionType));
    }

    /**
     * @return whether this device may play titles behind viewing restrictions (after their PIN)
     */
    public boolean deviceAllowsViewingRestrictedContent() {
        return mConfig.isViewingRestrictedContentAllowed();
    }

    /**
     * @return whether the action needs the FSK 18 PIN entered
     */
    public boolean requiresFSK18PinCheck(@Nonnull final RestrictedActionType actionType) {
        return getRestriction(actionType) == RestrictionType.NEEDS_PIN_ENTRY && !mConfig.canSkipPinChallenge();
    }

    /**
     * @return whether the device's parental controls protect the action
     */
    public boolean requiresParentalControlsCheck(@Nonnull final RestrictedActionType actionType) {
        return mParentalControls.isPinOn() && mParentalControls.isParentalControlled(actionType);
    }

    /**
     * @return whether the FSK PIN is a different PIN from the parental controls password
     */
    public boolean isParentalDifferentFromFSK() {
        return !mFSKControls.usesParentalPassword();
    }

    /**
     * @return the number of digits of the title's PIN for the action
     */
    public int getPinLength(@Nonnull final RestrictedActionType actionType) {
        final Optional<Item> item = mItem;
        int pinLength = Restrictions.NO_PIN_LENGTH_PROVIDED;
        if (item.isPresent()) {
            pinLength = actionType == RestrictedActionType.PURCHASE
                    ? item.get().getPurchasePinLength()
                    : item.get().getPlaybackPinLength();
        }
        return pinLength == Restrictions.NO_PIN_LENGTH_PROVIDED ? mConfig.getDefaultFSKPinLength() : pinLength;
    }

    /**
     * Tells the viewer the title is unavailable (blocked by the server). On the UI thread.
     */
    public void showUnavailableDialog(@Nonnull final Activity activity, @Nonnull final DialogClickAction cancelAction) {
        mDialogsFactory.createTitleServerBlockedDialog(activity, cancelAction).show();
    }

    /**
     * Tells the viewer that FSK 18 titles cannot be streamed in this profile. On the UI thread.
     */
    public void showKFTStreamingFSKUnavailableDialog(@Nonnull final Activity activity,
            @Nonnull final DialogClickAction cancelAction) {
        mDialogsFactory.createFSK18KFTStreamTitleBlockedDialog(activity, cancelAction).show();
    }

    /**
     * Tells the viewer the title is behind the account's viewing restrictions. On the UI thread.
     */
    public void showViewingRestrictedDialog(@Nonnull final Activity activity, @Nonnull final DialogClickAction cancelAction) {
        mDialogsFactory.createTitleViewingRestrictionBlockedDialog(activity, cancelAction).show();
    }

    /**
     * Asks the viewer to verify their age, or to set up their FSK PIN, on the web site. Confirming
     * opens the site and ends the action like cancelling does: it can be tried again once the
     * setup is done. On the UI thread.
     */
    public void showVerificationDialog(@Nonnull final Activity activity, @Nonnull final RestrictedActionType actionType,
            @Nonnull final DialogClickAction cancelAction) {
        final boolean isAgeVerification = RestrictionType.needsUserAgeVerification(getRestriction(actionType));
        final DialogClickAction verifyAction = new DialogClickAction() {
            @Override
            public void executeAction(final DialogInterface dialog) {
                openVerificationSite(activity);
                cancelAction.executeAction(dialog);
            }
        };
        mDialogsFactory.createFSK18VerifyDialog(activity, verifyAction, cancelAction, isAgeVerification).show();
    }

    private static void openVerificationSite(@Nonnull final Activity activity) {
        final String url = ValidatePinURLConfig.getInstance()
                .getFullPinUrl(Identity.getInstance().getMarketplaceManager().getMarketplaceFromCache());
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (final ActivityNotFoundException e) {
            DLog.warnf("No browser to open %s", url);
        }
    }
}
