package amazon.android.di.events;

import android.app.Activity;

import javax.annotation.Nonnull;

/**
 * The activity is leaving the foreground ({@link Activity#onPause()}).
 */
public class OnPause extends LifecycleEvent {
    public OnPause(@Nonnull final Activity targetActivity) {
        super(targetActivity);
    }
}
