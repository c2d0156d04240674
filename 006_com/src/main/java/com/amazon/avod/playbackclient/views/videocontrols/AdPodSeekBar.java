package com.amazon.avod.playbackclient.views.videocontrols;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsSeekBar;
import android.widget.SeekBar;

import com.amazon.avod.ads.AdsTreatmentUx;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

import java.lang.reflect.Field;
import java.util.List;

import javax.annotation.Nullable;

/**
 * SeekBar that support displaying Ad Pod locations
 */
public class AdPodSeekBar extends SeekBar implements AdPodInterface
{
    // Local width of the colored pod (in pixels) independent of seekbar height/padding
    private int mAdPodWidth;

    // Local half height of the colored pod (in pixels) to center it vertically
    private int mAdPodHalfHeight;

    // Adjust Top and Bottom within view if necessary
    private int mAdPodVerticalAdjustment;

    // Ad Pod color
    private Paint mTickPaint;

    // Ad Pod has been watched
    private Paint mTickPaintWached;

    // Thumb image
    private Drawable mThumbReal;

    // Ad plan for getting ad locations
    private AdPlan mAdPlan;

    private int mMillisPerStep;

    private int mAdsBreakCount;

    private int mBarWidth;

    private int mTop;

    private int mBottom;

    // Left position needs to be a specific value for each pod
    private int[] mAdBreakStartLocations;

    // Ad Pod color
    private Paint[] mAdBreakColors;

    private int mPrimaryContentDuration;

    public AdPodSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Get attributes we set up in xml
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AdPodSeekBar);
        mAdPodWidth = (int) ta.getDimension(R.styleable.AdPodSeekBar_adPodWidth, 0);
        int adPodHeight = (int) ta.getDimension(R.styleable.AdPodSeekBar_adPodHeight, 0);
        // Integer halving drops odd pixels. A height of 9 gives a half height of 4, so the pod is
        // drawn 8 pixels tall.
        mAdPodHalfHeight = adPodHeight / 2;
        mAdPodVerticalAdjustment = (int) ta.getDimension(R.styleable.AdPodSeekBar_adPodVerticalAdjustment, 0);
        // As an ARGB int, -1 is opaque white. The watched default below, 0x000000, has zero alpha.
        int color = ta.getColor(R.styleable.AdPodSeekBar_adPodColor, -1);
        mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTickPaint.setColor(color);

        int colorWatched = ta.getColor(R.styleable.AdPodSeekBar_adPodWatchedColor, 0x000000);
        mTickPaintWached = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTickPaintWached.setColor(colorWatched);

        // Recycle only after every attribute has been read; the array must not be used afterwards.
        ta.recycle();

        // Get the Drawable that represents the "thumb"
        mThumbReal = findThumbImage();
    }

    /**
     * Reads AbsSeekBar's private "mThumb" field by reflection and caches it. If that fails it logs
     * and returns null, and onDraw then skips redrawing the thumb. A later call retries only while
     * the cached value is null.
     */
    private Drawable findThumbImage()
    {
        if (mThumbReal == null) {
            try {
                final Field drawableField = AbsSeekBar.class.getDeclaredField("mThumb");
                drawableField.setAccessible(true);
                mThumbReal = (Drawable) drawableField.get(this);
            } catch (Exception ex) {
                DLog.exception(ex, "Cannot get SeekBar Thumb image.");
            }
        }

        return mThumbReal;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // super draws the bar and thumb first. The pods are painted over them, so the thumb is
        // drawn again below to stay on top.
        super.onDraw(canvas);

        // Draw Ad Pod
        for (int i = 0; i < mAdsBreakCount; ++i) {
            // Locations left at 0 (not yet laid out) or set to -1 (past getMax()) are skipped. A
            // break that computes to exactly 0 is also not drawn.
            if (mAdBreakStartLocations[i] > 0) {
                canvas.drawRect(mAdBreakStartLocations[i], mTop, mAdBreakStartLocations[i] + mAdPodWidth, mBottom, mAdBreakColors[i]);
            }
        }

        // Draw thumb on top of the ad pods
        if (mThumbReal != null && mAdsBreakCount > 0) {
            canvas.save();
            // Compensate based on the horizontal inset since this is what SeekBar does
            canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
            mThumbReal.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Initialize the Ad Plan which is required for locating the ad pods
     * @param adPlan
     * @param adsTreatmentUx - playback exp, if this is not AVOD, ignore the ad plan
     * @param totalTime - total content time; needed to determine millis per tick on seek bar
     */
    @Override
    public void initAdPlan(AdPlan adPlan, AdsTreatmentUx adsTreatmentUx, int totalTime)
    {
        // Without a plan or outside AVOD the count is 0, so onDraw, calcAdPodPositions and
        // updateAdsPlan loop over nothing.
        if ((adPlan != null) && (adsTreatmentUx == AdsTreatmentUx.AVOD)) {
            mAdPlan = adPlan;
            mAdsBreakCount = adPlan.getBreaks().size();
            mAdBreakStartLocations = new int[mAdsBreakCount];
            mAdBreakColors = new Paint[mAdsBreakCount];
            // Integer division. A totalTime of 3,600,000 ms with a max of 1000 gives 3600 ms per
            // step.
            mMillisPerStep = getMax() > 0 ? totalTime / getMax() : 0;
            mPrimaryContentDuration = totalTime;
            calcAdPodPositions();
            postInvalidate();
        } else {
            // Indicate that we have no Ad Pods to draw
            mAdsBreakCount = 0;
        }
    }

    @VisibleForTesting
    public @Nullable AdPlan getAdPlan()
    { return mAdPlan; }

    @Override
    public void setMax(int max)
    {
        super.setMax(max);
        // Keeps millis-per-step in step with the new max. Before initAdPlan,
        // mPrimaryContentDuration is 0, so this yields 0.
        mMillisPerStep = max > 0 ? mPrimaryContentDuration / max : 0;
        calcAdPodPositions();
        requestLayout();
    }

    private void calcAdPodPositions()
    {
        // Needs a plan, a measured width and a nonzero step; otherwise the previous positions stay
        // as they were.
        if ((mAdPlan != null) && (getWidth() > 0) && (mMillisPerStep > 0)) {
            mBarWidth = getWidth() - (getPaddingLeft() + getPaddingRight());
            // Vertical center minus the adjustment. A height of 40, an adjustment of 2 and a half
            // height of 4 give barTop 18, top 14 and bottom 22.
            int barTop = ((getHeight() / 2) - mAdPodVerticalAdjustment);
            mTop = barTop - mAdPodHalfHeight;
            mBottom = barTop + mAdPodHalfHeight;

            // The plan must hold at least mAdsBreakCount breaks, in the same order as when the
            // arrays were sized.
            List<AdBreak> adbreaks = mAdPlan.getBreaks();
            for (int i = 0; i < mAdsBreakCount; ++i) {
                AdBreak ab = adbreaks.get(i);
                mAdBreakStartLocations[i] = getDrawLocation(ab.getStartTime());
                mAdBreakColors[i] = ab.isPlayed() ? mTickPaintWached : mTickPaint;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Here positions are recomputed only when the view's bounds change; initAdPlan and setMax
        // recompute them too.
        if (changed) {
            calcAdPodPositions();
        }
    }

    @Override
    public void updateAdsPlan(AdPlan adsPlan)
    {
        // Only colors are refreshed here; positions still come from the plan given to initAdPlan.
        // adsPlan must list the same breaks in the same order.
        List<AdBreak> adbreaks = adsPlan.getBreaks();
        for (int i = 0; i < mAdsBreakCount; ++i) {
            AdBreak ab = adbreaks.get(i);
            mAdBreakColors[i] = ab.isPlayed() ? mTickPaintWached : mTickPaint;
        }

        // Only the colors changed, so a redraw is enough
        postInvalidate();
    }

    /**
     * Example: a start of 600,000 ms at 3600 ms per step gives index 166. With a 900 px bar and
     * max 1000, 900*166/1000 = 149, plus padding 16 gives 165. Anything past max returns -1.
     */
    private int getDrawLocation(TimeSpan time) {
        int timeIndex = (int) (time.getTotalMilliseconds() / mMillisPerStep);
        return timeIndex > getMax() ? -1 : ((mBarWidth * timeIndex) / getMax() + getPaddingLeft());
    }
}
