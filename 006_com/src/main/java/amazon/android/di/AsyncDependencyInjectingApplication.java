package amazon.android.di;

import amazon.android.di.internal.DependencyInjectingInitializer;
import amazon.android.di.internal.InitializingAndroidComponent;

import android.app.Application;
import android.content.Context;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * An application whose dependencies are injected on a background thread. Activities, services
 * and content providers of the app wait for it through {@link #waitForAppInjection(Context)} and
 * {@link #waitForAppInitialization(Context)}.
 *
 * <p>Order: {@link #onBeforeInject()} (UI thread, in {@link #onCreate()}), then in the background
 * {@link #preInjectionInitializeInBackground()}, members injection,
 * {@link #postInjectionInitializeInBackground()}, and finally {@link #onCreateAfterInject()} on the
 * UI thread.
 */
public abstract class AsyncDependencyInjectingApplication extends Application implements InitializingAndroidComponent {
    private volatile DependencyInjectingInitializer mInitializer;

    @Override
    public void onCreate() {
        super.onCreate();
        mInitializer = DependencyInjectingInitializer.forApplication(this);
        onBeforeInject();
        mInitializer.startInjection(this);
    }

    /**
     * Runs on the UI thread in {@link #onCreate()}, before injection starts.
     */
    protected void onBeforeInject() {
    }

    @Override
    public void preInjectionInitializeInBackground() {
    }

    @Override
    public void postInjectionInitializeInBackground() {
    }

    @Override
    public final void onInitalizationComplete() {
        onCreateAfterInject();
    }

    /**
     * Runs on the UI thread once the application is injected and initialized.
     */
    protected void onCreateAfterInject() {
    }

    /**
     * Blocks until the application's members are injected and its
     * {@link #postInjectionInitializeInBackground()} returned.
     *
     * @return false if the wait was interrupted
     */
    public boolean waitUntilAfterInjection() {
        final DependencyInjectingInitializer initializer = mInitializer;
        Preconditions.checkState(initializer != null, "The application has not been created yet");
        return initializer.waitUntilAfterInjection();
    }

    /**
     * Blocks until {@link #onCreateAfterInject()} returned. Must not be called on the UI thread,
     * which runs that step.
     *
     * @return false if the wait was interrupted
     */
    public boolean waitUntilAfterInitialization() {
        final DependencyInjectingInitializer initializer = mInitializer;
        Preconditions.checkState(initializer != null, "The application has not been created yet");
        return initializer.waitUntilAfterInitialization();
    }

    /**
     * Waits for the injection of the application of the given context. Returns at once if the
     * application is not an {@link AsyncDependencyInjectingApplication}.
     *
     * @param context any context of the app
     */
    public static void waitForAppInjection(@Nonnull final Context context) {
        final AsyncDependencyInjectingApplication application = getApplication(context);
        if (application != null) {
            application.waitUntilAfterInjection();
        }
    }

    /**
     * Waits for the initialization of the application of the given context. Returns at once if
     * the application is not an {@link AsyncDependencyInjectingApplication}.
     *
     * @param context any context of the app
     */
    public static void waitForAppInitialization(@Nonnull final Context context) {
        final AsyncDependencyInjectingApplication application = getApplication(context);
        if (application != null) {
            application.waitUntilAfterInitialization();
        }
    }

    private static AsyncDependencyInjectingApplication getApplication(@Nonnull final Context context) {
        Preconditions.checkNotNull(context, "context");
        final Context appContext = context.getApplicationContext();
        if (appContext instanceof AsyncDependencyInjectingApplication) {
            return (AsyncDependencyInjectingApplication) appContext;
        }
        if (context instanceof AsyncDependencyInjectingApplication) {
            return (AsyncDependencyInjectingApplication) context;
        }
        return null;
    }
}
