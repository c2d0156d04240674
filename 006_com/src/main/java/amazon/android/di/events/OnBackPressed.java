package amazon.android.di.events;

import android.app.Activity;

import javax.annotation.Nonnull;

/**
 * The user pressed back ({@link Activity#onBackPressed()}).
 */
public class OnBackPressed extends LifecycleEvent {
    public OnBackPressed(@Nonnull final Activity targetActivity) {
        super(targetActivity);
    }
}
