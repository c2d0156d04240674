package com.amazon.avod.playbackclient.views.subtitle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.subtitle.SubtitleLanguage;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitlePreferences;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ViewUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Subtitle menu - uses {@link SubtitleLanguageViewController} to represent subtitle language options. This implementation also shows
 * subtitle rendering controls.
 */
@NotThreadSafe
public class SubtitleMenu extends RelativeLayout {
    /**
     * Static map for converting between the layout's preset buttons and preset numbers.
     */
    private static final BiMap<Integer, Integer> PRESET_NUMBER_TO_RESOURCE_MAP = HashBiMap.create(
            ImmutableMap.of(
                    R.id.subtitle_preset_default, 0,
                    R.id.subtitle_preset_1, 1,
                    R.id.subtitle_preset_2, 2,
                    R.id.subtitle_preset_3, 3));

    private final CompoundButton mOnOffButton;
    private final TextView mLanguageDropdownHeader;
    private final TextView mTextSizeHeader;
    private final RadioGroup mTextSizeGroup;
    private final TextView mPresetHeader;
    private final RadioGroup mPresetGroup;
    /**
     * Separators between the sections; these may be absent from the layout.
     */
    private final View mLanguageToTextSizeSeparator;
    private final View mTextSizeToPresetSeparator;

    /**
     * This stays null until setAvailableRenderPresets runs. updatePresetIcons reads it, so presets
     * must be set before the menu becomes visible.
     */
    private SubtitleRenderPresets mRenderPresets;

    /**
     * Keys are size button ids and values are font scale percents from integer resources. The map
     * is bidirectional so a stored percent can find its button and a checked button can give back
     * its percent.
     */
    private final BiMap<Integer, Integer> mFontScalePercentToResourceMap;

    private final SubtitleLanguageViewController mLanguagesViewProvider;

    /**
     * These listeners are kept in fields so applyUserPreferences can reattach them after detaching
     * them.
     */
    private CompoundButton.OnCheckedChangeListener mSubtitleEnabledListener;
    private RadioGroup.OnCheckedChangeListener mTextSizeChangedListener;
    private RadioGroup.OnCheckedChangeListener mPresetChangedListener;

    public SubtitleMenu(@Nonnull final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true puts the layout under this view, so the lookups below
        // search this view's own children.
        LayoutInflater.from(context).inflate(R.layout.subtitle_menu, this, true);

        mOnOffButton = ViewUtils.findViewById(this, R.id.on_off_switch_button, CompoundButton.class);
        mLanguageDropdownHeader = ViewUtils.findViewById(this, R.id.subtitle_menu_language_header, TextView.class);
        mTextSizeHeader = ViewUtils.findViewById(this, R.id.subtitle_menu_size_header, TextView.class);
        mTextSizeGroup = ViewUtils.findViewById(this, R.id.subtitle_size_picker_container, RadioGroup.class);
        mPresetHeader = ViewUtils.findViewById(this, R.id.subtitle_menu_preset_header, TextView.class);
        mPresetGroup = ViewUtils.findViewById(this, R.id.subtitle_preset_container, RadioGroup.class);
        mLanguageToTextSizeSeparator = this.findViewById(R.id.language_separator);
        mTextSizeToPresetSeparator = this.findViewById(R.id.size_separator);

        // This is called from the constructor, so an override of createLanguagesDropdownController
        // runs before any subclass field is assigned.
        mLanguagesViewProvider = createLanguagesDropdownController(context);

        final Resources res = context.getResources();
        // HashBiMap rejects duplicate values, so the five font scale resources must all differ or
        // construction throws.
        mFontScalePercentToResourceMap = HashBiMap.create(
                ImmutableMap.of(
                        R.id.subtitle_size_xsmall, res.getInteger(R.integer.subtitle_font_scale_percent_xsmall),
                        R.id.subtitle_size_small,  res.getInteger(R.integer.subtitle_font_scale_percent_small),
                        R.id.subtitle_size_regular, res.getInteger(R.integer.subtitle_font_scale_percent_regular),
                        R.id.subtitle_size_large, res.getInteger(R.integer.subtitle_font_scale_percent_large),
                        R.id.subtitle_size_xlarge, res.getInteger(R.integer.subtitle_font_scale_percent_xlarge)));

    }

    /**
     * Apply the user's preferences to the subtitle menu.
     * @param userPrefs a subtitle user preference.
     */
    public void applyUserPreferences(@Nonnull final SubtitlePreferences userPrefs) {
        Preconditions.checkNotNull(userPrefs, "preferences");

        // The listeners are detached first so the programmatic setChecked and check calls below
        // don't fire them and report the restored preferences back as user changes.
        mOnOffButton.setOnCheckedChangeListener(null);
        mTextSizeGroup.setOnCheckedChangeListener(null);
        mPresetGroup.setOnCheckedChangeListener(null);

        final boolean isEnabled = userPrefs.areSubtitlesEnabled();

        mOnOffButton.setChecked(isEnabled);
        mLanguagesViewProvider.setLanguageCode(userPrefs.getLanguageCode());

        // A stored scale that matches no size button is snapped to the nearest offered one and
        // written back into userPrefs, so the caller's object is changed.
        if (!mFontScalePercentToResourceMap.containsValue(userPrefs.getFontScaleInPercent())) {
            final int closestFontScalePercentage = getClosestFontScaleInMap(userPrefs.getFontScaleInPercent());
            userPrefs.setFontScaleInPercent(closestFontScalePercentage);
        }
        int textSizeId = mFontScalePercentToResourceMap.inverse().get(userPrefs.getFontScaleInPercent());

        mTextSizeGroup.check(textSizeId);
        // The preset number must be 0 to 3. Any other value finds no button, and unboxing the null
        // id throws.
        int presetId = PRESET_NUMBER_TO_RESOURCE_MAP.inverse().get(userPrefs.getPresetNumber());

        mPresetGroup.check(presetId);

        //The listeners are detached above, so the enabled state of the menu has to be updated manually here.
        if (!isEnabled) {
            onSubtitlesDisabled();
        } else {
            onSubtitlesEnabled();
        }
        // The listeners are reattached only after all state is set. A listener that was never set
        // stays null here.
        mOnOffButton.setOnCheckedChangeListener(mSubtitleEnabledListener);
        mTextSizeGroup.setOnCheckedChangeListener(mTextSizeChangedListener);
        mPresetGroup.setOnCheckedChangeListener(mPresetChangedListener);
    }

    /**
     * Set the availability of rendering controls in this menu.
     * @param available True when rendering controls are available, false otherwise.
     */
    public void setRenderingControlsAvailability(final boolean available) {
        ViewUtils.setViewVisibility(mTextSizeHeader, available);
        ViewUtils.setViewVisibility(mTextSizeGroup, available);
        ViewUtils.setViewVisibility(mPresetHeader, available);
        ViewUtils.setViewVisibility(mPresetGroup, available);

        if (mLanguageToTextSizeSeparator != null) {
            ViewUtils.setViewVisibility(mLanguageToTextSizeSeparator, available);
        }
        if (mTextSizeToPresetSeparator != null) {
            ViewUtils.setViewVisibility(mTextSizeToPresetSeparator, available);
        }
    }

    /**
     * Set the available subtitle presets rendered by this menu.
     * @param renderPresets the {@link SubtitleRenderPreset}s.
     */
    public void setAvailableRenderPresets(@Nonnull final SubtitleRenderPresets renderPresets) {
        // updatePresetIcons pairs preset i with the i-th button of the group, so the counts must
        // match exactly.
        Preconditions.checkState(mPresetGroup.getChildCount() == renderPresets.getList().size(), "Number of presets from server does not match subtitle menu layout");

        mRenderPresets = renderPresets;
        updatePresetIcons();
    }

    public void setAvailableLanguages(@Nonnull final ImmutableSet<SubtitleLanguage> supportedLanguages) {
        mLanguagesViewProvider.setAvailableLanguages(supportedLanguages, mOnOffButton.isChecked());
    }

    public void disableSubtitleLanguage(@Nonnull final String languageToDisable) {
        mLanguagesViewProvider.disableSubtitleLanguage(languageToDisable);
    }

    public void setLanguageRefMarkerPrefix(@Nonnull final String refMarker) {
        mLanguagesViewProvider.setLanguageRefMarkerPrefix(Preconditions.checkNotNull(refMarker));
    }

    /**
     * Add a listener thats called whenever the on/off button is clicked
     */
    public void setEnableDisableListener(@Nullable final CompoundButton.OnCheckedChangeListener listener) {
        mSubtitleEnabledListener = listener;
        mOnOffButton.setOnCheckedChangeListener(mSubtitleEnabledListener);
    }

    public void setOnOffSwitchRefMarker(@Nonnull final String refMarker) {
        RefMarkerUtils.setRefMarker(mOnOffButton, Preconditions.checkNotNull(refMarker));
    }

    public void setOnLanguagePickedListener(@Nullable DefaultSubtitleMenuController.OnLanguagePickedListener languagePickedListener) {
        mLanguagesViewProvider.setOnLanguagePickedListener(languagePickedListener);
    }

    /**
     * Add a listener that's called whenever the text size is changes
     */
    public void setOnTextSizeChangedListener(@Nullable final RadioGroup.OnCheckedChangeListener listener) {
        mTextSizeChangedListener = listener;
        mTextSizeGroup.setOnCheckedChangeListener(mTextSizeChangedListener);
    }

    /**
     * Tag each option with a ref marker.
     * Subs in the present size as a suffix.
     */
    public void setTextSizeRefMarkers(@Nonnull final String refMarker) {
        Preconditions.checkNotNull(refMarker);

        // Every child of the size group must be a RadioButton whose id is in the size map. A
        // button whose percent is 100 gets the prefix "sub_" turned into "sub_100".
        for (int i = 0; i < mTextSizeGroup.getChildCount(); ++i) {
            final RadioButton sizeOption = (RadioButton) mTextSizeGroup.getChildAt(i);
            RefMarkerUtils.setRefMarker(sizeOption, refMarker + String.valueOf(mFontScalePercentToResourceMap.get(sizeOption.getId())));
        }
    }

    /**
     * Add a listener that's called whenever the subtitle preset is changed
     */
    public void setOnPresetChangedListener(@Nullable final RadioGroup.OnCheckedChangeListener listener) {
        mPresetChangedListener = listener;
        mPresetGroup.setOnCheckedChangeListener(mPresetChangedListener);
    }

    /**
     * Tag each option with a ref marker - The numeric position of the preset.
     * Subs in the present preset number as a suffix.
     */
    public void setPresetRefMarkers(@Nonnull final String refMarker) {
        Preconditions.checkNotNull(refMarker);

        // The suffix is the preset number 0 to 3, so the default preset button gets the prefix
        // plus "0".
        for (int i = 0; i < mPresetGroup.getChildCount(); ++i) {
            final RadioButton presetOption = (RadioButton) mPresetGroup.getChildAt(i);
            RefMarkerUtils.setRefMarker(presetOption, refMarker + String.valueOf(PRESET_NUMBER_TO_RESOURCE_MAP.get(presetOption.getId())));
        }
    }

    /**
     * Returns whether the on/off is toggled to on.
     */
    @Override
    public boolean isEnabled() {
        // This overrides View.isEnabled, so anything asking whether this view is enabled gets the
        // on/off switch state instead of the view's enabled flag.
        return mOnOffButton.isChecked();
    }

    /**
     * Returns the selected text size in percentage
     */
    public int getSelectedTextSize() {
        // This requires a checked size button. With none, the id is -1, the map lookup yields null
        // and unboxing throws.
        final int selectedPresetId = mTextSizeGroup.getCheckedRadioButtonId();
        return (mFontScalePercentToResourceMap.get(selectedPresetId));
    }

    /**
     * Returns the selected preset number
     */
    public int getSelectedPresetNumber() {
        // This requires a checked preset button, for the same reason as the size lookup.
        final int selectedPresetId = mPresetGroup.getCheckedRadioButtonId();
        return (PRESET_NUMBER_TO_RESOURCE_MAP.get(selectedPresetId));
    }

    public boolean isShowing() {
        // This reflects only this view's own visibility, not that of its parents.
        return this.getVisibility() == View.VISIBLE;
    }

    /**
     * View callback for the ON state of the menu.
     */
    public void onSubtitlesEnabled() {
        final int enabledTextColor = getResources().getColor(R.color.avod_subtitle_enabled_text_color);
        for (int i = 0; i < mTextSizeGroup.getChildCount(); ++i) {
            mTextSizeGroup.getChildAt(i).setEnabled(true);
        }
        for (int i = 0; i < mPresetGroup.getChildCount(); ++i) {
            mPresetGroup.getChildAt(i).setEnabled(true);
        }
        mLanguageDropdownHeader.setTextColor(enabledTextColor);
        mTextSizeHeader.setTextColor(enabledTextColor);
        mPresetHeader.setTextColor(enabledTextColor);

        mLanguagesViewProvider.onSubtitlesEnabled();
    }

    /**
     * View callback for the OFF state of the menu.
     */
    public void onSubtitlesDisabled() {
        final int disabledTextColor = getResources().getColor(R.color.avod_subtitle_disabled_text_color);
        for (int i = 0; i < mTextSizeGroup.getChildCount(); ++i) {
            mTextSizeGroup.getChildAt(i).setEnabled(false);
        }
        for (int i = 0; i < mPresetGroup.getChildCount(); ++i) {
            final View child = mPresetGroup.getChildAt(i);
            child.setEnabled(false);
        }
        mLanguageDropdownHeader.setTextColor(disabledTextColor);
        mTextSizeHeader.setTextColor(disabledTextColor);
        mPresetHeader.setTextColor(disabledTextColor);

        mLanguagesViewProvider.onSubtitlesDisabled();
    }

    /**
     * Resets the menu to the start
     */
    public void reset() {
        // Going through the setters clears both the stored listener and the one on the view. A
        // later applyUserPreferences then reattaches nothing until new listeners are set.
        setEnableDisableListener(null);
        setOnLanguagePickedListener(null);
        setOnTextSizeChangedListener(null);
        setOnPresetChangedListener(null);

        mLanguagesViewProvider.reset();

        mOnOffButton.clearFocus();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Consume all touches so they don't reach the views behind the menu.
        return true;
    }

    @Override
    public void onVisibilityChanged(final View changedView, final int visibility) {
        // Only this view's own change counts; changes reported for ancestors are ignored. On every
        // show, icons are refreshed and focus, including accessibility focus, goes to the on/off
        // switch. Attached to a shown parent, the menu is told the parent's visibility (Android 7 on), so its own counts.
        if (changedView == this && visibility == View.VISIBLE && getVisibility() == View.VISIBLE) {
            updatePresetIcons();
            mOnOffButton.requestFocus();
            AccessibilityUtils.requestAccessibilityFocusIfPossible(mOnOffButton);
        }
    }

    /**
     * Creates languages dropdown controller. Override this in a subclass to create a different language view provider.
     */
    protected SubtitleLanguageViewController createLanguagesDropdownController(final Context ctx) {
        return new AvailableLanguageViewProvider(ctx, this);
    }

    /**
     * This puts each preset's icon under the shared selector as the background of the button at
     * the same index. It relies on mRenderPresets being set.
     */
    private void updatePresetIcons() {
        final ImmutableList<SubtitleRenderPreset> renderPresetList = mRenderPresets.getList();
        for (int presetIndex = 0; presetIndex < renderPresetList.size(); ++presetIndex) {
            final SubtitleRenderPreset renderPreset = renderPresetList.get(presetIndex);
            final Drawable iconToApply = renderPreset.getIcon();

            final RadioButton presetButton = (RadioButton) mPresetGroup.getChildAt(presetIndex);
            //Lazily update the icon of the selector
            final LayerDrawable existingBackground = CastUtils.castTo(presetButton.getBackground(), LayerDrawable.class);
            // The background is rebuilt only when the first layer is not this very icon instance,
            // compared by identity. Repeated shows with unchanged presets keep the existing
            // background.
            if (existingBackground == null || existingBackground.getNumberOfLayers() <= 0 || existingBackground.getDrawable(0) != iconToApply) {
                final Drawable selector = mPresetGroup.getContext().getResources().getDrawable(R.drawable.icon_selector);
                // The icon is layer 0 and the selector is drawn over it. The identity check above
                // depends on the icon staying at index 0.
                final LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{iconToApply, selector});
                presetButton.setBackgroundDrawable(layerDrawable);
            }
        }
    }

    /**
     * Gets a font scale percentage that best matches the given fontScale.
     */
    private int getClosestFontScaleInMap(final int fontScalePercent) {
        // The search starts from the regular size and switches only on a strictly smaller
        // distance, so a tie with regular keeps regular. Between other tied sizes, the map's
        // iteration order decides. For sizes 80 and 100 and a stored 95, the result is 100.
        int closestPercent = mFontScalePercentToResourceMap.get(R.id.subtitle_size_regular);
        int difference = Math.abs(closestPercent - fontScalePercent);
        for (final Integer percent: mFontScalePercentToResourceMap.values()) {
            final int newDifference = Math.abs(percent - fontScalePercent);
            if (newDifference < difference) {
                difference = newDifference;
                closestPercent = percent;
            }
        }
        DLog.logf("Defaulting subtitle scale percentage to the closest match %d", closestPercent);
        return closestPercent;
    }
}
