package com.amazon.avod.playbackclient.views.general;

import android.view.View;

/**
 * A {@link ViewHolder} for a view the layout does not have: every call does nothing and it is
 * never shown.
 */
public class NullViewHolder implements ViewHolder {
    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void setEnabled(final boolean isEnabled) {
    }

    @Override
    public void setSelected(final boolean selected) {
    }

    @Override
    public void setOnClickListener(final View.OnClickListener clickListener) {
    }
}
