package com.amazon.avod.playbackclient.views.subtitle;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.subtitle.SubtitleLanguage;
import com.google.common.collect.ImmutableSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The subtitle language list and dropdown offer every language of the next title, whatever the last title could not
 * show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AvailableLanguageViewProviderTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final FrameLayout mRoot = new FrameLayout(mContext);

    @Test
    public void aLanguageDisabledBeforeAResetLeavesTheNextListSelectable() {
        addView(new ListView(mContext), R.id.subtitle_language_list);
        addView(new TextView(mContext), R.id.subtitle_menu_language_current);
        final AvailableLanguageViewProvider.LanguageListAdapter adapter =
                new AvailableLanguageViewProvider.LanguageListAdapter(mContext);

        assertResetLeavesEveryLanguageSelectable(new AvailableLanguageViewProvider(adapter, mRoot,
                new AvailableLanguageViewProvider.SubtitleLanguageDisplaySelector()), adapter);
    }

    @Test
    public void aLanguageDisabledBeforeAResetLeavesTheNextDropdownSelectable() {
        addView(new Spinner(mContext), R.id.subtitle_language_dropdown);
        addView(new TextView(mContext), R.id.subtitle_language_singular);
        addView(new TextView(mContext), R.id.subtitle_menu_language_count);
        final EdAvailableLanguageViewProvider.LanguageDropdownAdapter adapter =
                new EdAvailableLanguageViewProvider.LanguageDropdownAdapter(mContext);

        assertResetLeavesEveryLanguageSelectable(new EdAvailableLanguageViewProvider(mContext, mRoot, adapter,
                new AvailableLanguageViewProvider.SubtitleLanguageDisplaySelector()), adapter);
    }

    private void addView(final View view, final int id) {
        view.setId(id);
        mRoot.addView(view);
    }

    private static void assertResetLeavesEveryLanguageSelectable(final SubtitleLanguageViewController provider,
            final ArrayAdapter<SubtitleLanguage> adapter) {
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
