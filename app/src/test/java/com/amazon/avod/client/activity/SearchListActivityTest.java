package com.amazon.avod.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import amazon.widget.AutoCompleteSearchView;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.amazon.avod.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** A search typed in the header suggests titles, lists the catalogue's matches, and says so when nothing matches. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class SearchListActivityTest {
    @Test
    public void aHeaderSearchListsTheMatchingTitlesOrTheEmptyResult() throws Exception {
        final Application app = StartApp.startApp();
        StartApp.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        AutoCompleteTextView box = searchBox(StartApp.sActivity.getWindow().getDecorView());
        box.setText("ti");
        StartApp.settle();
        assertEquals("Tidewater Station", box.getAdapter().getItem(0));
        box.setText("tide");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final Intent search = StartApp.nextStartedActivity();
        assertEquals("tide", search.getStringExtra(SearchManager.EXTRA_DATA_KEY));
        String screen = StartApp.start(search);
        assertTrue(screen, screen.contains("\"2 titles for \"tide\"\"") && screen.contains("#ItemTitleTextView \"Tidewater Station\nSeason 1\"")
                && screen.contains("#ItemTitleTextView \"Tidewater Station\nSeason 2\""));

        box = searchBox(StartApp.sActivity.getWindow().getDecorView());
        box.setText("zzqx");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        screen = StartApp.start(StartApp.nextStartedActivity());
        assertTrue(screen, screen.contains("\"0 titles for \"zzqx\"\"") && !screen.contains("SearchResultView"));
    }

    private static AutoCompleteTextView searchBox(final View view) {
        if (view instanceof AutoCompleteSearchView) {
            return ((AutoCompleteSearchView) view).getQueryView();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final AutoCompleteTextView found = searchBox(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
