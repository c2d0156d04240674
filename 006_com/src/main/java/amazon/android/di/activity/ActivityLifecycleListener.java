package amazon.android.di.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Receives an activity's lifecycle callbacks as they happen. {@link BaseActivityLifecycleListener}
 * implements every method as a no-op.
 */
public interface ActivityLifecycleListener {
    void onCreate(@Nonnull Activity activity, @Nullable Bundle savedInstanceState);

    void onStart(@Nonnull Activity activity);

    void onRestoreInstanceState(@Nonnull Activity activity, @Nullable Bundle savedInstanceState);

    void onPostCreate(@Nonnull Activity activity, @Nullable Bundle savedInstanceState);

    void onRestart(@Nonnull Activity activity);

    void onNewIntent(@Nonnull Activity activity, @Nullable Intent intent);

    void onActivityResult(@Nonnull Activity activity, int requestCode, int resultCode, @Nullable Intent data);

    void onResume(@Nonnull Activity activity);

    void onPause(@Nonnull Activity activity);

    void onSaveInstanceState(@Nonnull Activity activity, @Nullable Bundle outState);

    void onStop(@Nonnull Activity activity);

    void onDestroy(@Nonnull Activity activity);
}
