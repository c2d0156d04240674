package amazon.android.di.internal;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Checks on who called a method.
 */
public final class CallStackUtils {
    private CallStackUtils() {
    }

    /**
     * Throws if the method that calls this one was itself called from a subclass of the given
     * class. Base classes use it in the lifecycle methods they keep for themselves, so that a
     * subclass can't call them directly.
     *
     * @param baseClass the class whose method is guarded
     * @throws IllegalStateException if the caller's caller is a strict subclass of baseClass
     */
    public static void throwIfCalledFromChildClass(@Nonnull final Class<?> baseClass) {
        Preconditions.checkNotNull(baseClass, "baseClass");
        final StackTraceElement[] stack = new Throwable().getStackTrace();
        // [0] is this method, [1] the guarded method, [2] the one that called it.
        if (stack.length < 3) {
            return;
        }
        final StackTraceElement guarded = stack[1];
        final StackTraceElement caller = stack[2];
        final Class<?> callerClass = loadClass(caller.getClassName(), baseClass.getClassLoader());
        if (callerClass == null || callerClass == baseClass || !baseClass.isAssignableFrom(callerClass)) {
            return;
        }
        throw new IllegalStateException(String.format("%s.%s must not be called from the subclass %s (in %s)",
                baseClass.getSimpleName(), guarded.getMethodName(), callerClass.getName(), caller.getMethodName()));
    }

    private static Class<?> loadClass(@Nonnull final String name, final ClassLoader loader) {
        try {
            return Class.forName(name, false, loader != null ? loader : ClassLoader.getSystemClassLoader());
        } catch (final ClassNotFoundException e) {
            return null;
        } catch (final LinkageError e) {
            return null;
        }
    }
}
