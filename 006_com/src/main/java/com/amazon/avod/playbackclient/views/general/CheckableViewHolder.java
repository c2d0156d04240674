/*
 * Requires the held view to be Checkable and keeps a checked flag alongside the base holder state,
 * pushing it to each newly set view.
 */
package com.amazon.avod.playbackclient.views.general;

import android.view.View;
import android.widget.Checkable;

import com.google.common.base.Preconditions;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public class CheckableViewHolder extends SettableViewHolder {

    private Checkable mViewAsCheckable = null; 
    private boolean mIsChecked = false;
    
    @Override
    public void setView(View view) {
        // Null is accepted so the holder can drop its view; setChecked then only records the flag.
        Preconditions.checkArgument(view == null || view instanceof Checkable,
                "Subtitle view must be Checkable, instead was %s.", view);
        this.mViewAsCheckable = (Checkable) view;
        super.setView(view);
    }

    @Override
    protected void applyHolderState(final View view) {
        // The base setView calls this hook after mViewAsCheckable has been updated, so the stored
        // flag reaches the new view.
        setChecked(mIsChecked);
        super.applyHolderState(view);
    }
    
    public void setChecked(boolean checked) {
        this.mIsChecked = checked;
        if (this.mViewAsCheckable != null) {
            this.mViewAsCheckable.setChecked(checked);
        }
    }
}
