// Stand-in for the device UI widget library's AutoCompleteSearchView (amazon.widget), another
// product's SDK: a search box with suggestions, on an ordinary AutoCompleteTextView.
package amazon.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A search box. While the user types, it shows the suggestions its provider gives for the text;
 * submitting (the keyboard's search key or a suggestion) tells the query listeners.
 */
public class AutoCompleteSearchView extends LinearLayout {

    /**
     * Told when a query is submitted or cleared.
     */
    public interface QueryListener {
        /**
         * @param typedQueryText the text to search for
         * @param selectedKeyword the suggestion the user chose, or null when the typed text was submitted
         * @param position the position of the chosen suggestion, or -1
         */
        void onQuerySubmit(String typedQueryText, String selectedKeyword, int position);

        void onQueryClear();
    }

    /**
     * Gives the suggestions for a text. Called off the main thread.
     */
    public interface SuggestionProvider {
        List<String> getSuggestions(String query);
    }

    private final AutoCompleteTextView mQueryView;
    private final SuggestionAdapter mSuggestionAdapter;
    private final List<QueryListener> mQueryListeners = new CopyOnWriteArrayList<QueryListener>();
    private SuggestionProvider mSuggestionProvider;
    private boolean mIsSettingText;

    public AutoCompleteSearchView(final Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        mQueryView = new AutoCompleteTextView(context);
        mQueryView.setSingleLine(true);
        mQueryView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mQueryView.setThreshold(1);
        mSuggestionAdapter = new SuggestionAdapter(context);
        mQueryView.setAdapter(mSuggestionAdapter);
        addView(mQueryView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mQueryView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
                submit(view.getText().toString(), null, -1);
                return true;
            }
        });
        mQueryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final String keyword = mSuggestionAdapter.getItem(position);
                submit(keyword, keyword, position);
            }
        });
        mQueryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (mIsSettingText) {
                    return;
                }
                if (s.length() == 0) {
                    for (final QueryListener listener : mQueryListeners) {
                        listener.onQueryClear();
                    }
                } else {
                    requestSuggestions(s.toString());
                }
            }
        });
    }

    public void addQueryListener(final QueryListener listener) {
        if (listener != null) {
            mQueryListeners.add(listener);
        }
    }

    public void setSearchSuggestionProvider(final SuggestionProvider provider) {
        mSuggestionProvider = provider;
    }

    /**
     * Puts the text in the box without asking for suggestions.
     */
    public void setQueryText(final String text) {
        mIsSettingText = true;
        try {
            mQueryView.setText(text);
        } finally {
            mIsSettingText = false;
        }
    }

    public String getQueryText() {
        return mQueryView.getText().toString();
    }

    /**
     * @return the text box.
     */
    public AutoCompleteTextView getQueryView() {
        return mQueryView;
    }

    /**
     * Submits the text as a query, as the keyboard's search key does.
     */
    public void submit(final String typedQueryText, final String selectedKeyword, final int position) {
        if (TextUtils.isEmpty(typedQueryText)) {
            return;
        }
        for (final QueryListener listener : mQueryListeners) {
            listener.onQuerySubmit(typedQueryText, selectedKeyword, position);
        }
    }

    private void requestSuggestions(final String query) {
        final SuggestionProvider provider = mSuggestionProvider;
        if (provider == null) {
            return;
        }
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(final Void... params) {
                return provider.getSuggestions(query);
            }

            @Override
            protected void onPostExecute(final List<String> suggestions) {
                if (!query.equals(mQueryView.getText().toString())) {
                    return;
                }
                mSuggestionAdapter.clear();
                if (suggestions != null) {
                    for (final String suggestion : suggestions) {
                        mSuggestionAdapter.add(suggestion);
                    }
                }
                mSuggestionAdapter.notifyDataSetChanged();
                if (!mSuggestionAdapter.isEmpty() && mQueryView.hasFocus()) {
                    mQueryView.showDropDown();
                }
            }
        }.execute();
    }

    /**
     * The suggestions the provider gave for the text typed: they are shown as they are, not filtered again by the
     * text box (which filters before they arrive).
     */
    private static final class SuggestionAdapter extends ArrayAdapter<String> {
        private final Filter mFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                return new FilterResults();
            }

            @Override
            protected void publishResults(final CharSequence constraint, final FilterResults results) {
                notifyDataSetChanged();
            }
        };

        SuggestionAdapter(final Context context) {
            super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }
    }
}
