package com.amazon.avod.client.activity.feature;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Display;
import android.view.WindowManager;

import com.amazon.avod.R;

/**
 * Provides some utility functions regarding screen dimensions that are not provided in the 
 * standard APIs
 */
public class DisplayConfigHelper {

    /**
     * Sentinel meaning the width has not been computed yet. Real widths are never negative.
     */
    private static final int UNKNOWN_WIDTH = -1;
    private final Context mContext;
    private final Display mDisplay;
    /**
     * Caches are filled on first use and kept for the life of this instance.
     */
    private int mLandscapeScreenWidthPxCache = UNKNOWN_WIDTH;
    private int mPortraitScreenWidthPxCache = UNKNOWN_WIDTH;
    
    public DisplayConfigHelper(Context context) {
        mContext = context;
        
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = wm.getDefaultDisplay();
    }

    /**
     * @return True if the default display of this device is currently in landscape mode. False
     * otherwise.
     */
    public boolean isLandscapeOrientation() {
        // Compares the display dimensions rather than the configuration orientation.
        return getFullScreenWidthPx() > getFullScreenHeightPx();
    }
    
    /**
     * @return Returns the width of the device in landscape mode. If the device does not have a
     * physical landscape orientation (e.g. the display is a square, only supports portrait
     * mode, etc.), the return value of this call is undefined (though it will return -a- value).
     */
    public int getFullLandscapeScreenWidthPx() {
        // Rotation does not change the result. For a 1080x1920 display the landscape width is 1920
        // in either orientation.
        if (mLandscapeScreenWidthPxCache != UNKNOWN_WIDTH) {
            return mLandscapeScreenWidthPxCache;
        }
        
        // Get the screen width.
        final int realScreenWidth = getFullScreenWidthPx();
        final int realScreenHeight = getFullScreenHeightPx();
        mLandscapeScreenWidthPxCache = Math.max(realScreenWidth, realScreenHeight);
        
        return mLandscapeScreenWidthPxCache;
    }

    /**
     * @return The landscape width required to render the application in landscape mode. This
     * excludes the width of the soft keybar.
     */
    public int getUsableLandscapeScreenWidthPx() {
        // For example, a 1920 px landscape width with a 96 px soft key bar leaves 1824 px usable.
        return getFullLandscapeScreenWidthPx() - getLandscapeSoftkeyBarWidthPx();
    }

    /**
     * @return Returns the width of the device in portrait mode. If the device does not have a
     * physical landscape orientation (e.g. the display is a square, only supports portrait
     * mode, etc.), the return value of this call is undefined (though it will return -a- value).
     */
    public int getFullPortraitScreenWidthPx() {
        // For a 1080x1920 display the portrait width is 1080 whatever the current orientation.
        if (mPortraitScreenWidthPxCache != UNKNOWN_WIDTH) {
            return mPortraitScreenWidthPxCache;
        }

        // Get the screen width.
        final int realScreenWidth = getFullScreenWidthPx();
        final int realScreenHeight = getFullScreenHeightPx();
        mPortraitScreenWidthPxCache = Math.min(realScreenWidth, realScreenHeight);

        return mPortraitScreenWidthPxCache;
    }

    /**
     * @return The portrait width required to render the application in portrait mode. This is
     * the full portrait width, as no soft keybar width is subtracted.
     */
    public int getUsablePortraitScreenWidthPx() {
        return getFullPortraitScreenWidthPx();
    }

    /**
     * Gets the full width of the device. Note that in cases where there is a physical keyboard that
     * affects screen real estate, the full screen is still returned. 
     * @return The full width of the device in the current orientation.
     */
    public int getFullScreenWidthPx() {
        return mDisplay.getWidth();
    }

    /**
     * @return width of the portion of the screen that is usable by the application.
     */
    public int getUsableScreenWidthPx() {
        // Subtracts from the full screen width the width of the soft keybar.
        // If in portrait mode, the soft keybar would be at the bottom and the width subtracted is 0.
        Resources res = mContext.getResources();
        // In portrait the bar sits at the bottom, so no width is subtracted.
        int softkeyBarWidth = 0; 
        // Uses the configuration orientation, unlike isLandscapeOrientation, which compares the
        // display dimensions.
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            softkeyBarWidth = getLandscapeSoftkeyBarWidthPx();
        }
        
        return getFullScreenWidthPx() - softkeyBarWidth;
    }

    /**
     * @return Gets the full height of the device. Note that in cases where there is a physical
     * keyboard that affects screen real estate, the full screen is still returned. 
     */
    public int getFullScreenHeightPx() {
        return mDisplay.getHeight();
    }
    
    /**
     * @return height of the portion of the screen that is usable by the application.
     */
    public int getUsableScreenHeightPx() {
        // Subtracts from the full screen height the height of the soft keybar.
        // If in landscape mode, the soft keybar would be to the right and the height
        // subtracted is 0.
        Resources res = mContext.getResources();
        // In landscape the bar sits at the side, so no height is subtracted.
        int softkeyBarHeight = 0; 
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            softkeyBarHeight = getPortraitSoftkeyBarHeightPx();
        }
        
        return getFullScreenHeightPx() - softkeyBarHeight;
    }

    /**
     * Gets the height of the soft keybar given the app is in portrait mode. 
     * @return The soft keybar height, in pixels, if the Display is in portrait mode. The value of
     * this method when the display is in landscape mode is undefined.
     */
    public int getPortraitSoftkeyBarHeightPx() {
        // A fixed resource dimension converted to pixels, not a measurement of the actual bar.
        return mContext.getResources().getDimensionPixelSize(R.dimen.softkeybar_portrait_height);
    }
    
    /**
     * Gets the width of the soft keybar given the app is in landscape mode. 
     * @return The soft keybar width, in pixels, if the Display is in landscape mode. The value of
     * this method when the display is in portrait mode is undefined.
     */
    public int getLandscapeSoftkeyBarWidthPx() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.softkeybar_landscape_width);
    }
}
