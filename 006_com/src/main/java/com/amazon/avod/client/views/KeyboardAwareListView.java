package com.amazon.avod.client.views;

import amazon.widget.EnhancedListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.amazon.avod.util.BoundsHelper;

/**
 * An {@link EnhancedListView} which handles scrolling
 * through item selectors on key events.
 */
public class KeyboardAwareListView extends EnhancedListView {
    public KeyboardAwareListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.setItemsCanFocus(true);
    }

    /**
     * Checks if this ListView handles the given keyCode.
     * Inheritors should override this method if they want to handle other keys.
     * @param keyCode the given keyCode
     * @return if the given keyCode is handled
     */
    public boolean isKeyHandled(final int keyCode) {
        // Only these keys get custom handling in onKeyDown. Other keys go to the superclass.
        return keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        boolean keyHandled = true;

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // At position 0, UP clears focus instead of scrolling, so focus can move to a view
            // above the list. The key still reports handled.
            if (getSelectedItemPosition() == 0) {
                // At the top of the list, clear focus instead of scrolling
                this.clearFocus();
            } else {
                scroll(BoundsHelper.ListScrollDirection.UP);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            scroll(BoundsHelper.ListScrollDirection.DOWN);
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            final View selectedView = this.getSelectedView();
            // ENTER clicks the selected row. With no selection it falls back to the list's own
            // handling.
            if (selectedView != null) {
                selectedView.performClick();
            } else {
                keyHandled = super.onKeyDown(keyCode, keyEvent);
            }
        } else {
            keyHandled = super.onKeyDown(keyCode, keyEvent);
        }

        return keyHandled;
    }

    /**
     * Moves the selection up or down within the list.
     * @param direction the direction to scroll
     */
    private void scroll(final BoundsHelper.ListScrollDirection direction) {
        final int itemCount = this.getAdapter().getCount();
        // An empty adapter leaves the selection unchanged.
        if (itemCount != 0) {
            final int currentPosition = this.getSelectedItemPosition();
            this.setSelection(direction.scroll(currentPosition, itemCount));
        }
    }
}
