package com.amazon.avod.client.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.avod.R;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * PaginationView draws a series of circles to depict a list of items, of which one item can be viewed at a give time. This allows the user to get an idea of how
 * many navigation positions can exist, and which position is currently selected.
 */
public class PaginationView extends View {

    /** List of Rect that describes the positions of all of the oval items */
    private final List<RectF> mOvalRects = Lists.newArrayList();

    /** The number of items to be depicted by the paginator */
    private int mNumberItems;

    /** The index of the item that is currently selected */
    private int mSelectedItem;

    /** The canvas Paint to use to draw each normal (unselected) item */
    private final Paint mNormalItemPaint;

    /** The canvas Paint to use to draw each selected item */
    private final Paint mSelectedItemPaint;

    /** A multiple of the item Radius to be used for item spacing */
    private final float mSpacingToRadiusRatio;

    public PaginationView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        //Get custom attributes
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PaginationView);
        // The spacing between items is this ratio times the item size. At 1.0, gaps equal the item
        // size.
        mSpacingToRadiusRatio = attributes.getFloat(R.styleable.PaginationView_paginationViewItemSpacingRadiusRatio, 1.0f);
        final int normalColor = attributes.getColor(R.styleable.PaginationView_paginationViewNormalItemColor, Color.BLACK);
        final int selectedColor = attributes.getColor(R.styleable.PaginationView_paginationViewSelectedItemColor, Color.WHITE);
        attributes.recycle();

        //Create canvas Paints for normal and selected items
        mNormalItemPaint = createItemPaint(normalColor);
        mSelectedItemPaint = createItemPaint(selectedColor);
    }

    public PaginationView(final Context context) {
        this(context, null);
    }

    public PaginationView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the paint to draw an item
     * @param color the color of the item
     * @return the paint that will draw the item
     */
    private static Paint createItemPaint(final int color) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    /**
     * Have the Paginator describe a new number of items. The view will request a new layout if the new number of items is different from the old number of items.
     * @param numberItems the new number of items that will be described by the Paginator
     */
    public void setNumberItems(final int numberItems) {
        if (mNumberItems != numberItems) {
            mNumberItems = numberItems;
            requestLayout();
        }
    }

    /**
     * Set the index of the item that is currently selected. The view will invalidate itself if the index is different from the old index of the
     * currently-selected item.
     * @param selectedItem the index of the new item that is currently selected
     */
    public void setSelectedItem(final int selectedItem) {
        if (mSelectedItem != selectedItem) {
            mSelectedItem = selectedItem;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // With no items, the view takes up no space. onDraw also draws nothing in that case.
        if (mNumberItems <= 0) {
            setMeasuredDimension(0, 0);
        } else {
            // Each item's oval is radiusPx wide and tall, and its size is taken from the height
            // spec. Example: 3 items with radius 10 and ratio 1.0 give spacing 10 and width 3*10 +
            // 2*10 = 50.
            final int radiusPx = MeasureSpec.getSize(heightMeasureSpec);
            final int spacingPx = (int) (mSpacingToRadiusRatio * radiusPx);
            final int height = radiusPx;
            final int width = mNumberItems * radiusPx + (mNumberItems - 1) * spacingPx;
            setMeasuredDimension(width, height);
            calculateOvalRects(radiusPx, spacingPx);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Uses the rects from the last measure. setNumberItems requests a layout so the rects
        // exist for the new count before drawing. If the selected index is out of range, no item
        // is highlighted.
        for (int i = 0; i < mNumberItems; i++) {
            final boolean isSelectedItem = mSelectedItem == i;
            final RectF ovalRect = mOvalRects.get(i);
            final Paint bgPaint = isSelectedItem ? mSelectedItemPaint : mNormalItemPaint;
            canvas.drawOval(ovalRect, bgPaint);
        }
    }

    /**
     * Calculate the rect of each oval item.
     * @param radiusPx the radius of each item, in pixels
     * @param spacingPx the distance between each item, in pixels
     */
    private void calculateOvalRects(final int radiusPx, final int spacingPx) {
        for (int i = 0; i < mNumberItems; i++) {
            RectF ovalRect;
            // RectF objects are reused across measures to avoid allocating during layout. The list
            // never shrinks, so entries past mNumberItems are left unused.
            if (mOvalRects.size() > i) {
                ovalRect = mOvalRects.get(i);
            } else {
                ovalRect = new RectF();
                mOvalRects.add(ovalRect);
            }
            // Each item starts one item plus one gap after the previous one. Example: radius 10
            // and spacing 10 put item 2 at left = 40.
            final float left = (radiusPx + spacingPx) * i;
            ovalRect.set(left, 0, left + radiusPx, radiusPx);
        }
    }
}
