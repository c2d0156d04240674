package amazon.android.di;

import javax.annotation.Nonnull;

/**
 * Injects dependencies into objects and hands out instances from the app's object graph. Get
 * one from {@link DependencyInjectorFactory#getDependencyInjector(android.content.Context)}.
 */
public interface DependencyInjector {
    /**
     * Injects the fields and methods of the given object.
     *
     * @param object the object to inject
     */
    void injectMembers(@Nonnull Object object);

    /**
     * @param clazz the type wanted
     * @return an instance of the type, built by the object graph
     */
    <T> T getInstance(@Nonnull Class<T> clazz);
}
