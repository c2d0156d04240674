package amazon.android.di.events;

import android.app.Activity;

import javax.annotation.Nonnull;

/**
 * The activity is started again after it was stopped ({@link Activity#onRestart()}).
 */
public class OnRestart extends LifecycleEvent {
    public OnRestart(@Nonnull final Activity targetActivity) {
        super(targetActivity);
    }
}
