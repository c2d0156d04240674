/*
 * Collapses every activity lifecycle callback of ActivityLifecycleListener into one hook. Each of
 * the twelve overrides ignores its activity, bundle, intent and result arguments and calls
 * runAction, so a subclass supplies only that method and it fires on creation, restoration, focus
 * changes, saving and teardown alike.
 */
package com.amazon.avod.client.activity.clickstream;

import amazon.android.di.activity.ActivityLifecycleListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Parent class that simplifies the execution of the same action for multiple lifecycle events.
 */
abstract class SingleActionActivityLifecycleListener implements ActivityLifecycleListener {
    @Override
    public void onCreate(@Nonnull final Activity activity, @Nullable final Bundle savedInstanceState) {
        runAction();
    }

    @Override
    public void onStart(@Nonnull final Activity activity) {
        runAction();
    }

    @Override
    public void onRestoreInstanceState(@Nonnull final Activity activity, @Nullable final Bundle savedInstanceState) {
        runAction();
    }

    @Override
    public void onPostCreate(@Nonnull final Activity activity, @Nullable final Bundle savedInstanceState) {
        runAction();
    }

    @Override
    public void onRestart(@Nonnull final Activity activity) {
        runAction();
    }

    @Override
    public void onNewIntent(@Nonnull final Activity activity, @Nullable final Intent intent) {
        runAction();
    }

    /**
     * The request code, result code and returned data are dropped, so runAction cannot tell which
     * result arrived or whether it succeeded.
     */
    @Override
    public void onActivityResult(@Nonnull final Activity activity, final int reqCode,
                                 final int resultCode, @Nullable final Intent data) {
        runAction();
    }

    @Override
    public void onResume(@Nonnull final Activity activity) {
        runAction();
    }

    @Override
    public void onPause(@Nonnull final Activity activity) {
        runAction();
    }

    @Override
    public void onSaveInstanceState(@Nonnull final Activity activity, @Nullable final Bundle outState) {
        runAction();
    }

    @Override
    public void onStop(@Nonnull final Activity activity) {
        runAction();
    }

    @Override
    public void onDestroy(@Nonnull final Activity activity) {
        runAction();
    }

    /**
     * Called with no arguments on each lifecycle callback, so a normal launch (create, start,
     * post-create, resume) runs it four times; implementations should expect repeated calls.
     */
    protected abstract void runAction();
}
