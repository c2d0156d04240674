package amazon.android.di.events;

import android.app.Activity;

import javax.annotation.Nonnull;

/**
 * The activity is being destroyed ({@link Activity#onDestroy()}).
 */
public class OnDestroy extends LifecycleEvent {
    public OnDestroy(@Nonnull final Activity targetActivity) {
        super(targetActivity);
    }
}
