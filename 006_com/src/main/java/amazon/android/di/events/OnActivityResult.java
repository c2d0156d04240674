package amazon.android.di.events;

import android.app.Activity;
import android.content.Intent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An activity started for a result has returned
 * ({@link Activity#onActivityResult(int, int, Intent)}). Its intent data is the result's data.
 */
public class OnActivityResult extends LifecycleEventWithIntentData {
    private final int mRequestCode;
    private final int mResultCode;
    private final Intent mData;

    public OnActivityResult(@Nonnull final Activity targetActivity, final int requestCode, final int resultCode,
            @Nullable final Intent data) {
        super(targetActivity);
        mRequestCode = requestCode;
        mResultCode = resultCode;
        mData = data;
    }

    /**
     * @return the request code the activity was started with
     */
    public int getRequestCode() {
        return mRequestCode;
    }

    /**
     * @return the result code the started activity returned
     */
    public int getResultCode() {
        return mResultCode;
    }

    @Override
    @Nullable
    public Intent getIntentData() {
        return mData;
    }
}
