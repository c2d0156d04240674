package com.amazon.avod.playbackclient.views.subtitle;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.playbackclient.subtitle.SubtitleLanguage;
import com.google.common.collect.ImmutableSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The subtitle language dropdown offers every language of the next title, whatever the last title could not show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EdAvailableLanguageViewProviderTest {
    @Test
    public void aLanguageDisabledBeforeAResetLeavesTheNextListSelectable() {
        final Context context = RuntimeEnvironment.getApplication();
        final FrameLayout root = new FrameLayout(context);
        final Spinner dropdown = new Spinner(context);
        dropdown.setId(R.id.subtitle_language_dropdown);
        root.addView(dropdown);
        final TextView singular = new TextView(context);
        singular.setId(R.id.subtitle_language_singular);
        root.addView(singular);
        final TextView count = new TextView(context);
        count.setId(R.id.subtitle_menu_language_count);
        root.addView(count);
        final EdAvailableLanguageViewProvider.LanguageDropdownAdapter adapter =
                new EdAvailableLanguageViewProvider.LanguageDropdownAdapter(context);
        final EdAvailableLanguageViewProvider provider = new EdAvailableLanguageViewProvider(context, root, adapter,
                new AvailableLanguageViewProvider.SubtitleLanguageDisplaySelector());

        provider.setAvailableLanguages(ImmutableSet.of(new SubtitleLanguage("en-US", "English", "Hello"),
                new SubtitleLanguage("fr-FR", "Français", "Bonjour")), true);
        provider.disableSubtitleLanguage("fr-FR");
        provider.reset();
        provider.setAvailableLanguages(ImmutableSet.of(new SubtitleLanguage("de-DE", "Deutsch", "Hallo"),
                new SubtitleLanguage("es-ES", "Español", "Hola")), true);

        assertTrue(adapter.isEnabled(1));
        assertTrue(adapter.areAllItemsEnabled());
    }
}
