package amazon.android.di;

import amazon.android.di.internal.DependencyInjectingInitializer;
import amazon.android.di.internal.InitializingAndroidComponent;

import android.app.IntentService;
import android.content.Intent;

import com.amazon.avod.util.DLog;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An {@link IntentService} whose dependencies are injected on a background thread when it is
 * created. Each intent is handled on the service's worker thread by
 * {@link #onHandleIntentAfterInject(Intent)}, once injection and initialization are done.
 */
public abstract class AsyncDependencyInjectingService extends IntentService implements InitializingAndroidComponent {
    private DependencyInjectingInitializer mInitializer;

    /**
     * @param name names the service's worker thread
     */
    public AsyncDependencyInjectingService(@Nonnull final String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInitializer = DependencyInjectingInitializer.forService(this);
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
     * Runs on the UI thread once the service is injected and the application initialized.
     */
    protected void onCreateAfterInject() {
    }

    @Override
    protected final void onHandleIntent(@Nullable final Intent intent) {
        if (!mInitializer.waitUntilAfterInitialization()) {
            DLog.warnf("%s was interrupted while waiting for injection; dropping %s",
                    getClass().getSimpleName(), intent);
            return;
        }
        onHandleIntentAfterInject(intent);
    }

    /**
     * Handles one intent on the worker thread, after injection.
     *
     * @param intent the intent the service was started with
     */
    protected abstract void onHandleIntentAfterInject(@Nullable Intent intent);
}
