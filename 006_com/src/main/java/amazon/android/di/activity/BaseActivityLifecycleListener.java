/*
 * Implements each activity lifecycle callback as a no-op, so a listener class can extend it and
 * override only the events it cares about. A subclass registered with ActivityLifecycleDispatcher
 * then receives every event but reacts only to those it overrides.
 */
package amazon.android.di.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@link BaseActivityLifecycleListener} is a basic implementation of the
 * {@link ActivityLifecycleListener} interface that makes subclassing easier.
 */
public abstract class BaseActivityLifecycleListener implements ActivityLifecycleListener {

    /**
     * The empty bodies ignore their arguments, so a null savedInstanceState, intent or bundle does
     * no harm here. An override that reads these arguments must handle the nullable ones itself.
     */
    @Override
    public void onCreate(@Nonnull Activity activity, @Nullable Bundle savedInstanceState) {}

    @Override
    public void onStart(@Nonnull Activity activity) {}

    @Override
    public void onRestoreInstanceState(
            @Nonnull Activity activity, @Nullable Bundle savedInstanceState) {}

    @Override
    public void onPostCreate(@Nonnull Activity activity, @Nullable Bundle savedInstanceState) {}

    @Override
    public void onRestart(@Nonnull Activity activity) {}

    @Override
    public void onNewIntent(@Nonnull Activity activity, @Nullable Intent intent) {}

    @Override
    public void onActivityResult(
            @Nonnull Activity activity, int requestCode, int resultCode, @Nullable Intent data) {}

    @Override
    public void onResume(@Nonnull Activity activity) {}

    @Override
    public void onPause(@Nonnull Activity activity) {}

    @Override
    public void onSaveInstanceState(@Nonnull Activity activity, @Nullable Bundle outState) {}

    @Override
    public void onStop(@Nonnull Activity activity) {}

    @Override
    public void onDestroy(@Nonnull Activity activity) {}

}
