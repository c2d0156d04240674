/*
 * Picks the subtitle tracks a title can offer, reports them to a listener, and queues the accepted
 * ones by priority for a download action that runs next. call chooses preview or content subtitles
 * depending on whether the plugin context is a trailer. It drops entries without a code or display
 * name and, when the config does not support multiple languages, codes outside its default set. It
 * then records counts in the plugin log, sets the plugin availability and either fails or chains
 * the download action with the queue. initSubtitles must be called before call, and the nested
 * helpers supply sample text per language and the queue ordering.
 */
package com.amazon.avod.playbackclient.subtitle.download;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.avod.core.Subtitle;
import com.amazon.avod.core.Subtitles;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginContext;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginActionBase;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionResult;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.subtitle.SubtitleLanguage;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleConfig;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Runs as one step of a plugin action chain; on success it sets the download action as the next
 * step.
 */
class SubtitleLanguageAction extends ContentFetcherPluginActionBase {

    /**
     * When null, language availability notifications are skipped.
     */
    @Nullable
    private LanguageSupportedListener mLanguageSupportedListener;

    private final SubtitleConfig mSubtitleConfig;

    private final LanguageBasedComparator mLanguageBasedComparator;

    /**
     * Receives the download listener at any time, but the plugin context and the queue only when
     * call accepts at least one language.
     */
    private final SubtitleDownloadAction mDownloadAction;

    @Nonnull
    private final SubtitleSampleHelper mSubtitleSampleHelper;

    /**
     * Passed to the download action too in the production constructor; holds the plugin log
     * builder and the availability status.
     */
    @Nonnull
    private final SubtitlePluginResponseHolder mSubtitlePluginResponseHolder;

    /**
     * The subtitles available to play, split into preview and content subtitles. Set by {@link #initSubtitles}.
     */
    private Subtitles mSubtitles;

    /**
     * Production constructor.
     */
    SubtitleLanguageAction(@Nonnull final Context context,
                           @Nonnull final DownloadService downloadService,
                           @Nonnull final SubtitlePluginResponseHolder subtitlePluginResponseHolder) {
        // The same config instance drives both the language filter and the queue ordering.
        this(SubtitleConfig.getInstance(),
                new LanguageBasedComparator(SubtitleConfig.getInstance()),
                new SubtitleDownloadAction(context, downloadService, subtitlePluginResponseHolder),
                new SubtitleSampleHelper(context),
                subtitlePluginResponseHolder);
    }

    /**
     * Dependency injection based constructor.
     *
     * @param subtitleConfig                The application's subtitle config.  Should not be null.
     * @param languageBasedComparator       The object used to compare languages, to determine download priorities.
     *     Should not be null.
     * @param subtitleDownloadAction        The object used to download subtitles.  Should not be null.
     * @param subtitleSampleHelper          The object providing sample text for each language.  Should not be null.
     * @param subtitlePluginResponseHolder  The holder of information about the plugin's availability status.
     */
    @VisibleForTesting
    SubtitleLanguageAction(@Nonnull SubtitleConfig subtitleConfig,
                           @Nonnull final LanguageBasedComparator languageBasedComparator,
                           @Nonnull final SubtitleDownloadAction subtitleDownloadAction,
                           @Nonnull final SubtitleSampleHelper subtitleSampleHelper,
                           @Nonnull final SubtitlePluginResponseHolder subtitlePluginResponseHolder) {
        mSubtitleConfig = Preconditions.checkNotNull(subtitleConfig, "SubtitleConfig cannot be null");
        mLanguageBasedComparator = Preconditions.checkNotNull(languageBasedComparator, "LanguageBasedComparator cannot be null");
        mDownloadAction = Preconditions.checkNotNull(subtitleDownloadAction, "SubtitleDownloadAction cannot be null");
        mSubtitleSampleHelper = Preconditions.checkNotNull(subtitleSampleHelper, "SubtitleSampleHelper cannot be null");
        mSubtitlePluginResponseHolder = Preconditions.checkNotNull(subtitlePluginResponseHolder, "SubtitlePluginResponseHolder cannot be null");
    }

    /**
     * Sets the subtitles that this action should consider.
     *
     * @param subtitles the set of subtitles for the action to consider.
     */
    public void initSubtitles(@Nonnull final Subtitles subtitles) {
        // call dereferences mSubtitles, so this must run before call.
        mSubtitles = Preconditions.checkNotNull(subtitles);
    }

    /**
     * Forwarded directly; this class keeps no copy of the download listener.
     */
    public void setLanguageDownloadListener(@Nullable final LanguageDownloadListener languageDownloadListener) {
        mDownloadAction.setLanguageDownloadListener(languageDownloadListener);
    }

    public void setLanguageSupportedListener(@Nullable final LanguageSupportedListener languageSupportedListener) {
        mLanguageSupportedListener = languageSupportedListener;
    }

    @Override
    public ContentPluginActionResult call() {
        ContentPluginActionResult actionResult;
        final ContentFetcherPluginContext context = getPluginContext();

        // Throws IllegalStateException when no plugin context has been set.
        Preconditions.checkState(context != null, "Must initialize the plugin context");
        final SubtitlePluginLog.Builder subtitlePluginLogBuilder = mSubtitlePluginResponseHolder.getSubtitleLogBuilder();

        List<Subtitle> availableSubtitles;
        if (context.isTrailer()) {
            availableSubtitles = mSubtitles.getPreviewSubtitles();
        } else {
            availableSubtitles = mSubtitles.getContentSubtitles();
        }

        // An empty list returns before any counts are written to the plugin log, but the listener
        // still hears an empty set.
        if (availableSubtitles.isEmpty()) {
            DLog.log("No subtitles found for title");
            notifyAvailableLanguages(ImmutableSet.<SubtitleLanguage>of());
            mSubtitlePluginResponseHolder.setPluginAvailability(PluginLoadStatus.Availability.UNAVAILABLE);
            actionResult = createFailedResult("No subtitles found for title");
        } else {
            subtitlePluginLogBuilder.withAvailableLanguageCount(availableSubtitles.size());

            final ImmutableSet.Builder<SubtitleLanguage> supportedLanguageBuilder = ImmutableSet.builder();
            final ImmutableSet.Builder<SubtitleLanguage> rejectedLanguageBuilder = ImmutableSet.builder();

            // The initial capacity is only a sizing hint; the queue grows past it.
            final PriorityQueue<Subtitle> subtitleQueue = new PriorityQueue<Subtitle>(ESTIMATED_LANGUAGES, mLanguageBasedComparator);

            int malformedLanguageCount = 0;

            for (final Subtitle availableSubtitle : availableSubtitles) {
                final String languageCode = availableSubtitle.getLanguageCode();
                final String languageName = availableSubtitle.getDisplayName();
                // Looked up before the malformed check, so a null code gets the default sample
                // even though that entry is then skipped.
                final String languageSample = mSubtitleSampleHelper.getSampleText(languageCode);
                // Malformed entries are only counted; they appear in neither the rejected set nor
                // the listener's set.
                if (Strings.isNullOrEmpty(languageCode)
                        || Strings.isNullOrEmpty(languageName)) {
                    DLog.warnf("No language code/display name available for subtitle");
                    malformedLanguageCount++;
                    continue;
                }

                final Set<String> supportedLanguageCodes = mSubtitleConfig.getDefaultLanguageCodes();

                // The filter applies only without multi-language support; the code is lowercased
                // with the default locale before the lookup.
                if (!mSubtitleConfig.supportsMultipleLanguages()
                        && !supportedLanguageCodes.contains(languageCode.toLowerCase(Locale.getDefault()))) {
                    DLog.logf("Skipping subtitles for %s. It is not one of the supported languages codes %s",
                            languageCode, Arrays.toString(supportedLanguageCodes.toArray()));
                    // Rejected languages go to the plugin log only, not to the listener or the
                    // queue.
                    rejectedLanguageBuilder.add(new SubtitleLanguage(languageCode, languageName, languageSample));
                    continue;
                }

                // The listener gets a display form of the language, while the queue keeps the
                // original Subtitle for downloading.
                supportedLanguageBuilder.add(new SubtitleLanguage(languageCode, languageName, languageSample));
                subtitleQueue.offer(availableSubtitle);
            }

            final ImmutableSet<SubtitleLanguage> supportedLanguages = supportedLanguageBuilder.build();
            final ImmutableSet<SubtitleLanguage> rejectedLanguages = rejectedLanguageBuilder.build();

            subtitlePluginLogBuilder
                    .withMalformedLanguageCount(malformedLanguageCount)
                    .withRejectedLanguages(rejectedLanguages)
                    .withAcceptedLanguageCount(supportedLanguages.size());

            // Reached when every entry was malformed or rejected; the listener is told the empty
            // set and the plugin is marked unavailable.
            if (supportedLanguages.size() == 0) {
                DLog.log("No valid subtitles found for title");
                notifyAvailableLanguages(supportedLanguages);
                mSubtitlePluginResponseHolder.setPluginAvailability(PluginLoadStatus.Availability.UNAVAILABLE);
                actionResult = this.createFailedResult("No valid subtitles found for title");
            } else {
                // Availability is set before the listener is notified, the reverse of the failure
                // branch.
                mSubtitlePluginResponseHolder.setPluginAvailability(PluginLoadStatus.Availability.AVAILABLE);
                notifyAvailableLanguages(supportedLanguages);
                // The download action gets the current plugin context and the ordered queue, then
                // is chained as the next action.
                mDownloadAction.init(this.getPluginContext());
                mDownloadAction.setSubtitleQueue(subtitleQueue);

                this.setNextAction(mDownloadAction);

                actionResult = this.createSuccessfulResult("Got list of subtitles by language");
            }
        }

        return actionResult;
    }

    private void notifyAvailableLanguages(final ImmutableSet<SubtitleLanguage> supportedSubtitleLanguages) {
        if (mLanguageSupportedListener != null) {
            mLanguageSupportedListener.onLanguagesAvailable(supportedSubtitleLanguages);
        }
    }

    /**
     * Provides sample text for subtitle languages.
     */
    @VisibleForTesting
    static class SubtitleSampleHelper {
        /**
         * Keys are resource language codes lowercased with the default locale; building the map
         * throws IllegalArgumentException if two codes lowercase to the same key.
         */
        @Nonnull
        private final ImmutableMap<String, String> mSubtitleLocaleSamples;

        @Nonnull
        private final String mDefaultSubtitleSample;

        /**
         * Constructor.
         *
         * @param context App context with access to resources.  Must not be null.
         */
        SubtitleSampleHelper(final Context context) {
            final Resources res = context.getResources();
            // Load up the map of available samples
            mSubtitleLocaleSamples = ImmutableMap.<String, String>builder()
                    .put(res.getString(R.string.subtitle_sample_code_es).toLowerCase(), res.getString(R.string.subtitle_sample_text_es))
                    .put(res.getString(R.string.subtitle_sample_code_fr).toLowerCase(), res.getString(R.string.subtitle_sample_text_fr))
                    .put(res.getString(R.string.subtitle_sample_code_de).toLowerCase(), res.getString(R.string.subtitle_sample_text_de))
                    .put(res.getString(R.string.subtitle_sample_code_ja).toLowerCase(), res.getString(R.string.subtitle_sample_text_ja))
                    .put(res.getString(R.string.subtitle_sample_code_it).toLowerCase(), res.getString(R.string.subtitle_sample_text_it))
                    .put(res.getString(R.string.subtitle_sample_code_en_us).toLowerCase(), res.getString(R.string.subtitle_sample_text_en_us))
                    .put(res.getString(R.string.subtitle_sample_code_en_gb).toLowerCase(), res.getString(R.string.subtitle_sample_text_en_gb))
                    .put(res.getString(R.string.subtitle_sample_code_zh).toLowerCase(), res.getString(R.string.subtitle_sample_text_zh))
                    .build();
            // Returned for null codes and for any code without its own entry.
            mDefaultSubtitleSample = res.getString(R.string.subtitle_sample_text);
        }

        /**
         * Determines the sample text to use for a given subtitle language, for use in display on the language picker.
         *
         * @param subtitleCountryCode The country code of the language; may be {@code null}.
         * @return The subtitle sample text; never {@code null}.
         */
        @Nonnull
        public String getSampleText(@Nullable final String subtitleCountryCode) {
            // Example: "XX" lowercases to "xx", finds no entry, logs an error and returns the
            // default sample.
            final String sampleText;

            if (subtitleCountryCode == null) {
                sampleText = mDefaultSubtitleSample;
            } else {
                final String subLangCode = subtitleCountryCode.toLowerCase();
                if (mSubtitleLocaleSamples.containsKey(subLangCode)) {
                    sampleText = mSubtitleLocaleSamples.get(subLangCode);
                } else {
                    DLog.errorf("Unsupported country code %s", subtitleCountryCode);
                    sampleText = mDefaultSubtitleSample;
                }
            }

            return sampleText;
        }
    }

    /**
     * Comparator object that will assist with creating language download priorities.
     *
     */
    @VisibleForTesting
    static class LanguageBasedComparator implements Comparator<Subtitle> {
        /**
         * Queried on every comparison, so ordering follows the config's values at the time of each
         * queue operation.
         */
        private final SubtitleConfig mConfig;

        public LanguageBasedComparator(@Nonnull final SubtitleConfig config) {
            mConfig = Preconditions.checkNotNull(config);
        }

        /**
         * Compare two subtitles based on their language priorities.
         *
         * {@inheritDoc}
         */
        @Override
        public int compare(final Subtitle lhs, final Subtitle rhs) {
            // Preferred language sorts first, ignoring case, then codes in the default set,
            // matched case-sensitively; all other pairs compare equal. With preference "fr" and
            // defaults {"en"}, fr sorts before en and en before de, while de and it tie. The
            // queue's head is the smallest element, so the preferred language is downloaded first.
            int result = 0;

            // When no preferred language is set, ordering rests only on the default code set.
            final String defaultLanguageCode = mConfig.getSubtitlePreferences().getLanguageCode();

            if (defaultLanguageCode != null) {
                if (defaultLanguageCode.equalsIgnoreCase(lhs.getLanguageCode()) && defaultLanguageCode.equalsIgnoreCase(rhs.getLanguageCode())) {
                    return result;
                } else if (defaultLanguageCode.equalsIgnoreCase(lhs.getLanguageCode())) {
                    return -1;
                } else if (defaultLanguageCode.equalsIgnoreCase(rhs.getLanguageCode())) {
                    return 1;
                }
            }

            // Neither side matches the preferred language, so fall back to the default language codes
            final Set<String> defaultLanguageCodes = mConfig.getDefaultLanguageCodes();
            // When both codes are in the set or both are outside it, the result stays 0.
            if (!defaultLanguageCodes.contains(lhs.getLanguageCode()) || !defaultLanguageCodes.contains(rhs.getLanguageCode())) {
                if (defaultLanguageCodes.contains(lhs.getLanguageCode())) {
                    result = -1;
                } else if (defaultLanguageCodes.contains(rhs.getLanguageCode())) {
                    result = 1;
                }
            }

            return result;
        }
    }

    /**
     * Initial capacity for the download priority queue built in call.
     */
    private static final int ESTIMATED_LANGUAGES = 5;
}
