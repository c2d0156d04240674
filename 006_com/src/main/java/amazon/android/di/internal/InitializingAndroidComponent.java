package amazon.android.di.internal;

/**
 * An Android component (application, service, content provider) that a
 * {@link DependencyInjectingInitializer} injects in the background.
 */
public interface InitializingAndroidComponent {
    /**
     * Runs on the background thread before the component is injected.
     */
    void preInjectionInitializeInBackground();

    /**
     * Runs on the background thread after the component is injected.
     */
    void postInjectionInitializeInBackground();

    /**
     * Runs on the UI thread once injection and background initialization are done.
     */
    void onInitalizationComplete();
}
