package com.amazon.avod.settings.preference;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.SearchRecentSuggestions;
import android.util.AttributeSet;

import com.amazon.avod.R;

/**
 * The preference to clear the search history.
 */
public class ClearSearchHistoryPreference extends BasePreference {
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
    public ClearSearchHistoryPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Creates a new instance.
     * 
     * @param context
     *            the Context in which this preference exists.
     * @param attrs
     *            the AttributeSet containing attributes declared from XML for this preference.
     */
    public ClearSearchHistoryPreference(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates a new instance.
     * 
     * @param context
     *            the Context in which this preference exists.
     */
    public ClearSearchHistoryPreference(final Context context) {
        this(context, null);
    }

    @Override
    public void onCreate(final PreferenceActivity preferenceActivity) {
        // The click listener is attached in onCreate rather than in the constructor, so it exists
        // only once the owning activity has set up its preferences.
        setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // A new task is built on every click. An AsyncTask can only be executed once.
                ClearSearchHistoryPreference.this.createClearingSearchHistoryProgressDialog().execute();
                return true;
            }
        });
    }

    /**
     * Uses the preference's context for both the dialog and the provider. The dialog needs a
     * context that can show windows, such as the hosting activity.
     */
    public AsyncTask<Object, Void, Void> createClearingSearchHistoryProgressDialog() {
        final Context context = getContext();
        return new AsyncTask<Object, Void, Void>() {
            private ProgressDialog mDialog;

            @Override
            protected void onPreExecute() {
                final String message = context.getString(R.string.clearing_search_history);
                // The dialog is indeterminate and cancelable. Cancelling it only hides it; the
                // history clear keeps running.
                mDialog = ProgressDialog.show(context, "", message, true, true);
            }

            @Override
            protected Void doInBackground(final Object... params) {
                // Authority and mode of the app's search suggestion provider
                final SearchRecentSuggestions suggestions =
                        new SearchRecentSuggestions(context, "com.amazon.avod.searchhistory", 1);
                // The clear goes through a content provider delete, which is why it runs in
                // doInBackground rather than on the main thread.
                suggestions.clearHistory();
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                // This runs on the main thread once the clear finishes, even if the user already
                // cancelled the dialog.
                mDialog.dismiss();
            }
        };
    }
}
