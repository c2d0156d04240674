package com.amazon.avod.settings.preference;

import android.content.Context;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;

import com.amazon.avod.R;
import com.amazon.avod.config.AudioTrackConfig;
import com.amazon.avod.util.LanguageUtils;

/**
 * Preference that displays information about the Audio Track Downloads purchases.
 */
public class AudioDownloadsPreference extends BasePreference {
    private final AudioTrackConfig mAudioTrackConfig;

    /**
     * Creates a new instance.
     * 
     * @param context
     *            the Context in which this preference exists.
     * @param attrs
     *            the AttributeSet containing attributes declared from XML for this preference.
     * @param defStyle
     *            the Xml style to use.
     */
    public AudioDownloadsPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // The config is read once at construction and used later to decide whether this row is
        // shown.
        mAudioTrackConfig = AudioTrackConfig.getInstance();
    }

    /**
     * Creates a new instance.
     * 
     * @param context
     *            the Context in which this preference exists.
     * @param attrs
     *            the AttributeSet containing attributes declared from XML for this preference.
     */
    public AudioDownloadsPreference(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates a new instance.
     * 
     * @param context
     *            the Context in which this preference exists.
     */
    public AudioDownloadsPreference(final Context context) {
        this(context, null);
    }

    @Override
    public void onCreate(final PreferenceActivity preferenceActivity) {
        // The row is removed when multi-track audio is off. SurroundSoundPreference uses the
        // opposite test, so the two rows are never both shown.
        final boolean audioTrackDownloadsEnabled = mAudioTrackConfig.isMultiTrackAudioEnabled();
        if (!audioTrackDownloadsEnabled) {
            removeSelf(preferenceActivity);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        final String audioLanguage = getUserConfig().getAudioLanguageToDownload();
        // An empty language leaves the summary unchanged. This assumes the config returns a
        // non-null string.
        if (!audioLanguage.isEmpty()) {
            final StringBuilder audioDescription = new StringBuilder();

            final boolean surroundSoundOn = getUserConfig().isSurroundSoundEnabled();
            if (surroundSoundOn) {
                // The summary reads "<surround label>: <language display name>", where the first
                // part is the 5.1 or the stereo string depending on the surround setting.
                audioDescription.append(getContext().getResources().getString(R.string.preference_surround_sound_5_1));
            } else {
                audioDescription.append(getContext().getResources().getString(R.string.preference_surround_sound_stereo));
            }
            audioDescription.append(": ");
            audioDescription.append(LanguageUtils.getDisplayNameFromLanguageCode(audioLanguage));
            setSummary(audioDescription.toString());
        }
    }
}
