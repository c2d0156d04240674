package amazon.android.di.events;

import android.app.Activity;
import android.os.Bundle;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The activity's start-up is complete ({@link Activity#onPostCreate(Bundle)}).
 */
public class OnPostCreate extends LifecycleEvent {
    private final Bundle mSavedInstanceState;

    public OnPostCreate(@Nonnull final Activity targetActivity, @Nullable final Bundle savedInstanceState) {
        super(targetActivity);
        mSavedInstanceState = savedInstanceState;
    }

    /**
     * @return the state saved by an earlier instance, or null on a fresh start
     */
    @Nullable
    public Bundle getSavedInstanceState() {
        return mSavedInstanceState;
    }
}
