/*
 * Builds a display model of a title's metadata from an Item and pushes it into a metadata view
 * that is inflated lazily from one of two view stubs. updateModel inflates the view when none is
 * held, rebuilds the model only when the item's ASIN differs from the one last shown, and hands it
 * to configureView, which records that ASIN. The model is assembled by helpers that turn offers,
 * formats, subtitles, audio languages, runtime and release date into display strings, each
 * returning null or an empty string when there is nothing to show. Some helpers read string
 * resources through the view, so the view must be inflated before a model is built. Instances hold
 * mutable view and model state and are meant for a single thread.
 */
package com.amazon.avod.client.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

import com.amazon.avod.R;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.views.VideoMetadataView;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.Subtitle;
import com.amazon.avod.core.Subtitles;
import com.amazon.avod.core.TitleFormats;
import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.core.TitleOffers;
import com.amazon.avod.core.VideoMetadataViewModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.util.DateTimeUtils;
import com.amazon.avod.util.LanguageUtils;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A controller for the metadata view.
 *
 * Handles dynamically loading the appropriate metadata view for the current content type and device.
 */
@NotThreadSafe
public class VideoMetadataViewController {
    /**
     * Used for resources, for looking up the view stubs and for the HD/SD labels in period
     * strings.
     */
    private final Activity mActivityContext;
    /**
     * Formats runtimes, rental periods and release years for the model.
     */
    private final DateTimeUtils mDateTimeUtils;

    // Indicator regarding device's technical capabilities with respect to video playback properties
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;

    /**
     * Passed on to each newly inflated metadata view.
     */
    private final DialogBuilderFactory mDialogBuilderFactory;

    /**
     * Separator for every joined list here; the trimming steps search for this exact string to
     * drop the trailing copy.
     */
    private static final String LIST_DELIMITER = ", ";

    /**
     * Being null, it makes the first item count as changed, since equals(null) is false for any
     * ASIN.
     */
    private static String NO_SEASON_ASIN = null;

    // View stub associated with ATF metadata view
    private final int mATFViewStubID;

    // View stub associated with BTF metadata view
    private final int mBTFViewStubID;

    /**
     * View associated with this controller.
     */
    private VideoMetadataView mMetadataView;

    /**
     * Metadata data model currently being displayed by the Metadata view.
     */
    private VideoMetadataViewModel mMetadataDataModel = null;

    /**
     * ASIN of the season associated with the currently set mMetadataDataModel.
     */
    private String mCurrentSeasonAsin = NO_SEASON_ASIN;

    /**
     * Constructor.
     *
     * @param activityContext Current scope of the activity.
     * @param dateTimeUtils DateTimeUtils to use for time/date translations.
     * @param deviceCapabilityConfig DeviceCapabilityConfig object that provides device capability information.
     * @param dialogBuilderFactory Factory instance tied to the provided activity which provides instances of
     *        various DialogBuilders.
     * @param atfViewStubID View stub id for the Above-The-Fold metadata view.
     * @param btfViewStubID View stub id for the Below-The-Fold metadata view.
     */
    public VideoMetadataViewController(final Activity activityContext, final DateTimeUtils dateTimeUtils,
            final DeviceCapabilityConfig deviceCapabilityConfig, final DialogBuilderFactory dialogBuilderFactory,
                final int atfViewStubID, final int btfViewStubID) {
        // The other dependencies fail fast with a NullPointerException naming the argument.
        mActivityContext = activityContext;
        mDateTimeUtils = Preconditions.checkNotNull(dateTimeUtils, "dateTimeUtils");
        mDeviceCapabilityConfig = Preconditions.checkNotNull(deviceCapabilityConfig, "deviceCapabilityConfig");
        mDialogBuilderFactory = Preconditions.checkNotNull(dialogBuilderFactory, "dialogBuilderFactory");
        mATFViewStubID = atfViewStubID;
        mBTFViewStubID = btfViewStubID;
    }

    /**
     * Event updates on orientation changes.
     */
    public void onOrientationChanged() {
        // Drop the view so that the next updateModel() inflates it again.
        mMetadataView = null;
    }

    /**
     * Builds a metadata view model for the given item.
     *
     * @param item The item being displayed.
     */
    private VideoMetadataViewModel buildMetadataModel(final Item item) {
        // Both lookups return null when the title is owned or has no valid rental, and then both
        // period strings come out null.
        final TitleOffer rentalHDOffer = getRentalOffer(item.getTitleOffers(), true);
        final TitleOffer rentalSDOffer = getRentalOffer(item.getTitleOffers(), false);
        final String rentalPeriod = generateRentalPeroidString(rentalHDOffer, rentalSDOffer);
        final String viewingPeriod = generateViewPeroidString(rentalHDOffer, rentalSDOffer);
        final List<String> directorList = item.getDirectors();
        // Keeps null as null, so a missing director list stays distinguishable from an empty one.
        final ImmutableList<String> directors = directorList == null ? null : ImmutableList.copyOf(directorList);
        final String originalAudioLanguageCode = item.getAudioLanguageOriginal(item.getAsin());
        // The code for the item's own ASIN is turned into a readable language name.
        final String origionalAudioLanguage = LanguageUtils.getDisplayNameFromLanguageCode(originalAudioLanguageCode);
        final ImmutableSet<String> availableAudioLanguages = item.getAudioAvailableLanguageCodes(null);
        // The same set of codes feeds both the description text and the check against the user's
        // chosen language.
        final String audioDescription = getAudioDescriptionString(availableAudioLanguages);
        final boolean isChosenAudioAvailable = isChosenAudioLanguageAvailable(availableAudioLanguages);

        // The model is keyed by the item's ASIN, which configureView later stores to detect repeat
        // updates.
        return VideoMetadataViewModel.newBuilder(item.getAsin())
                .setDirector(directors)
                .setSeason(item.getSeasonNumber())
                .setSubtitles(generateSubtitlesString(item.getSubtitles()))
                .setAudioDescription(audioDescription)
                .setOriginalAudioLanguage(origionalAudioLanguage)
                .setIsChosenAudioLanguageAvailable(isChosenAudioAvailable)
                .setAvailableIn(generateAvailableInString(item.getTitleFormats()))
                .setNetworkOrStudio(item.getStudio())
                .setRentalPeriodFromPurchase(rentalPeriod)
                .setRentalViewingPeriod(viewingPeriod)
                .setRuntime(formatRuntime(item.getRuntime()))
                .setReleaseDate(generateReleaseDateString(item.getReleaseDate()))
                .setContentType(item.getContentType())
                .build();
    }

    /**
     * Updates the metadata view with the passed in {@code Item}.
     *
     * @param item Item for which we have to update the metadata view.
     */

    public void updateModel(@Nonnull final Item item) {
        // Item fields are read below without further checks, so a null item is rejected here.
        Preconditions.checkNotNull(item);
        // After onOrientationChanged the view is null, so a fresh one is inflated and the last
        // model is reapplied to it, even if the same item follows.
        if (mMetadataView == null) {
            // The stub is chosen from this item's content type only at inflation time; later items
            // reuse whichever view was inflated.
            inflateMetatdataStub(item.getContentType());
            mMetadataView.setDialogBuilderFactory(mDialogBuilderFactory);
            if (mMetadataDataModel != null) {
                configureView(mMetadataDataModel);
            }
        }

        // Calling again with the same ASIN skips the rebuild, so repeated updates for one title
        // cost only this comparison.
        final boolean dataModelForItemChanged = !item.getAsin().equals(mCurrentSeasonAsin);

        if (dataModelForItemChanged) {
            // Must follow inflation, because generateReleaseDateString and generateSubtitlesString
            // read resources through mMetadataView.
            mMetadataDataModel = buildMetadataModel(item);
            configureView(mMetadataDataModel);
        }
    }

    private void configureView(final VideoMetadataViewModel metadataViewModel) {
        // With no model yet or no view, nothing is shown and mCurrentSeasonAsin keeps its old
        // value, so the next update rebuilds.
        if (metadataViewModel == null || mMetadataView == null) {
            return;
        }

        mMetadataView.updateViewWithModel(metadataViewModel);
        mMetadataView.setVisibility(View.VISIBLE);
        // Recorded only after a successful update, which is what makes updateModel's change check
        // reflect what is actually on screen.
        mCurrentSeasonAsin = metadataViewModel.getAsin();
    }

    private void inflateMetatdataStub(final ContentType contentType) {
        final boolean isCompactDevice = mActivityContext.getResources().getBoolean(R.bool.is_sw360dp_device);

        // Compact devices show non-movie content in the below-the-fold stub; movies, and every
        // item on larger devices, use the above-the-fold stub.
        final int stub = isCompactDevice && !ContentType.isMovie(contentType) ? mBTFViewStubID :
                mATFViewStubID;

        final  ViewStub videoMetaViewStub = (ViewStub) mActivityContext.findViewById(stub);
        // If the stub is not found, mMetadataView is left as it was.
        if (videoMetaViewStub != null) {
            mMetadataView = (VideoMetadataView) ProfiledLayoutInflater.inflate(videoMetaViewStub);
        }
    }

    private String generateReleaseDateString(final long releaseDate) {
        String releaseYear = null;
        // Zero or negative dates skip formatting and fall through to the placeholder text.
        if (releaseDate > 0L) {
            releaseYear = mDateTimeUtils.getYearFromMicros(releaseDate);
        }

        // Also covers the formatter returning null for a positive date.
        if (releaseYear == null) {
            releaseYear = mMetadataView.getResources().getString(R.string.detail_page_no_release_year_string);
        }

        return releaseYear;
    }

    private String formatRuntime(final long runtimeMS) {
        // Truncates to whole seconds, so 5,400,000 ms gives 5400 s; anything under 1000 ms becomes
        // 0 and yields an empty string.
        final long totalRuntimeSec = TimeUnit.MILLISECONDS.toSeconds(runtimeMS);
        String totalRuntimeString = "";
        if (totalRuntimeSec > 0L) {
            totalRuntimeString = mDateTimeUtils.getFormattedTime(totalRuntimeSec, false, 0);
        }
        return totalRuntimeString;
    }

    private TitleOffer getRentalOffer(final TitleOffers titleOffers, final boolean isHD) {
        // An owned offer suppresses rental info entirely, even when rental offers exist.
        if (titleOffers.getBestOwnedOffer() != null || !titleOffers.hasValidRentalOffer()) {
            return null;
        }

        // First rental offer matching the requested definition
        final Iterator<TitleOffer> it = titleOffers.iterator();
        while (it.hasNext()) {
            final TitleOffer offer = it.next();

            // The first rental in iteration order with the requested definition wins; later
            // matches are ignored.
            if (offer.isRental() && offer.isHD() == isHD) {
                return offer;
            }
        }

        return null;
    }

    private String generateAvailableInString(final TitleFormats titleFormats) {
        /*
         * If video and audio properties available for this content are supported on this device, want to denote the
         * availability of below properties on the detail page - HD, Dolby 5.1
         */
        final StringBuilder availableInStringBuilder = new StringBuilder("");
        // Each feature is listed only when both the device supports it and the title offers it.
        if (mDeviceCapabilityConfig.canPlayHD() && titleFormats.get("HD") != null) {
            availableInStringBuilder.append("HD").append(LIST_DELIMITER);
        }
        if (mDeviceCapabilityConfig.supportsDolby51() && titleFormats.hasSurroundSound()) {
            availableInStringBuilder.append("Dolby 5.1").append(LIST_DELIMITER);
        }

        String availableIn = null;
        if (availableInStringBuilder.length() != 0) {
            // Cuts at the last delimiter to drop the trailing one: "HD, Dolby 5.1, " becomes "HD,
            // Dolby 5.1". With nothing appended, null is returned instead of an empty string.
            final int index = availableInStringBuilder.lastIndexOf(LIST_DELIMITER);
            availableIn = availableInStringBuilder.substring(0, index);
        }

        return availableIn;
    }

    private String generateSubtitlesString(final Subtitles subtitles) {
        String subtitleString = null;

        // Null subtitles or a device without subtitle support gives null, as does an empty list
        // below.
        if (subtitles == null || !mDeviceCapabilityConfig.supportsSubtitles()) {
            return subtitleString;
        }

        final List<Subtitle> subtitlesList = subtitles.getContentSubtitles();

        final int numSubtitles = subtitlesList.size();
        if (numSubtitles != 0) {
            final String subtitleEnglish = mMetadataView.getResources().getString(R.string.detail_page_subtitles_english);
            final StringBuilder subtitlesListStringBuilder = new StringBuilder("");
            for (final Subtitle subtitle : subtitlesList) {
                // A display name of "english" in any case is replaced with the localized resource
                // string; others are shown as given. For "English" and "French" the result is that
                // localized string, then ", French".
                if (subtitle.getDisplayName().equalsIgnoreCase("english")) {
                    subtitlesListStringBuilder.append(subtitleEnglish).append(LIST_DELIMITER);
                } else {
                    subtitlesListStringBuilder.append(subtitle.getDisplayName()).append(LIST_DELIMITER);
                }
            }

            // Same trailing-delimiter trim as generateAvailableInString.
            final int index = subtitlesListStringBuilder.lastIndexOf(LIST_DELIMITER);
            subtitleString = subtitlesListStringBuilder.substring(0, index);
        }

        return subtitleString;
    }

    @Nullable
    private String getAudioDescriptionString(final ImmutableSet<String> audioLanguageCodes) {
        final String audioDescriptionString;
        final Set<String> availableAudioLanguagesSet;
        // An empty set yields null rather than an empty string.
        if (audioLanguageCodes.isEmpty()) {
            audioDescriptionString = null;
        } else {
            // The tree set sorts display names alphabetically and merges codes that map to the
            // same name, so each language appears once.
            availableAudioLanguagesSet = Sets.newTreeSet();
            for (final String code : audioLanguageCodes) {
                availableAudioLanguagesSet.add(LanguageUtils.getDisplayNameFromLanguageCode(code));
            }
            audioDescriptionString = Joiner.on(LIST_DELIMITER).join(availableAudioLanguagesSet);
        }
        return audioDescriptionString;
    }

    private boolean isChosenAudioLanguageAvailable(final ImmutableSet<String> audioLanguageCodes) {
        // Reads the user's preferred download audio language from the shared singleton on every
        // model build.
        final UserConfig snsConfig = UserConfig.getInstance();

        final String currentAudioLanguage = snsConfig.getAudioLanguageToDownload();
        // Exact string match against the available codes, so the preference must be in the same
        // code form.
        return audioLanguageCodes.contains(currentAudioLanguage);
    }

    @Nullable
    private String generateRentalPeroidString(@Nullable final TitleOffer rentalHDOffer,
            @Nullable final TitleOffer rentalSDOffer) {
        // Null for a missing offer, so generatePeriodString can tell absent from present.
        final Long rentalHDPeriod = rentalHDOffer != null ? rentalHDOffer.getExpiryFromPurchase() : null;
        final Long rentalSDPeriod = rentalSDOffer != null ? rentalSDOffer.getExpiryFromPurchase() : null;

        return generatePeriodString(rentalHDPeriod, rentalSDPeriod);
    }

    @Nullable
    private String generateViewPeroidString(@Nullable final TitleOffer rentalHDOffer,
            @Nullable final TitleOffer rentalSDOffer) {
        // Same shape as the purchase-period lookup, but using the expiry counted from the start of
        // viewing.
        final Long hdExpiryFromStart = rentalHDOffer != null ? rentalHDOffer.getExpiryFromStart() : null;
        final Long sdExpiryFromStart = rentalSDOffer != null ? rentalSDOffer.getExpiryFromStart() : null;

        return generatePeriodString(hdExpiryFromStart, sdExpiryFromStart);
    }

    @Nullable
    private String generatePeriodString(@Nullable final Long rentalHDPeriod,
            @Nullable final Long rentalSDPeriod) {
        final String rentalHDString = rentalHDPeriod != null
                ? mDateTimeUtils.formatRentalPeriod(rentalHDPeriod) : null;
        final String rentalSDString = rentalSDPeriod != null
                ? mDateTimeUtils.formatRentalPeriod(rentalSDPeriod) : null;

        String rentalPeriodString;
        // Both labels appear only when both periods exist and differ, e.g. "X (HD), Y (SD)".
        if (rentalHDString != null && rentalSDString != null && !Objects.equal(rentalHDPeriod, rentalSDPeriod)) {
            rentalPeriodString = String.format("%s (%s), %s (%s)",
                    rentalHDString, mActivityContext.getResources().getString(R.string.hd),
                    rentalSDString, mActivityContext.getResources().getString(R.string.sd));
        } else {
            // Equal periods or a single offer collapse to one string, preferring HD; with neither
            // offer the result is null.
            rentalPeriodString = rentalHDString != null ? rentalHDString : rentalSDString;
        }
        return rentalPeriodString;
    }
}
