package com.amazon.avod.client.views.images;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Caches the aspect ratios of drawable resources, keyed by resource id.
 */
@ThreadSafe
public class AspectRatioCache {
    /**
     * Guarded by synchronizing on this map itself, so a lookup and the put that follows it run as
     * one step.
     */
    private final Map<Integer, Float> mCache = Maps.newHashMap();
    // Test hook: when set, drawables are not loaded and every aspect ratio is 1.0
    private static boolean TESTING = false;
    
    /**
     * Private so that the holder's single instance is the only one.
     */
    private AspectRatioCache() { }    
    public static AspectRatioCache getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * Provide resource id of image whose aspect ratio is desired.
     * @param resId of the drawable for which to retrieve aspect ratio
     * @return aspect ratio (i.e. n = image's width / image's height)
     */
    public float getAspectRatio(@Nonnull final Resources resources, final int resId) {
        Preconditions.checkNotNull(resources);
        
        // Holding the lock across get, calculate and put means each resource id is measured at
        // most once, even when several threads miss at the same time.
        synchronized (mCache) {
            Float result = mCache.get(resId);
            if (result == null) {
                result = calculate(resources, resId);
                mCache.put(resId, result);
            }
            return result;
        }
    }

    /**
     * Loads the drawable to measure its intrinsic size.
     * 
     * @param resId of the drawable for which to retrieve aspect ratio
     * @return aspect ratio (i.e. n = image's width / image's height)
     */
    private float calculate(@Nonnull final Resources resources, final int resId) {
        // Under TESTING this 1.0 is returned and also cached.
        float result = 1.0f;
        
        if (!TESTING) {
            final Drawable drawable = resources.getDrawable(resId);
            // Multiplying by 1.0f first makes this a float division, so 300x200 gives 1.5, not 1.
            result = 1.0f * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        }
        
        return result;
    }
    
    /**
     * The instance is created on first access through class initialization, which the JVM makes
     * thread-safe without extra locking.
     */
    private static final class SingletonHolder {
        static final AspectRatioCache INSTANCE = new AspectRatioCache();
    }
}
