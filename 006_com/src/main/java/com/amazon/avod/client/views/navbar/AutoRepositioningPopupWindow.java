package com.amazon.avod.client.views.navbar;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A PopupWindow that automatically repositions and resizes itself whenever its content is laid out.
 */
public class AutoRepositioningPopupWindow extends PopupWindow {
  /** The size of the contents may change. We respond to a layout of the content view by
   * dispatching a refresh to the popup window to check if its position/size are correct and
   * update them if they aren't */
  private final LinearLayout mContentView;

  /** Used to look up the width of the popup content if it changes */
  private int mWidthResId;

  /** Used to look up the height of the popup content if it changes */
  private int mHeightResId;

  /** The x-offset of the popup relative the anchor view */
  private int mXOff;
  /** The y-offset of the popup relative the anchor view */
  private int mYOff;

  /** The anchor view that the popup is anchored to */
  private View mAnchor;

  /**
   * Creates a new AutoRepositioningPopupWindow that can be viewed in a given context,
   * has well defined (but possibly changing) sizes that can be found in the given resources.
   *
   * @param context
   *            The context in which the window's content will be viewed
   * @param widthResId
   *            The resource id that the window's content's width can be found in
   * @param heightResId
   *            The resource id that the window's content's height can be found in
   */
  public AutoRepositioningPopupWindow(final Context context, final int widthResId, final int heightResId) {
    // The resource ids are kept rather than resolved here, so getDesiredSize() reads the current
    // dimension values on every refresh.
    mWidthResId = widthResId;
    mHeightResId = heightResId;

    // Every layout pass of the content calls refresh(), so the popup follows changes in content
    // size. refresh() stops once position and size match, which ends the layout, update and layout
    // cycle.
    mContentView = new LinearLayout(context) {
      @Override
      public void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        refresh();
      }
    };
    // mContentView is already assigned and equals the argument, so the override passes the wrapper
    // itself straight to the superclass.
    setContentView(mContentView);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setContentView(final View contentView) {
    // Add the content view of any externally set content to our linear layout
    if ((mContentView != null) && (contentView != mContentView)) {
      // External content is placed inside the wrapper, replacing any earlier child. The wrapper
      // and its layout hook stay as the popup's real content.
      mContentView.removeAllViews();
      mContentView.addView(contentView);
      super.setContentView(mContentView);
    } else {
      super.setContentView(contentView);
    }
  }

  /**
   * Reports the popup's outer top-left corner: the content's screen position minus the
   * background's left and top padding. For example, content at (110, 220) with padding left 10 and
   * top 20 gives (100, 200). A background must be set. Arrays shorter than 2 are left untouched.
   */
  public void getLocationOnScreen(final int[] location) {
    // The top and left padding of the background offsets the content view, so offset it back
    if ((mContentView != null) && (location.length >= 2)) {
      mContentView.getLocationOnScreen(location);
      final Rect backgroundDrawablePadding = new Rect();
      getBackground().getPadding(backgroundDrawablePadding);
      location[0] -= backgroundDrawablePadding.left;
      location[1] -= backgroundDrawablePadding.top;
    }
  }

  /**
   * Gets the current width and height of the popup window, which is the size of the content view
   * plus the background padding.
   *
   * @param size
   *            The current width/height (in that order) will be set on this array
   */
  public void getCurrentSize(final int[] size) {
    // For example, content of 300x200 with 8 px of padding on every side gives 316x216.
    if ((mContentView != null) && (size.length >= 2)) {
      final Rect backgroundDrawablePadding = new Rect();
      getBackground().getPadding(backgroundDrawablePadding);
      size[0] = mContentView.getWidth() + backgroundDrawablePadding.left + backgroundDrawablePadding.right;
      size[1] = mContentView.getHeight() + backgroundDrawablePadding.top + backgroundDrawablePadding.bottom;
    }
  }

  @Override
  public void showAsDropDown(final View anchor) {
    // Delegates so that the zero offsets are also recorded for refresh().
    showAsDropDown(anchor, 0, 0);
  }

  @Override
  public void showAsDropDown(final View anchor, final int xoff, final int yoff) {
    // refresh() uses the anchor and offsets saved below to recompute the popup's position.
    super.showAsDropDown(anchor, xoff, yoff);

    // Stash these away to be able to refresh with the correct values
    mXOff = xoff;
    mYOff = yoff;
    mAnchor = anchor;
  }

  /**
   * Determine if the current size or position of the popup differ from the desired ones.
   *
   * @return True if the popup is showing and its position or size doesn't match exactly, false if not
   */
  private boolean shouldRefresh() {
    // Update the popup window if the location of the popup does not match the location prescribed
    // for the anchor view.
    if (isShowing()) {
      // Positions are compared exactly, so a one-pixel difference is enough to cause a refresh.
      final int[] currentLoc = new int[2];
      getLocationOnScreen(currentLoc);
      final int[] desiredLoc = new int[2];
      getDesiredPosition(desiredLoc);
      final int diffX = Math.abs(currentLoc[0] - desiredLoc[0]);
      final int diffY = Math.abs(currentLoc[1] - desiredLoc[1]);
      if ((diffX > 0) || (diffY > 0)) {
        return true;
      }

      // Update the window if the desired size does not match the current size.
      final int[] desiredSize = new int[2];
      getDesiredSize(desiredSize);
      final int[] currentSize = new int[2];
      getCurrentSize(currentSize);
      final int sizeDiffX = Math.abs(currentSize[0] - desiredSize[0]);
      final int sizeDiffY = Math.abs(currentSize[1] - desiredSize[1]);
      if ((sizeDiffX > 0) || (sizeDiffY > 0)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Changes the size/position of the popup so that it matches the desired size and position
   * after the layout of the content view has changed.
   */
  private void refresh() {
    // Returns early when the popup is hidden or already matches.
    if (!shouldRefresh()) {
      return;
    }

    final int[] desiredDimensions = new int[2];
    getDesiredSize(desiredDimensions);

    final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(desiredDimensions[0], View.MeasureSpec.EXACTLY);
    final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(desiredDimensions[1], View.MeasureSpec.EXACTLY);

    final int[] desiredPosition = new int[2];
    getDesiredPosition(desiredPosition);
    update(desiredPosition[0], desiredPosition[1], View.MeasureSpec.getSize(widthMeasureSpec),
        View.MeasureSpec.getSize(heightMeasureSpec));
  }

  /**
   * Determines the position for the popup based on the anchor view and the stored offsets.
   *
   * @param desiredPosition
   *            A two element array in which to place the (x,y) location of the popup.
   */
  private void getDesiredPosition(final int[] desiredPosition) {
    if (desiredPosition.length >= 2) {
      // mAnchor must have been set by showAsDropDown(). For example, an anchor at (50, 400) that
      // is 60 px tall, with the popup below it and offsets (10, 5), gives (60, 465).
      mAnchor.getLocationOnScreen(desiredPosition);
      if (isAboveAnchor()) {
        desiredPosition[1] -= mContentView.getMeasuredHeight();
      } else {
        desiredPosition[1] += mAnchor.getMeasuredHeight();
      }
      desiredPosition[0] += mXOff;
      desiredPosition[1] += mYOff;
    }
  }

  /**
   * Determines the size for the popup from the dimensions given in the resources.
   *
   * @param desiredSize
   *            A two element array in which to place the (width,height) size of the popup in that
   *            order. These dimensions do NOT include the background padding so that the
   *            dimensions can be passed into update without modification.
   */
  private void getDesiredSize(final int[] desiredSize) {
    // getDimension() returns pixels as a float, and the cast truncates it: 240.7 becomes 240.
    if ((desiredSize.length >= 2) && (mContentView != null)) {
      // Don't set the actual dimensions because that could cause a change in background padding
      // which would then cause this method to return a non-convergent answer
      final int contentWidth =
          (int) mContentView.getResources().getDimension(mWidthResId);
      final int contentHeight =
          (int) mContentView.getResources().getDimension(mHeightResId);
      desiredSize[0] = contentWidth;
      desiredSize[1] = contentHeight;
    }
  }
}
