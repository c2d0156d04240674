/*
 * Holds one process-wide flag saying whether compressed textures may be used, set once from a
 * caller's enable switch and, when enabled, from a device-capability class found by reflection.
 * initialize(Context, boolean) must run before isCompressedTextureSupported, which otherwise
 * throws IllegalStateException. Once the object is initialized, another call to that method also
 * throws. The reflection path falls back to false on each lookup or invocation failure and logs
 * it. A lazily loaded holder class supplies the single instance, and test hooks set or clear the
 * state directly.
 */
package com.amazon.avod.graphics.util;

import android.content.Context;

import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.inject.Singleton;

/**
 * This class is intended to determine the device's support for compressed texture usage.
 * Support should be initialized with {@link #initialize(android.content.Context, boolean)}.
 */
@Singleton
public class CompressedTextureSupport {
    public static final String COMPRESSED_TEXTURE_TAG = "FMpkmz";
    public static final boolean COMPRESSED_TEXTURE_SUPPORTED = true;

    /**
     * Meaningful only after mIsInitialized is true; it defaults to false until then.
     */
    private boolean mIsCompressedTextureSupported;
    private final AtomicBoolean mIsInitialized = new AtomicBoolean(false);

    private CompressedTextureSupport() { }

    /**
     * Singleton accessor
     * @return singleton instance.
     */
    public static CompressedTextureSupport getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Detect device support for compressed textures.
     */
    public void initialize(@Nonnull final Context context, final boolean isCompressedAssetEnabled) {
        Preconditions.checkNotNull(context);
        // getAndSet claims initialization atomically before detection runs, so a repeat or
        // concurrent call fails here instead of detecting twice.
        Preconditions.checkState(!mIsInitialized.getAndSet(true),
                "Trying to reinitialize %s", getClass());

        if (!isCompressedAssetEnabled) {
            DLog.log("Compressed textures disabled through resource override. Normal images will be used.");
            // Sets the result to false without touching the reflective lookup; mIsInitialized is
            // already true, so setting it again has no effect.
            initialize(false);
        } else {
            // Yields false whenever the capability class or its methods cannot be reached, so
            // devices without it fall back to normal images.
            boolean detectCompressedTexturesBySics = checkSicsForCompressedTextureSupport(context);
            initialize(detectCompressedTexturesBySics);
        }
        DLog.logf("Device compressed texture support is set to %b", mIsCompressedTextureSupported);
    }

    /**
     * If {@link #initialize(android.content.Context, boolean)} has been called, then it is safe to determine if
     * the device supports compressed texture usage.
     * @return True if compressed texture usage is supported. False otherwise.
     */
    public boolean isCompressedTextureSupported() {
        Preconditions.checkState(mIsInitialized.get(), "%s is not initialized", getClass());
        return mIsCompressedTextureSupported;
    }

    /**
     * Starts from false and only replaces it with a successful reflective result. A missing class
     * is logged as a warning, while the other reflection failures are logged as errors, and none
     * of them propagate.
     */
    private boolean checkSicsForCompressedTextureSupport(final Context context) {
        boolean sicsCompressedTextureSupportValue = false;
        try {
            sicsCompressedTextureSupportValue = reflectionSicsCall(context);
        } catch (ClassNotFoundException e) { //This is good
            DLog.warnf("Class not found while checking for sics compressed texture support. "
                    + "Note that this is normal for SICS 2.3 i.e for devices without Fire OS 4. %s",
                    e.getMessage());
        } catch (NoSuchMethodException e) {
            DLog.errorf("Java reflection error while checking sics compressed texture support %s",
                    e.getMessage());
        } catch (InvocationTargetException e) {
            DLog.errorf("Java reflection error while checking sics compressed texture support %s",
                    e.getMessage());
        } catch (IllegalAccessException e) {
            DLog.errorf("Java reflection error while checking sics compressed texture support %s",
                    e.getMessage());
        }
        return sicsCompressedTextureSupportValue;
    }

    private boolean reflectionSicsCall(final Context context)
            throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, ClassNotFoundException {
        // The class is looked up by name at runtime, so this code loads on devices that lack it;
        // ClassNotFoundException then takes the warning path.
        final Class<?> sicsDeviceCapabilitiesClass = Class.forName("com.amazon.sics.SicsDeviceCapabilities");

        final Method sicsGetInstanceMethod =
                sicsDeviceCapabilitiesClass.getMethod("getInstance", Context.class);
        // getInstance is static, so it is invoked with a null receiver and the Context as its only
        // argument.
        final Object sicsDeviceCapabilitiesObj = sicsGetInstanceMethod.invoke(null, context);

        final Method sicsIsCompressedTextureSupportedMethod =
                sicsDeviceCapabilitiesClass.getMethod("isCompressedTextureAvailable");
        // The no-argument method is invoked on the returned instance and its Boolean result is
        // unboxed.
        final boolean isSupported = (Boolean) sicsIsCompressedTextureSupportedMethod.invoke(sicsDeviceCapabilitiesObj);

        DLog.devf("Device compressed texture support from SICS is %b", isSupported);
        return isSupported;
    }

    @VisibleForTesting
    void resetSingleton() {
        // Clears both fields, so initialize(Context, boolean) can run again in tests without the
        // reinitialize check firing.
        mIsCompressedTextureSupported = false;
        mIsInitialized.getAndSet(false);
    }

    @VisibleForTesting
    public void initialize(final boolean isCompressedTextureSupported) {
        this.mIsCompressedTextureSupported = isCompressedTextureSupported;
        this.mIsInitialized.getAndSet(true);
    }

    /** Singleton holder, for lazy loading */
    private static class SingletonHolder {
        /**
         * The holder class is only initialized on the first getInstance call, and JVM class
         * initialization guarantees that exactly one instance is created.
         */
        public static final CompressedTextureSupport INSTANCE = new CompressedTextureSupport();
    }
}
