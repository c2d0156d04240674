/*
 * Passes each activity lifecycle callback it receives on to every listener registered with it, so
 * the activity only has to hold this one object while many listeners observe it. Listeners are
 * added and removed through register and unregister, which may be called from any thread. Each
 * callback walks the current listener set in registration order and passes its arguments through
 * unchanged.
 */
package amazon.android.di.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * ActivityLifecycleDispatcher is an implementation of {@link ActivityLifecycleListener} that will
 * notify all registered listeners when the various activity events are dispatched to it.
 *
 * <p>This class is thread-safe.
 */
@ThreadSafe
public class ActivityLifecycleDispatcher implements ActivityLifecycleListener {

    /**
     * A copy-on-write set ignores a listener that is already present (by equals) and keeps
     * insertion order. Each loop below iterates a snapshot, so a listener that registers or
     * unregisters during dispatch causes no ConcurrentModificationException and does not change
     * who receives the event in progress. The change takes effect from the next callback.
     */
    private final Collection<ActivityLifecycleListener> mListeners =
            new CopyOnWriteArraySet<ActivityLifecycleListener>();

    /**
     * Registers an {@link ActivityLifecycleListener} to receive activity events.
     *
     * @param listener listener to receive activity events.
     */
    public void register(@Nonnull ActivityLifecycleListener listener) {
        // checkNotNull throws NullPointerException for null before the set is touched and
        // otherwise returns the listener. Registering the same listener twice leaves one entry, so
        // it is still notified once per event.
        mListeners.add(Preconditions.checkNotNull(listener));
    }

    /**
     * Unregisters an {@link ActivityLifecycleListener} from receiving activity events.
     *
     * @param listener listener to unregister.
     */
    public void unregister(@Nonnull ActivityLifecycleListener listener) {
        // Removing a listener that was never registered leaves the set unchanged.
        mListeners.remove(Preconditions.checkNotNull(listener));
    }

    @Override
    public void onCreate(@Nonnull Activity activity, @Nullable Bundle savedInstanceState) {
        // Listeners are called one after another on the calling thread. If one throws, the
        // exception propagates and the listeners after it in the set miss this event.
        for (ActivityLifecycleListener listener : mListeners) {
            listener.onCreate(activity, savedInstanceState);
        }
    }

    @Override
    public void onStart(@Nonnull Activity activity) {
        for (ActivityLifecycleListener listener : mListeners) {
            listener.onStart(activity);
        }
    }

    @Override
    public void onRestoreInstanceState(
            @Nonnull Activity activity, @Nullable Bundle savedInstanceState) {
        for (ActivityLifecycleListener listener : mListeners) {
            listener.onRestoreInstanceState(activity, savedInstanceState);
        }
    }

    @Override
    public void onPostCreate(@Nonnull Activity activity, @Nullable Bundle savedInstanceState) {
        for (ActivityLifecycleListener listener : mListeners) {
            listener.onPostCreate(activity, savedInstanceState);
        }
    }

    @Override
    public void onRestart(@Nonnull Activity activity) {
        for (ActivityLifecycleListener listener : mListeners) {
            listener.onRestart(activity);
        }
    }

    @Override
    public void onNewIntent(@Nonnull Activity activity, @Nullable Intent intent) {
        for (ActivityLifecycleListener listener : mListeners) {
            listener.onNewIntent(activity, intent);
        }
    }

    @Override
    public void onActivityResult(
            @Nonnull Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        for (ActivityLifecycleListener listener : mListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume(@Nonnull Activity activity) {
        for (ActivityLifecycleListener listener : mListeners) {
            listener.onResume(activity);
        }
    }

    @Override
    public void onPause(@Nonnull Activity activity) {
        for (ActivityLifecycleListener listener : mListeners) {
            listener.onPause(activity);
        }
    }

    @Override
    public void onSaveInstanceState(@Nonnull Activity activity, @Nullable Bundle outState) {
        for (ActivityLifecycleListener listener : mListeners) {
            listener.onSaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onStop(@Nonnull Activity activity) {
        for (ActivityLifecycleListener listener : mListeners) {
            listener.onStop(activity);
        }
    }

    @Override
    public void onDestroy(@Nonnull Activity activity) {
        for (ActivityLifecycleListener listener : mListeners) {
            listener.onDestroy(activity);
        }
    }
}
