package com.amazon.avod.playbackclient.views.subtitle;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.subtitle.SubtitleLanguage;
import com.google.common.collect.ImmutableSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The subtitle language list offers every language of the next title, whatever the last title could not show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AvailableLanguageViewProviderTest {
    @Test
    public void aLanguageDisabledBeforeAResetLeavesTheNextListSelectable() {
        final Context context = RuntimeEnvironment.getApplication();
        final FrameLayout root = new FrameLayout(context);
        final ListView list = new ListView(context);
        list.setId(R.id.subtitle_language_list);
        root.addView(list);
        final TextView current = new TextView(context);
        current.setId(R.id.subtitle_menu_language_current);
        root.addView(current);
        final AvailableLanguageViewProvider.LanguageListAdapter adapter =
                new AvailableLanguageViewProvider.LanguageListAdapter(context);
        final AvailableLanguageViewProvider provider = new AvailableLanguageViewProvider(adapter, root,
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
