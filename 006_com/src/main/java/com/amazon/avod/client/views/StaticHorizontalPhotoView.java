/*
 * Builds a grid of clickable, focusable cast-photo views, with column and row limits taken from
 * integer resources chosen by the screen orientation at construction. Callers set the photo width
 * and gap through setSizing before createImageViews, because every photo's layout params read
 * those fields. With a single row the photos go straight into this view, which switches to
 * horizontal; with more rows, a new row layout is appended each time a row fills. createImageViews
 * only adds views, so clearViews has to come first when rebuilding.
 */
package com.amazon.avod.client.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.RefMarkerFormatter;
import com.amazon.avod.clickstream.util.RefMarkerUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class StaticHorizontalPhotoView extends LinearLayout {
    
    private final Context mContext;
    private final int mMaxPhotosColumns;
    private final int mMaxPhotosRows;
    /**
     * Product of the two limits; it caps how many photos createImageViews will create.
     */
    private final int mMaxPhotos;
    private int mPaddingSize;
    /**
     * Both sizing fields stay zero until setSizing is called.
     */
    private int mPhotoWidth;

    public StaticHorizontalPhotoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        
        this.mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        // With FOCUS_AFTER_DESCENDANTS, this layout takes focus only if none of its photo children
        // accepts it.
        this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaticHorizontalPhotoView);

        // The orientation is read only here, so the limits on an instance do not change if the
        // configuration changes later.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.mMaxPhotosColumns = 
                    context.getResources().getInteger(R.integer.cast_view_max_photos_columns_landscape);
            this.mMaxPhotosRows = 
                    context.getResources().getInteger(R.integer.cast_view_max_photos_rows_landscape);
        } else {
            this.mMaxPhotosColumns = 
                    context.getResources().getInteger(R.integer.cast_view_max_photos_columns_portrait);
            this.mMaxPhotosRows = 
                    context.getResources().getInteger(R.integer.cast_view_max_photos_rows_portrait);
        }
        
        a.recycle();
        
        this.mMaxPhotos = this.mMaxPhotosColumns * this.mMaxPhotosRows;
    }

    public int getMaxPhotosColumns() {
        return mMaxPhotosColumns;
    }
    
    public void clearViews() {
        this.removeAllViews();
    }

    public void setSizing(final int paddingSize, final int photoWidth) {
        this.mPaddingSize = paddingSize;
        this.mPhotoWidth = photoWidth;
    }
    
    public List<CastMemberPhotoView> createImageViews(final int photosToGet, @Nullable final RefMarkerFormatter refMarkerFormatter) {
        // With a single row the photos go directly into this view; otherwise a row layout is created per column set
        ViewGroup currentLayout = null;
        if (this.mMaxPhotosRows == 1) {
            currentLayout = this;
            this.setOrientation(LinearLayout.HORIZONTAL);
        }
        
        // For example, 3 columns by 2 rows caps the count at 6, so a request for 10 yields 6 views
        // and a request for 0 yields an empty list.
        final int allowedPhotos = Math.min(photosToGet, this.mMaxPhotos);

        final List<CastMemberPhotoView> allViews = new ArrayList<CastMemberPhotoView>(allowedPhotos);
        
        for (int i = 0; i < allowedPhotos; ++i) {
            if (this.mMaxPhotosRows > 1) {
                // A row starts at each multiple of the column count; with 3 columns, photos 0 and
                // 3 each open a new row.
                if (i % this.mMaxPhotosColumns == 0) {
                    // A new LinearLayout is horizontal by default, so the photos in each row run
                    // side by side inside this vertical container.
                    currentLayout = new LinearLayout(this.getContext());
                    final LinearLayout.LayoutParams rowParams = 
                            new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    rowParams.setMargins(
                            0, 0, 0, getResources().getDimensionPixelSize(R.dimen.fancy_cast_row_marginBottom));
                    this.addView(currentLayout, rowParams);
                }
            }

            final CastMemberPhotoView imgView = new CastMemberPhotoView(this.mContext);

            if (refMarkerFormatter != null) {
                // The photo's index becomes the ref-marker suffix, giving "0", "1" and so on in
                // creation order.
                RefMarkerUtils.setRefMarker(imgView, refMarkerFormatter.apply(String.valueOf(i)));
            }
            
            imgView.setClickable(true);
            imgView.setFocusable(true);

            // A weight of 1 on every photo shares any leftover row width equally among the photos.
            final LinearLayout.LayoutParams lp = new
                    LinearLayout.LayoutParams(this.mPhotoWidth, LayoutParams.WRAP_CONTENT, 1f);
            
            // The first photo in each row gets no left margin, so the padding appears only between
            // photos.
            lp.leftMargin = (currentLayout.getChildCount() == 0) ? 0 : this.mPaddingSize;
            
            currentLayout.addView(imgView, lp);
            allViews.add(imgView);
        }
        
        return allViews;
    }
}
