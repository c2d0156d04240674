package com.amazon.avod.graphics.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * A class which wraps all interaction with DirectTexture and DirectTextureDrawable via reflection.
 * The cache of preallocated resources:
 *  - can be thought of as an image pool
 *  - is keyed off of the resources id, allowing constant time lookups of preallocated resources
 *  - is a singleton, tied to the life of the application.
 */
class DirectTextureImageCache {
    /**
     * Created when the class initializes; entries are never removed, so cached textures live as
     * long as the process.
     */
    private static final DirectTextureImageCache INSTANCE = new DirectTextureImageCache();
    
    /**
     * A plain HashMap without synchronization; one entry per preallocated resource id.
     */
    private final Map<Integer, DirectTextureDrawableWrapper> mDirectTextureDrawableCache
        = Maps.newHashMap();

    /**
     * @return The singleton instance of this class.
     */
    public static DirectTextureImageCache getInstance() {
        // Always the same instance; the field is final and set during class initialization, so no
        // lazy creation or locking is involved.
        return INSTANCE;
    }
    
    /**
     * Preallocates a resource as a DirectTexture and caches the resulting drawable under its resource id.
     * 
     * @param resId The resource id to preallocate.
     */
    public void preallocateResource(final Context context, final int resId) {
        // Throws IllegalStateException on builds where either reflected class or any of its
        // members could not be found.
        Preconditions.checkState(DirectTextureImageCache.supportsDirectTexture(), 
                "Device must support DirectTexture");
        
        // The resource is loaded into a DirectTexture only here, with CACHED passed as true;
        // getDrawableForResource reuses that texture.
        DirectTextureWrapper directTexture = DirectTextureWrapper.createDirectTextureForResource(
                context, resId);
        DirectTextureDrawableWrapper directTextureDrawable = 
                DirectTextureDrawableWrapper.createDirectTextureDrawableForDT(context, directTexture);

        /*
         * Cache this instance of the DirectTextureDrawable such that its internal DirectTexture
         * wrapper is preserved for constant time access. This replaces any entry already cached
         * for this resId.
         */
        mDirectTextureDrawableCache.put(resId, directTextureDrawable);
    }

    /**
     * Takes the specified resource and returns a Drawable that uses the bitmap stored as a DirectTexture.
     * Note that this method will only work if preallocateResource has already been called with the same
     * resource id.
     * 
     * @param resId The DT drawable's resource id
     * @return A DirectTextureDrawable sharing the preallocated texture.
     */
    public Drawable getDrawableForResource(final Context context, final int resId) {
        Preconditions.checkState(DirectTextureImageCache.supportsDirectTexture(), 
                "Device must support DirectTexture");
        // The message is built before the check runs, so getResourceName is called on every call
        // and throws Resources.NotFoundException for an id the app does not define.
        Preconditions.checkArgument(mDirectTextureDrawableCache.containsKey(resId),
                "Must have already preallocated this resource id: " 
                + context.getResources().getResourceName(resId));
        
        /*
         * Grab the cached DirectTextureDrawableWrapper and create a new DirectTextureDrawableWrapper
         * whose internal DirectTexture is referencing the cached DirectTextureWrapper's memory.
         */
        DirectTextureDrawableWrapper cachedDirectTextureDrawable = mDirectTextureDrawableCache.get(resId);
        // The texture is read back from the cached drawable; each call wraps it in a new drawable,
        // so every caller gets its own Drawable object over the same texture memory.
        DirectTextureWrapper cachedDirectTexture = cachedDirectTextureDrawable.getTexture();
        DirectTextureDrawableWrapper uniqueDirectTextureDrawable
            = DirectTextureDrawableWrapper.createDirectTextureDrawableForDT(context, cachedDirectTexture);
        // Return the unique DirectTextureDrawable that holds reference to cached memory.
        return uniqueDirectTextureDrawable.get();
    }

    /**
     * Wrapper for DirectTexture. 
     * The DirectTexture class does not exist in the standard Android API.
     */
    private static class DirectTextureWrapper {
        /*
         * Passed as the last argument when allocating from a resource.
         */
        private static final boolean CACHED = true;

        /*
         * The private value that stores the DirectTexture object. Note that this is effectively
         * an instance of the DirectTexture class but as we're trying to use reflection so that this
         * code can run on standard Android, our object is of type Object.
         */
        private final Object mDirectTexture;


        /*
         * Instances should normally be obtained through the static factory methods below, which
         * make sure that the DirectTexture object is correctly instantiated.
         */
        DirectTextureWrapper(final Object directTexture) {
            mDirectTexture = directTexture;
        }

        /*
         * Basic getter of the DirectTexture instance
         */
        public Object get() {
            return mDirectTexture;
        }

        /**
         * A factory method that creates a DirectTexture instance and then allocates the specified
         * resource into the DirectTexture instance.
         * 
         * @param resId The resource id whose data will be stored in the DirectTexture
         * @return A valid DirectTextureWrapper instance; otherwise,
         *         return null if errors occurred in creating the DirectTexture instance.
         */
        public static DirectTextureWrapper createDirectTextureForResource(final Context context, 
                final int resId) {
            // Callers check supportsDirectTexture first, because the reflected members are null
            // when it is false. Failures are logged and become a null return; an exception thrown
            // inside allocateFromImage arrives wrapped in InvocationTargetException.
            try {
                // Construct the DirectTexture using reflection and add the resource data.
                Object directTexture = DT_CONSTRUCTOR.newInstance();
                // Arguments must match the signature looked up in the static block: Resources,
                // int, boolean.
                DT_ALLOCATE_FROM_IMAGE_METHOD.invoke(directTexture, context.getResources(), 
                        resId, CACHED);
                
                // Return instance of DirectTextureWrapper that wraps around the DirectTexture object.
                return new DirectTextureWrapper(directTexture);
            } catch (InstantiationException e) {
                DLog.exception(e, "Could not create DirectTextureDrawable.");
            } catch (IllegalArgumentException e) {
                DLog.exception(e, "Could not create DirectTextureDrawable.");
            } catch (IllegalAccessException e) {
                DLog.exception(e, "Could not create DirectTextureDrawable.");
            } catch (InvocationTargetException e) {
                DLog.exception(e, "Could not create DirectTextureDrawable.");
            }
            
            // An instance of DirectTextureWrapper could not be created
            return null;
        }

        // Boolean to determine if the DirectTexture functionality is supported on this build.
        private static boolean IS_SUPPORTED;

        // Maintain a DT class object that references when API supports DT. Null otherwise.
        private static final Class<?> DT_CLASS = getDirectTextureClass();

        /*
         * References to members of the DT class. If the DT class is
         * unavailable - i.e. this code is not running on a DT-enabled build - then
         * these are null.
         */
        private static Constructor<?> DT_CONSTRUCTOR;
        private static Method DT_ALLOCATE_FROM_IMAGE_METHOD;
        
        /*
         * Static initialization of basic references to the DT class members.
         */
        static {
            // If the DT class is null, make sure the supported boolean is false and that
            // members are null.
            if (DT_CLASS == null) {
                // DT_CLASS is set by its own initializer, which runs before this block because
                // static initializers run in textual order; keep this block below that field.
                IS_SUPPORTED = false;
                DT_CONSTRUCTOR = null;
                DT_ALLOCATE_FROM_IMAGE_METHOD = null;
            } else {
                // Temporary placeholders to make sure we can initialize everything.
                Constructor<?> dtConstructor = null;
                Method dtAllocateFromImageMethod = null;
                boolean supportsDT;

                // getConstructor needs a public no-argument constructor; any lookup failure falls
                // to the catch and turns support off, though a constructor found first is still
                // stored.
                try {
                    // DirectTexture-specific initializations
                    dtConstructor = DT_CLASS.getConstructor();
                    dtAllocateFromImageMethod = DT_CLASS.getDeclaredMethod(
                            "allocateFromImage", Resources.class, int.class, boolean.class);

                    // If no exceptions were thrown, we're still safe to use DirectTexture.
                    supportsDT = true;
                } catch (Exception e) {
                    /*
                     * If something bad happened when trying to get the DirectTexture references,
                     * disable DirectTexture support.
                     */
                    DLog.exception(e, "Unable to get DirectTexture constructor and methods. Will not use"
                            + " DirectTextures for placeholders");
                    supportsDT = false;
                }

                /*
                 * Save the values of references to members as static members to minimize reflection calls.
                 */
                DT_CONSTRUCTOR = dtConstructor;
                DT_ALLOCATE_FROM_IMAGE_METHOD = dtAllocateFromImageMethod;
                // The flag is set only after both lookups succeed, so it is never true while a
                // member is null.
                IS_SUPPORTED = supportsDT;
            }
        }

        /**
         * @return A reference to the DirectTexture class, or null if the DirectTexture class doesn't exist.
         */
        private static Class<?> getDirectTextureClass() {
            // Tries the first package name, then falls back to android.graphics; Class.forName
            // also initializes whichever class it finds.
            Class<?> c;
            try {
                // First attempt to get DT references from amazon-ified package name
                c = Class.forName("com.amazon.android.graphics.DirectTexture");
            } catch (ClassNotFoundException e) {
                try {
                    // Fall back to the normal package name.
                    c = Class.forName("android.graphics.DirectTexture");
                } catch (ClassNotFoundException e2) {
                    // DirectTexture doesn't exist
                    DLog.exception(e2, "Unable to get DirectTexture class. Will not use DirectTextures for"
                            + " placeholders");
                    c = null;
                }
            }
            
            // Return DirectTexture class object
            return c;
        }
    }

    /**
     * Wrapper for DirectTextureDrawable.
     * This class does not exist in the standard Android API and thus we treat the internal
     * DirectTextureDrawable and DirectTexture as Objects as opposed to strong references.
     */
    private static class DirectTextureDrawableWrapper {
        /*
         *  The private value that will store the DTDrawable instance.
         */
        private final Object mDirectTextureDrawable;

        /*
         * Instances should normally be obtained through the createDirectTextureDrawableForDT
         * factory method below, which makes sure that the DirectTextureDrawable object is
         * correctly instantiated.
         */
        DirectTextureDrawableWrapper(final Object directTextureDrawable) {
            mDirectTextureDrawable = directTextureDrawable;
        }

        /**
         * @return The Drawable instance of the DirectTextureDrawable.
         */
        public Drawable get() {
            // Class.cast throws ClassCastException if the reflected object is not a Drawable; a
            // null field casts to null.
            return Drawable.class.cast(mDirectTextureDrawable);
        }

        /**
         * @return The DirectTextureWrapper for the internal DirectTextureDrawable's DirectTexture object.
         */
        public DirectTextureWrapper getTexture() {
            try {
                // Returns a new wrapper around the texture the drawable was built on, not a new
                // texture.
                Object directTexture = DT_DRAWABLE_GET_TEXTURE_METHOD.invoke(mDirectTextureDrawable);
                return new DirectTextureWrapper(directTexture);
            } catch (InvocationTargetException e) {
                DLog.exception(e, "Could not get drawable for resource");
            } catch (IllegalArgumentException e) {
                DLog.exception(e, "Could not get drawable for resource");
            } catch (IllegalAccessException e) {
                DLog.exception(e, "Could not get drawable for resource");
            }

            return null;
        }

        /**
         * A factory method that creates a DirectTextureDrawable instance.
         * The Drawable instance that results from this method will reference the DirectTexture objects
         * memory.
         * 
         * @param directTexture An instance of a DirectTexture
         * @return A valid DirectTextureDrawableWrapper instance; otherwise,
         *         returns null if errors occurred in creating the DirectTextureDrawable instance.
         */
        public static DirectTextureDrawableWrapper createDirectTextureDrawableForDT(
                final Context context, final DirectTextureWrapper directTexture) {
            try {
                // Construct the DirectTextureDrawable using reflection.
                Object directTextureDrawable = DT_DRAWABLE_CONSTRUCTOR.newInstance(
                        context.getResources(), directTexture.get());
                
                // Return instance of DirectTextureDrawableWrapper that wraps around the DTDrawable.
                return new DirectTextureDrawableWrapper(directTextureDrawable);
            } catch (InstantiationException e) {
                DLog.exception(e, "Could not create DirectTextureDrawable.");
            } catch (IllegalArgumentException e) {
                DLog.exception(e, "Could not create DirectTextureDrawable.");
            } catch (IllegalAccessException e) {
                DLog.exception(e, "Could not create DirectTextureDrawable.");
            } catch (InvocationTargetException e) {
                DLog.exception(e, "Could not create DirectTextureDrawable.");
            }

            // The DTDrawableWrapper instance could not be created.
            return null;
        }

        // Boolean to determine if the DirectTextureDrawable functionality is supported on this build.
        private static boolean IS_SUPPORTED;

        /*
         * References to members of the DTDrawable class. If the DTDrawable class is
         * unavailable - i.e. this code is not running on a DT-enabled build - then
         * these are null.
         */
        private static Constructor<?> DT_DRAWABLE_CONSTRUCTOR;
        private static Method DT_DRAWABLE_GET_TEXTURE_METHOD;

        /*
         * Static initialization of basic references to the DTDrawable class members.
         */
        static {
            // Resolved independently of DirectTexture; supportsDirectTexture needs both flags, so
            // either class missing turns the feature off.
            Class<?> dtDrawableClazz = getDirectTextureDrawableClass();
            // If the DTDrawable class is null, make sure the supported boolean is false and that
            // members are null.
            if (dtDrawableClazz == null) {
                IS_SUPPORTED = false;
                DT_DRAWABLE_CONSTRUCTOR = null;
                DT_DRAWABLE_GET_TEXTURE_METHOD = null;
            } else {
                // Temporary placeholders to make sure we can initialize everything.
                Constructor<?> dtDrawableConstructor = null;
                Method dtDrawableGetTextureMethod = null;
                boolean supportsDT;

                // Reading DirectTextureWrapper.DT_CLASS initializes that class first if needed; if
                // it is null the lookup throws and the catch turns support off.
                try {
                    // DTDrawable-specific initializations
                    dtDrawableConstructor = dtDrawableClazz.getConstructor(
                            Resources.class, DirectTextureWrapper.DT_CLASS);

                    dtDrawableGetTextureMethod = dtDrawableClazz.getDeclaredMethod("getTexture");

                    // If no exceptions were thrown, we're still safe to use DirectTexture.
                    supportsDT = true;
                } catch (Exception e) {
                    /*
                     * If something bad happened when trying to get the DTDrawable references,
                     * disable DTDrawable support.
                     */
                    DLog.exception(e, "Unable to get DirectTexture/Drawable constructors and"
                            + " methods. Will not use DirectTextures for placeholders");
                    supportsDT = false;
                }

                /*
                 * Save the values of references to members as static members to minimize reflection calls.
                 */
                DT_DRAWABLE_CONSTRUCTOR = dtDrawableConstructor;
                DT_DRAWABLE_GET_TEXTURE_METHOD = dtDrawableGetTextureMethod;
                IS_SUPPORTED = supportsDT;
            }
        }

        /**
         * @return A reference to the DirectTextureDrawable class, or null if it doesn't exist.
         */
        private static Class<?> getDirectTextureDrawableClass() {
            Class<?> c;
            try {
                // First attempt to get DT references from amazon-ified package name
                c = Class.forName("com.amazon.android.graphics.drawable.DirectTextureDrawable");
            } catch (ClassNotFoundException e) {
                try {
                    // Fall back to the normal package name.
                    c = Class.forName("android.graphics.drawable.DirectTextureDrawable");
                } catch (ClassNotFoundException e2) {
                    // DirectTextureDrawable doesn't exist
                    DLog.exception(e2, "Unable to get DirectTextureDrawable class. Will not use"
                            + " DirectTextures for placeholders");
                    c = null;
                }
            }
            // Return DTDrawable class object
            return c;
        }
    }

    /**
     * @return True if the Android API supports DirectTexture and DirectTextureDrawable; false otherwise.
     */
    public static boolean supportsDirectTexture() {
        // Only the static blocks write these flags, so the answer is fixed after the first call,
        // which also triggers both lookups.
        return DirectTextureWrapper.IS_SUPPORTED && DirectTextureDrawableWrapper.IS_SUPPORTED;
    }
}
