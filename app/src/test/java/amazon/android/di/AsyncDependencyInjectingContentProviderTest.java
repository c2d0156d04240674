package amazon.android.di;

import static org.junit.Assert.assertEquals;

import amazon.android.di.impl.DependencyInjectorSupplier;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A provider call waits for the provider's injection before it is served. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncDependencyInjectingContentProviderTest {
    private static final Uri TITLES = Uri.parse("content://titles/title");

    /** Injects a {@link TitleProvider} with its title type. */
    public static class TitleInjector implements DependencyInjectorSupplier, DependencyInjector {
        public static TitleInjector getSingleton() {
            return new TitleInjector();
        }

        @Override
        public DependencyInjector get(@Nonnull final Context context) {
            return this;
        }

        @Override
        public void injectMembers(@Nonnull final Object object) {
            ((TitleProvider) object).mTitleType = "vnd.android.cursor.item/title";
        }

        @Override
        public <T> T getInstance(@Nonnull final Class<T> clazz) {
            throw new UnsupportedOperationException();
        }
    }

    /** A provider whose injection waits until the test lets it go on. */
    public static class TitleProvider extends AsyncDependencyInjectingContentProvider {
        static final CountDownLatch INJECTION_HELD = new CountDownLatch(1);
        String mTitleType;

        @Override
        public void preInjectionInitializeInBackground() {
            try {
                INJECTION_HELD.await();
            } catch (final InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public boolean onCreateAfterInject() {
            return mTitleType != null;
        }

        @Override
        public String getTypeAfterInject(final Uri uri) {
            return mTitleType;
        }

        @Override
        public Cursor queryAfterInject(final Uri uri, final String[] projection, final String selection,
                final String[] selectionArgs, final String sortOrder) {
            return null;
        }

        @Override
        public Uri insertAfterInject(final Uri uri, final ContentValues values) {
            return null;
        }

        @Override
        public int deleteAfterInject(final Uri uri, final String selection, final String[] selectionArgs) {
            return 0;
        }

        @Override
        public int updateAfterInject(final Uri uri, final ContentValues values, final String selection,
                final String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void aCallInterruptedWhileWaitingLeavesTheProviderToBeCreatedAfterInjection() throws Exception {
        DependencyInjectorFactory.initialize(TitleInjector.class);
        final TitleProvider provider = Robolectric.buildContentProvider(TitleProvider.class).create().get();

        // A caller's thread is interrupted while its call waits for the held-back injection.
        final AtomicReference<Object> outcome = new AtomicReference<>();
        final Thread caller = new Thread(() -> {
            try {
                outcome.set(provider.getType(TITLES));
            } catch (final RuntimeException e) {
                outcome.set(e);
            }
        });
        caller.start();
        while (caller.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        caller.interrupt();
        caller.join();
        assertEquals(IllegalStateException.class, outcome.get().getClass());

        // Once injected, the provider is created and serves calls.
        TitleProvider.INJECTION_HELD.countDown();
        assertEquals("vnd.android.cursor.item/title", provider.getType(TITLES));
    }
}
