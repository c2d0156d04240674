// Stand-in for the device's supplemental dex loader (amazon.android.dexload), which cannot be had.
// The app ships no supplemental dex, so updating the class loader only marks the load as done.
package amazon.android.dexload;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

/**
 * Loads an app's supplemental dex files into its class loader.
 */
public class SupplementalDexLoader {
    private static final SupplementalDexLoader INSTANCE = new SupplementalDexLoader();

    private final CountDownLatch mLoaded = new CountDownLatch(1);

    private SupplementalDexLoader() {
    }

    public static SupplementalDexLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the supplemental dex files to the context's class loader (there are none here).
     *
     * @param context the app's base context
     * @param multithreaded whether the files may be loaded on several threads
     */
    public void updateClassLoader(final Context context, final boolean multithreaded) {
        mLoaded.countDown();
    }

    /**
     * Blocks until {@link #updateClassLoader} has run.
     */
    public void waitForLoad() {
        try {
            mLoaded.await();
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
