package amazon.android.di;

import amazon.android.di.impl.DependencyInjectorSupplier;

import android.content.Context;
import android.util.Log;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.annotation.concurrent.GuardedBy;

/**
 * Factory class which initialized {@link DependencyInjector} and uses Supplier mechanism
 * to return bind {@link DependencyInjector} instance.
 */
public class DependencyInjectorFactory {

    private static final String TAG = "DIFramework";

    // The supplier is loaded lazily by class name so that the implementation isn't needed
    // at compile time.
    @GuardedBy("class")
    private static DependencyInjectorSupplier dependencyInjectorSupplier;

    @GuardedBy("class")
    private static String dependencyInjectorSupplierClassName = "amazon.android.di.impl.DependencyInjectorSupplierImpl";

    private static synchronized String getDependencyInjectorSupplierClassName() {
        return dependencyInjectorSupplierClassName;
    }

    @VisibleForTesting
    public static synchronized void resetWithDependencyInjectorSupplierClassName(
            String dependencyInjectorSupplierClassName) {
        // Clearing the cached supplier makes the next getDependencyInjector call bind again, this
        // time loading the class named here.
        dependencyInjectorSupplier = null;
        // This is made valid so that any subsequent calls to bind will return the DI mentioned in this class name.
        DependencyInjectorFactory.dependencyInjectorSupplierClassName = dependencyInjectorSupplierClassName;
    }

    /**
     * @param  supplierClazz a {@link Class} that subclassed {@link DependencyInjectorSupplier} that the
     *         {@link DependencyInjectorFactory} will configure itself to use thereafter to
     *         {@link DependencyInjectorSupplier#get(android.content.Context)}.
     * @throws IllegalStateException if a {@link DependencyInjectorSupplier} was already bound by
     *                               an earlier call of
     *                               {@link DependencyInjectorFactory#getDependencyInjector(Context)}.
     */
    public static synchronized void initialize(
            Class<? extends DependencyInjectorSupplier>  supplierClazz) {
        // Only the class name is changed, so initialize has an effect only before the first bind;
        // afterwards it throws IllegalStateException. This check runs first, so a null class
        // passed after binding reports the state error.
        Preconditions.checkState(dependencyInjectorSupplier == null,
                "Can't initialize the DIFactory after we've already initialized the "
                        + "internal state");
        Preconditions.checkNotNull(supplierClazz,
                "Can't use null supplier class");

        // Only the name is stored; the class is loaded lazily by the first getDependencyInjector
        // call.
        dependencyInjectorSupplierClassName = supplierClazz.getName();
    }

    /**
     * @param  context - the context for which the
     *                             {@link DependencyInjector} is needed.  If the implementation
     *                             is a singleton, this provides a simple way to create/get it
     *                             without making the caller receive it more explicitly, but
     *                             the implementation doesn't have to be since they can choose
     *                             to use context or ignore it and operate statically.
     * @return the {@link DependencyInjector} for use.
     */
    public static DependencyInjector getDependencyInjector(Context context) {
        // Only the supplier lookup holds the class lock; get(context) runs outside it, so an
        // implementation may be entered by several threads.
        return getDependencyInjectorSupplier().get(context);
    }

    /**
     * Get the {@link DependencyInjectorSupplier} class. Use lazy loading to avoid
     * dependency of actual impl class at compile time.
     *
     * @return the {@link DependencyInjectorSupplier} object instance
     */
    private static synchronized DependencyInjectorSupplier getDependencyInjectorSupplier() {
        // If bind throws, nothing is cached and the next call tries again.
        if (dependencyInjectorSupplier == null) {
            dependencyInjectorSupplier = bind();
        }

        return dependencyInjectorSupplier;
    }

    private static final DependencyInjectorSupplier bind() {
        try {
            final Class<?> providerClazz = getClassLoader().loadClass(
                    getDependencyInjectorSupplierClassName());

            try {
                // The class identified by className must provide a public static getSingleton() method
                // that returns the Supplier instance.
                final Method method = providerClazz.getMethod("getSingleton");
                // getMethod only finds public methods, so the static check is the one that
                // matters: invoke(null) below needs a static method.
                Preconditions.checkState(
                        Modifier.isPublic(method.getModifiers())
                                && Modifier.isStatic(method.getModifiers()),
                        "The binding %s must have public static %s().",
                        providerClazz, "getSingleton");
                final Object result = method.invoke(null);

                // This also fails when getSingleton returns null.
                Preconditions.checkState(
                        result instanceof DependencyInjectorSupplier,
                        "The binding's %s.%s must return a %s.",
                        providerClazz, "getSingleton",
                        DependencyInjectorSupplier.class.getName());

                Log.i(TAG, String.format("%s is bound with %s.",
                        DependencyInjectorFactory.class.getSimpleName(), result));

                return (DependencyInjectorSupplier) result;
            }
            // we encountered some sort of problem with the class.
            catch (final NoSuchMethodException ex) {
                throw new IllegalStateException(
                        String.format("The binding %s must have public static %s().",
                                providerClazz, "getSingleton"));
            } catch (final InvocationTargetException ex) {
                // The checked reflection exceptions are wrapped in unchecked ones, so callers see
                // only runtime exceptions.
                throw Throwables.propagate(ex);
            } catch (final SecurityException ex) {
                throw Throwables.propagate(ex);
            } catch (final IllegalAccessException ex) {
                throw Throwables.propagate(ex);
            }
        } catch (final ClassNotFoundException ex) {
            throw new IllegalStateException(
                    "No binding defined as the classpath doesn't contain "
                            + getDependencyInjectorSupplierClassName(), ex);
        }
    }

    private DependencyInjectorFactory() { }

    private static final ClassLoader getClassLoader() {
        // getClassLoader returns null for classes loaded by the bootstrap loader, so the system
        // loader is used instead.
        ClassLoader cl = DependencyInjectorFactory.class.getClassLoader();

        if (cl == null) {
            cl = ClassLoader.getSystemClassLoader();
        }

        return cl;
    }
}
