package amazon.android.di;

import amazon.android.di.internal.DependencyInjectingInitializer;
import amazon.android.di.internal.InitializingAndroidComponent;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A {@link ContentProvider} whose dependencies are injected on a background thread when it is
 * created. Every operation waits for injection and then runs its {@code ...AfterInject}
 * counterpart, which subclasses implement.
 */
public abstract class AsyncDependencyInjectingContentProvider extends ContentProvider implements InitializingAndroidComponent {
    private DependencyInjectingInitializer mInitializer;
    private final AtomicBoolean mCreatedAfterInject = new AtomicBoolean(false);
    private volatile boolean mCreateResult = true;

    @Override
    public final boolean onCreate() {
        mInitializer = DependencyInjectingInitializer.forContentProvider(this);
        mInitializer.startInjection(this);
        return true;
    }

    @Override
    public void preInjectionInitializeInBackground() {
    }

    @Override
    public void postInjectionInitializeInBackground() {
    }

    @Override
    public final void onInitalizationComplete() {
        createAfterInjectOnce();
    }

    /**
     * Runs once the provider is injected: on the UI thread when initialization completes, or
     * earlier on the first operation that needs it.
     *
     * @return whether the provider was successfully created
     */
    public boolean onCreateAfterInject() {
        return true;
    }

    private void createAfterInjectOnce() {
        synchronized (mCreatedAfterInject) {
            if (mCreatedAfterInject.compareAndSet(false, true)) {
                mCreateResult = onCreateAfterInject();
            }
        }
    }

    /**
     * Waits until the provider can serve calls. Off the UI thread this waits for the whole
     * initialization; on the UI thread (which runs the last step of it) it waits for injection and
     * runs {@link #onCreateAfterInject()} itself if that has not happened yet.
     */
    private void waitUntilReady() {
        final boolean waited;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            waited = mInitializer.waitUntilAfterInjection();
        } else {
            waited = mInitializer.waitUntilAfterInitialization();
        }
        if (!waited) {
            throw new IllegalStateException(getClass().getSimpleName() + " was interrupted while waiting for injection");
        }
        createAfterInjectOnce();
        if (!mCreateResult) {
            throw new IllegalStateException(getClass().getSimpleName() + " failed to initialize");
        }
    }

    @Override
    public final Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        waitUntilReady();
        return queryAfterInject(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(final Uri uri) {
        waitUntilReady();
        return getTypeAfterInject(uri);
    }

    @Override
    public final Uri insert(final Uri uri, final ContentValues values) {
        waitUntilReady();
        return insertAfterInject(uri, values);
    }

    @Override
    public final int bulkInsert(final Uri uri, final ContentValues[] values) {
        waitUntilReady();
        return bulkInsertAfterInject(uri, values);
    }

    @Override
    public final int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        waitUntilReady();
        return deleteAfterInject(uri, selection, selectionArgs);
    }

    @Override
    public final int update(final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        waitUntilReady();
        return updateAfterInject(uri, values, selection, selectionArgs);
    }

    @Override
    public final ContentProviderResult[] applyBatch(final ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        waitUntilReady();
        return applyBatchAfterInject(operations);
    }

    public abstract Cursor queryAfterInject(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder);

    public abstract String getTypeAfterInject(Uri uri);

    public abstract Uri insertAfterInject(Uri uri, ContentValues values);

    public abstract int deleteAfterInject(Uri uri, String selection, String[] selectionArgs);

    public abstract int updateAfterInject(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    /**
     * Inserts the rows one by one through {@link #insertAfterInject}, like
     * {@link ContentProvider#bulkInsert}.
     *
     * @return the number of rows inserted
     */
    public int bulkInsertAfterInject(final Uri uri, final ContentValues[] values) {
        int count = 0;
        for (final ContentValues value : values) {
            if (insertAfterInject(uri, value) != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Applies the operations one by one, like {@link ContentProvider#applyBatch}.
     */
    public ContentProviderResult[] applyBatchAfterInject(final ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        return super.applyBatch(operations);
    }
}
