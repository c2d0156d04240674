/*
 * Displays subtitle text in a fixed TextView at the bottom of SubtitleContainer. setSubtitle only
 * stores text; show() puts it on screen and hides the view when the text is empty. Sample mode
 * swaps in a sample string chosen from a lowercase language-code map, and keeps the real subtitle
 * in mStoredSubtitle until sample mode ends. The container's bottom padding is rebuilt from three
 * resource paddings whenever the controls or menu visibility flags change. Presets and font scales
 * size the text as a multiple of one base pixel size.
 */
package com.amazon.avod.playbackclient.views.subtitle;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.subtitle.SubtitleLanguage;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * SubtitleTextController implementation that will be used to display subtitle text
 * using a fixed layout.
 */
public class DefaultSubtitleTextController implements SubtitleTextController {

    private final ViewGroup mRootView;
    private final RelativeLayout mTextContainer;
    private final TextView mTextView;

    private final int mBasePadding;
    private final int mControlsShowingPadding;
    private final int mMenuShowingPadding;
    private final String mDefaultSubtitleSample;
    private final int mBaseTextSize;
    /**
     * The text that show() puts on screen; in sample mode it holds the sample string.
     */
    private String mCurrentSubtitle = "";
    /**
     * Holds the real subtitle while sample mode is on, so it can be restored when sample mode
     * ends.
     */
    private String mStoredSubtitle = "";
    /**
     * Starts as the default sample resource and is replaced with a language's own sample once
     * languages and codes are known.
     */
    private String mSubtitleSample;
    private boolean mIsSampleOn = false;
    private boolean mControlsShowing = false;
    private boolean mSubtitleMenuShowing = false;

    /**
     * Stored in lowercase to match the keys of mLanguageSampleMapping; null until
     * applyLanguageCode runs.
     */
    private String mCurrentLanguageCode;
    /**
     * Null until setAvailableLanguages builds it; all keys are lowercased language codes.
     */
    private ImmutableMap<String, String> mLanguageSampleMapping;
    private final EdgeRenderer mEdgeRenderer;

    /**
     * @param rootView The playbackRootView that contains this subtitle view.
     */
    public DefaultSubtitleTextController(@Nonnull final ViewGroup rootView) {
        this(rootView, new EdgeRenderer());
    }

    @VisibleForTesting
    DefaultSubtitleTextController(@Nonnull final ViewGroup rootView, @Nonnull final EdgeRenderer edgeRenderer) {
        mRootView = Preconditions.checkNotNull(rootView);
        mEdgeRenderer = Preconditions.checkNotNull(edgeRenderer);

        // Both views must exist in the layout; a missing view fails construction with
        // NullPointerException.
        mTextContainer = Preconditions.checkNotNull((RelativeLayout) mRootView.findViewById(R.id.SubtitleContainer));
        mTextView = Preconditions.checkNotNull((TextView) mTextContainer.findViewById(R.id.SubtitleView));

        final Resources res = rootView.getResources();
        mBasePadding = res.getDimensionPixelSize(R.dimen.avod_subtitle_full_screen_bottom_padding);
        mControlsShowingPadding = res.getDimensionPixelSize(R.dimen.avod_subtitle_with_controls_bottom_padding);
        mMenuShowingPadding = res.getDimensionPixelSize(R.dimen.avod_subtitle_with_menu_bottom_padding);
        mDefaultSubtitleSample = res.getString(R.string.subtitle_sample_text);
        mBaseTextSize = res.getDimensionPixelSize(R.dimen.avod_subtitle_base_text_size);
        mSubtitleSample = res.getString(R.string.subtitle_sample_text);

        // Subtitles start off as hidden. The player should call "show" when it begins to display a subtitle.
        hide();
    }

    @Override
    public void initialize(final Activity activity) {
        // Sets the bottom-centred layout, then applies the padding for the current visibility
        // flags, which are both false at this point.
        layoutView();
        updatePosition();
    }

    @Override
    public void setSubtitle(@Nonnull final String subtitle) {
        Preconditions.checkNotNull(subtitle, "Cannot display a null subtitle");
        // While the sample is on, new subtitles go into storage so they reappear when the sample
        // is turned off. Either way, nothing is drawn until show().
        if (mIsSampleOn) {
            mStoredSubtitle = subtitle;
        } else {
            mCurrentSubtitle = subtitle;
        }
    }

    @Override
    public void show() {
        // The text is assigned even when empty, so a later isShowing or getText never reflects a
        // stale subtitle.
        mTextView.setText(mCurrentSubtitle);
        if (Strings.isNullOrEmpty(mCurrentSubtitle)) {
            hide();
        } else {
            mTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
       mTextView.setVisibility(View.GONE);
    }

    @Override
    public void toggleSample(final boolean isSampleOn) {
        mIsSampleOn = isSampleOn;

        if (mIsSampleOn) {
            // Store last seen subtitle for sample
            mStoredSubtitle = mTextView.getText().toString();
            mCurrentSubtitle = mSubtitleSample;
        } else {
            // Restore last displayed subtitle
            mCurrentSubtitle = mStoredSubtitle;
        }
    }

    @Override
    public boolean isShowing() {
        return mTextView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void applyRenderPreset(@Nonnull final SubtitleRenderPreset renderPreset) {
        Preconditions.checkNotNull(renderPreset, "Cannot set null subtitle preset");
        DLog.devf("Applying subtitle preset %s", renderPreset);

        // The pixel size is the base size times the preset's scale; for example, a 40 px base and
        // a scale of 1.5 give 60 px.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBaseTextSize * renderPreset.getTextFontScale());

        mTextView.setTextColor(renderPreset.getTextArgbColor());

        final Context context = mTextView.getContext();

        mTextView.setTypeface(renderPreset.getTextTypeface());

        mTextView.setTransformationMethod(renderPreset.getTextTransformationMethod());

        // The background must be a GradientDrawable or the cast fails. mutate() keeps these colour
        // changes from reaching other views that share the same drawable state.
        final GradientDrawable background = (GradientDrawable) mTextView.getBackground();
        background.mutate();
        background.setColor(renderPreset.getBackgroundArgbColor());
        // The stroke width is the micro spacing dimension truncated to whole pixels, drawn in the
        // preset's window colour.
        background.setStroke((int) context.getResources().getDimension(R.dimen.avod_spacing_micro),
                renderPreset.getWindowArgbColor());

        mEdgeRenderer.applyEdge(mTextView, renderPreset.getTextEdgeType());
    }

    @Override
    public void applyLanguageCode(@Nonnull final String languageCode) {
        // Lowercased so lookups match the map keys built in setAvailableLanguages.
        mCurrentLanguageCode = languageCode.toLowerCase();
        // Before setAvailableLanguages has run, the lowercased code is only stored; that method
        // uses it later to pick the sample.
        if (mCurrentLanguageCode != null && mLanguageSampleMapping != null) {
            // Set the sample text for this mapping
            final String sampleText = lookupLanguageCode(mCurrentLanguageCode);
            updateSubtitleSample(sampleText);
        }
    }

    @Override
    public void applyFontScale(final float fontScaleValue) {
        // The scale multiplies the same base size that presets use; for example, 0.8 with a 40 px
        // base gives 32 px.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBaseTextSize * fontScaleValue);
    }

    /**
     * Make any necessary adjustments to the subtitle layout.
     */
    @Override
    public void reset() {
        updatePosition();
    }

    @Override
    public void setControlsShowing(final boolean isControlsShowing) {
        mControlsShowing = isControlsShowing;
        updatePosition();
    }

    @Override
    public void setSubtitleMenuShowing(final boolean showing) {
        mSubtitleMenuShowing = showing;
        updatePosition();
    }

    @Override
    public void setAvailableLanguages(@Nonnull final ImmutableSet<SubtitleLanguage> supportedLanguages) {
        // An empty set throws IllegalStateException, which guarantees the fallback below always
        // has a first element.
        Preconditions.checkState(!supportedLanguages.isEmpty(), "Non empty supported languages is required");

        final ImmutableMap.Builder<String, String> mappingBuilder = ImmutableMap.builder();
        for (SubtitleLanguage sl : supportedLanguages) {
            // Languages can be mixed/upper/lower case. Force lowercase so
            // that equality on language codes can be tested for valid ones.
            mappingBuilder.put(sl.getLanguageCode().toLowerCase(), sl.getSample());
        }
        mLanguageSampleMapping = mappingBuilder.build();

        // If there is no sample for the current language, fall back to the
        // sample of the first language in the list.
        final String sampleText = mLanguageSampleMapping.get(mCurrentLanguageCode);
        if (sampleText != null) {
            updateSubtitleSample(sampleText);
        } else {
            // The first language in the set's iteration order. lookupLanguageCode instead falls
            // back to the default sample resource.
            final SubtitleLanguage fallbackLang = supportedLanguages.asList().get(0);
            updateSubtitleSample(fallbackLang.getSample());
        }
    }

    /**
     * Sets the layout properties of our views.
     */
    private void layoutView() {
        final RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The text is pinned to the container's bottom edge and centred; its height above that
        // edge then comes only from the container padding.
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mTextView.setLayoutParams(textParams);
        mTextView.setGravity(Gravity.CENTER);
    }

    /**
     * Moves the subtitles either up or down depending on whether the controls
     * and the subtitle menu are visible.
     */
    private void updatePosition() {
        // The paddings add up. For example, a base of 10 px, a menu padding of 20 px and a
        // controls padding of 30 px give 60 px when both are showing.
        int padding = mBasePadding;
        if (mSubtitleMenuShowing) {
            padding += mMenuShowingPadding;
        }
        if (mControlsShowing) {
            padding += mControlsShowingPadding;
        }
        mTextContainer.setPadding(0, 0, 0, padding);
    }

    private void updateSubtitleSample(@Nonnull final String languageSampleText) {
        mSubtitleSample = languageSampleText;
        // The view is only updated when sample mode is on; otherwise the new sample waits for the
        // next toggleSample(true).
        if (mIsSampleOn) {
            mCurrentSubtitle = mSubtitleSample;
            mTextView.setText(mCurrentSubtitle);
        }
    }

    @Nonnull
    private String lookupLanguageCode(final String languageCode) {
        // An unknown code falls back to the default sample resource text.
        return mLanguageSampleMapping.containsKey(languageCode)
                ? mLanguageSampleMapping.get(languageCode)
                : mDefaultSubtitleSample;
    }
}
