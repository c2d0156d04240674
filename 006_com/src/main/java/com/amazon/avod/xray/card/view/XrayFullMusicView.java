package com.amazon.avod.xray.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amazon.avod.R;
import com.amazon.avod.util.ViewUtils;

import javax.annotation.Nonnull;

/**
 * XrayFullMusic will use this class to manage its UI.  It provides access to the {@link ListView}
 * used to display a list of music tracks.
 */
public class XrayFullMusicView extends LinearLayout {
    @Nonnull
    private final ListView mListView;

    public XrayFullMusicView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated into this view, so item_list must be present in it for the lookup
        // below.
        inflater.inflate(R.layout.xray_full_music_view_layout, this, true);
        mListView = ViewUtils.findViewById(this, R.id.item_list, ListView.class);
    }

    /**
     * @return the {@link ListView} used to display a list of music tracks
     */
    public @Nonnull ListView getListView() {
        return mListView;
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // INVISIBLE and GONE leave focus where it is.
        if (visibility == VISIBLE) {
            // Give focus to the list whenever the window becomes visible.
            mListView.requestFocus();
        }
    }
}
