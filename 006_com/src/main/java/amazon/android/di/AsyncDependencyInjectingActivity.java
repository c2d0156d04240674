package amazon.android.di;

import amazon.android.di.activity.ActivityLifecycleDispatcher;
import amazon.android.di.activity.ActivityLifecycleListener;
import amazon.android.di.events.LifecycleEvent;
import amazon.android.di.events.OnActivityResult;
import amazon.android.di.events.OnBackPressed;
import amazon.android.di.events.OnConfigurationChanged;
import amazon.android.di.events.OnCreate;
import amazon.android.di.events.OnDestroy;
import amazon.android.di.events.OnNewIntent;
import amazon.android.di.events.OnPause;
import amazon.android.di.events.OnPostCreate;
import amazon.android.di.events.OnRestart;
import amazon.android.di.events.OnResume;
import amazon.android.di.events.OnStart;
import amazon.android.di.events.OnStop;
import amazon.android.di.internal.AsyncThreadSynchronizationHelper;
import amazon.android.di.internal.FeatureManager;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An activity whose dependencies are injected on a background thread, so that its
 * {@link #onCreate(Bundle)} does not wait for the object graph.
 *
 * <p>Each lifecycle callback first reaches the listeners registered through
 * {@link #registerBeforeInjectLifecycleListener}; its {@code ...AfterInject} counterpart (for example
 * {@link #onCreateAfterInject(Bundle)}) runs on the UI thread once injection is done, in the order
 * the callbacks came. Subclasses put their work there. The base {@code ...AfterInject} methods hand
 * the matching {@link LifecycleEvent} to the activity's {@link amazon.android.di.events.Feature}s.
 *
 * <p>In the background, in this order: {@link #preInjectionInitializeInBackground()}, members
 * injection, {@link #postInjectionInitializeInBackground()}, {@link #registerFeatures()}.
 */
public abstract class AsyncDependencyInjectingActivity extends Activity {
    private final ActivityLifecycleDispatcher mBeforeInjectListeners = new ActivityLifecycleDispatcher();
    private final FeatureManager mFeatureManager = new FeatureManager();
    private AsyncThreadSynchronizationHelper mSynchronizationHelper;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSynchronizationHelper = new AsyncThreadSynchronizationHelper(getClass());
        onBeforeInject(savedInstanceState);
        mBeforeInjectListeners.onCreate(this, savedInstanceState);
        mSynchronizationHelper.startInjectionAndQueue(this, OnCreate.class, savedInstanceState);
    }

    /**
     * Runs on the UI thread in {@link #onCreate(Bundle)}, before injection starts. Nothing injected
     * is available yet.
     *
     * @param savedInstanceState the saved state, or null
     */
    protected void onBeforeInject(@Nullable final Bundle savedInstanceState) {
    }

    /**
     * Registers a listener that gets this activity's lifecycle callbacks as they come, without
     * waiting for injection.
     *
     * @param listener the listener
     */
    public void registerBeforeInjectLifecycleListener(@Nonnull final ActivityLifecycleListener listener) {
        mBeforeInjectListeners.register(listener);
    }

    /**
     * Runs on the background thread before injection.
     */
    public void preInjectionInitializeInBackground() {
    }

    /**
     * Runs on the background thread after injection.
     */
    public void postInjectionInitializeInBackground() {
    }

    /**
     * Registers the activity's {@link amazon.android.di.events.Feature} fields; runs on the
     * background thread after {@link #postInjectionInitializeInBackground()}.
     */
    public void registerFeatures() {
        mFeatureManager.register(this);
    }

    /**
     * @return true once injection is done and the activity's {@link #onCreateAfterInject} ran
     */
    protected boolean isInjectionComplete() {
        return mSynchronizationHelper != null && mSynchronizationHelper.isInjectionComplete();
    }

    private void dispatch(@Nonnull final LifecycleEvent event) {
        mFeatureManager.invoke(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mBeforeInjectListeners.onStart(this);
        mSynchronizationHelper.queue(this, OnStart.class);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mBeforeInjectListeners.onRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onPostCreate(@Nullable final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mBeforeInjectListeners.onPostCreate(this, savedInstanceState);
        mSynchronizationHelper.queue(this, OnPostCreate.class, savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mBeforeInjectListeners.onRestart(this);
        mSynchronizationHelper.queue(this, OnRestart.class);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        mBeforeInjectListeners.onNewIntent(this, intent);
        mSynchronizationHelper.queue(this, OnNewIntent.class, intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mBeforeInjectListeners.onActivityResult(this, requestCode, resultCode, data);
        mSynchronizationHelper.queue(this, OnActivityResult.class, requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBeforeInjectListeners.onResume(this);
        mSynchronizationHelper.queue(this, OnResume.class);
    }

    @Override
    protected void onPause() {
        mBeforeInjectListeners.onPause(this);
        mSynchronizationHelper.queue(this, OnPause.class);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        mBeforeInjectListeners.onSaveInstanceState(this, outState);
    }

    @Override
    protected void onStop() {
        mBeforeInjectListeners.onStop(this);
        mSynchronizationHelper.queue(this, OnStop.class);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mBeforeInjectListeners.onDestroy(this);
        mSynchronizationHelper.queue(this, OnDestroy.class);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mSynchronizationHelper.queue(this, OnConfigurationChanged.class, newConfig);
    }

    @Override
    public void onBackPressed() {
        if (isInjectionComplete()) {
            mSynchronizationHelper.queue(this, OnBackPressed.class);
        } else {
            onBackPressedBeforeInject();
        }
    }

    /**
     * Back was pressed before injection completed. Finishes the activity by default.
     */
    protected void onBackPressedBeforeInject() {
        super.onBackPressed();
    }

    // ------------------------------------------------------------------------------------------
    // After-inject callbacks. Their names are "<event>AfterInject" (the event class name with a
    // lower-case first letter); the synchronization helper finds them by that name.
    // ------------------------------------------------------------------------------------------

    /**
     * Runs on the UI thread once injection is done.
     *
     * @param savedInstanceState the saved state, or null
     */
    protected void onCreateAfterInject(@Nullable final Bundle savedInstanceState) {
        mSynchronizationHelper.onInjectionComplete();
        dispatch(new OnCreate(this, savedInstanceState));
    }

    protected void onStartAfterInject() {
        dispatch(new OnStart(this));
    }

    protected void onPostCreateAfterInject(@Nullable final Bundle savedInstanceState) {
        dispatch(new OnPostCreate(this, savedInstanceState));
    }

    protected void onRestartAfterInject() {
        dispatch(new OnRestart(this));
    }

    protected void onNewIntentAfterInject(@Nullable final Intent intent) {
        dispatch(new OnNewIntent(this, intent));
    }

    protected void onActivityResultAfterInject(final int requestCode, final int resultCode, @Nullable final Intent data) {
        dispatch(new OnActivityResult(this, requestCode, resultCode, data));
    }

    protected void onResumeAfterInject() {
        dispatch(new OnResume(this));
    }

    protected void onPauseAfterInject() {
        dispatch(new OnPause(this));
    }

    protected void onStopAfterInject() {
        dispatch(new OnStop(this));
    }

    protected void onDestroyAfterInject() {
        dispatch(new OnDestroy(this));
        mSynchronizationHelper.shutdown();
    }

    protected void onConfigurationChangedAfterInject(@Nonnull final Configuration newConfig) {
        dispatch(new OnConfigurationChanged(this, newConfig));
    }

    /**
     * Back was pressed after injection completed. Finishes the activity by default.
     */
    protected void onBackPressedAfterInject() {
        dispatch(new OnBackPressed(this));
        super.onBackPressed();
    }
}
