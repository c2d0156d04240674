package com.amazon.aiv.blast.android.main;

import android.util.Log;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * Adds the classes of a fetched package to the application's own class loader, so that classes of
 * that package (such as the client's init activity) load by name like the application's own.
 */
public final class ClassLoaderInjector {

    private static final String TAG = "ClassLoaderInjector";

    private ClassLoaderInjector() {
    }

    /**
     * Appends the dex elements of {@code dexFile} to the path list of {@code classLoader}. A missing
     * file (first launch, or after the error page deleted it) leaves the class loader unchanged.
     *
     * @param dexFile the fetched package (an apk or jar holding a classes.dex)
     * @param optimizedDirectory where the optimized dex is written
     * @param classLoader the application's class loader
     * @throws IllegalStateException if the class loader's path list cannot be reached
     */
    public static void add(final File dexFile, final File optimizedDirectory, final PathClassLoader classLoader) {
        if (!dexFile.isFile()) {
            Log.i(TAG, "No package at " + dexFile.getAbsolutePath() + "; nothing to inject");
            return;
        }
        try {
            final DexClassLoader dexClassLoader = new DexClassLoader(dexFile.getAbsolutePath(),
                    optimizedDirectory.getAbsolutePath(), null, classLoader);
            final Object basePathList = getField(classLoader, "pathList");
            final Object addedPathList = getField(dexClassLoader, "pathList");
            final Object joined = joinArrays(getField(basePathList, "dexElements"),
                    getField(addedPathList, "dexElements"));
            setField(basePathList, "dexElements", joined);
            Log.i(TAG, "Injected " + dexFile.getName() + " into the application class loader");
        } catch (final NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot inject " + dexFile.getName(), e);
        }
    }

    private static Field findField(final Object owner, final String name) throws NoSuchFieldException {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                final Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (final NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name + " in " + owner.getClass().getName());
    }

    private static Object getField(final Object owner, final String name)
            throws NoSuchFieldException, IllegalAccessException {
        return findField(owner, name).get(owner);
    }

    private static void setField(final Object owner, final String name, final Object value)
            throws NoSuchFieldException, IllegalAccessException {
        findField(owner, name).set(owner, value);
    }

    /**
     * The application's own elements come first, so its classes win over any of the same name.
     */
    private static Object joinArrays(final Object first, final Object second) {
        final int firstLength = Array.getLength(first);
        final int secondLength = Array.getLength(second);
        final Object joined = Array.newInstance(first.getClass().getComponentType(), firstLength + secondLength);
        System.arraycopy(first, 0, joined, 0, firstLength);
        System.arraycopy(second, 0, joined, firstLength, secondLength);
        return joined;
    }
}
