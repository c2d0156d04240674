package com.amazon.avod.provider;

import amazon.android.di.AsyncDependencyInjectingContentProvider;

import android.app.ActivityManager;
import android.net.Uri;
import android.os.Process;

import com.amazon.avod.util.DLog;

/**
 * Base of the app's content providers: dependency injection on a background thread (see
 * {@link AsyncDependencyInjectingContentProvider}), and no keeping alive of a process that was
 * started in the background only to serve a provider.
 */
public abstract class BaseContentProvider extends AsyncDependencyInjectingContentProvider {

    /**
     * Checked once, when the first provider class is loaded, which is when the process starts.
     */
    private static final boolean SHOULD_LIVE = killWhenRunningInBackground();

    /**
     * Ends the process if it runs in the background: a process that Android started for a
     * content provider query while none of the app's components is in use would otherwise bring
     * up the whole application just to answer it.
     *
     * @return true if the process should live on; false if it was killed.
     */
    public static boolean killWhenRunningInBackground() {
        final ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        if (processInfo.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
            DLog.warnf("Content provider started in a background process (importance %s); ending the process",
                    processInfo.importance);
            Process.killProcess(Process.myPid());
            return false;
        }
        return true;
    }

    /**
     * Providers that serve typed content override {@link #getType(Uri)} or this method; by default
     * the content has no MIME type.
     */
    @Override
    public String getTypeAfterInject(final Uri uri) {
        return null;
    }
}
