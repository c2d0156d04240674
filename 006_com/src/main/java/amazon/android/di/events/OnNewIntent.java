package amazon.android.di.events;

import android.app.Activity;
import android.content.Intent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The running activity received a new intent ({@link Activity#onNewIntent(Intent)}).
 */
public class OnNewIntent extends LifecycleEventWithIntentData {
    private final Intent mIntent;

    public OnNewIntent(@Nonnull final Activity targetActivity, @Nullable final Intent intent) {
        super(targetActivity);
        mIntent = intent;
    }

    @Override
    @Nullable
    public Intent getIntentData() {
        return mIntent;
    }
}
