package com.amazon.avod.playbackclient.audiotrack.views;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;

import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.util.CastUtils;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/** Listener that extends the functionality of the listener this one delegates to. */
class RadioButtonListOnItemClickListenerProxy implements AdapterView.OnItemClickListener {
    /**
     * Clears every radio button before checking the clicked one, so only one stays checked.
     */
    private final AdapterView.OnItemClickListener mDelegate;
    private final int mRadioButtonId;

    RadioButtonListOnItemClickListenerProxy(final @Nonnull AdapterView.OnItemClickListener clickListener, final int radioButtonId) {
        mDelegate = Preconditions.checkNotNull(clickListener, "Cannot have a null delegate listener");
        mRadioButtonId = radioButtonId;
    }

    @Override
    @SuppressClickstreamReason("Already reported by delegate")
    public void onItemClick(final AdapterView<?> parent, final View radioButtonItem, final int position, final long id) {
        // Manually unselect all elements so a selection will be possible if view recycling is being used.
        for (int childIndex = 0; childIndex < parent.getChildCount(); childIndex++) {
            final View childView = parent.getChildAt(childIndex);
            if (childView != null) {
                final RadioButton childBtn = CastUtils.castTo(childView.findViewById(mRadioButtonId), RadioButton.class);
                if (childBtn != null) {
                    childBtn.setChecked(false);
                }
            }
        }

        // Check the clicked item's radio button and delegate the click only if it has one.
        final RadioButton radioButton = CastUtils.castTo(radioButtonItem.findViewById(mRadioButtonId), RadioButton.class);
        // If the clicked item has no radio button, the click is not forwarded, and every visible
        // button stays unchecked.
        if (radioButton != null) {
            radioButton.setChecked(true);
            // Forwarded only after the radio button is checked.
            mDelegate.onItemClick(parent, radioButtonItem, position, id);
        }
    }
}
