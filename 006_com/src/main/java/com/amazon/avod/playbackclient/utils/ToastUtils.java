package com.amazon.avod.playbackclient.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Toast helpers of the player screen.
 */
public final class ToastUtils {
    private ToastUtils() {
    }

    /**
     * Makes a toast shown in the middle of the screen; call {@link Toast#show()} to show it.
     *
     * @param context The context.
     * @param textResId The text's string resource.
     * @param duration {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}.
     * @return The toast.
     */
    @Nonnull
    public static Toast makeCenteredText(@Nonnull final Context context, final int textResId, final int duration) {
        Preconditions.checkNotNull(context, "context");
        final Toast toast = Toast.makeText(context, textResId, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}
