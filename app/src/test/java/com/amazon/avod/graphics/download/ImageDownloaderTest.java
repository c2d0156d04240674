package com.amazon.avod.graphics.download;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amazon.avod.acos.PlatformStorage;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.ISicsObserver;
import com.amazon.sics.SicsError;
import com.google.common.collect.ImmutableSet;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The images a blocking batch download reports as failed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageDownloaderTest {
    private final ExecutorService mWaiter = Executors.newSingleThreadExecutor();

    @After
    public void shutDownWaiter() {
        mWaiter.shutdownNow();
    }

    @Test
    public void theFailureOfTheLastImageIsReported() throws Exception {
        // The SICS thread: the test runs what is posted to it.
        final List<Runnable> posted = new CopyOnWriteArrayList<>();
        final CountDownLatch downloadPosted = new CountDownLatch(2);
        final Handler sicsHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(final Message message, final long uptimeMillis) {
                posted.add(message.getCallback());
                downloadPosted.countDown();
                return true;
            }
        };
        final PlatformStorage storage = (PlatformStorage) Proxy.newProxyInstance(
                PlatformStorage.class.getClassLoader(), new Class<?>[] {PlatformStorage.class},
                (proxy, method, args) -> method.getName().equals("isSharedStoragePresent") ? false : null);
        final ImageDownloader downloader = new ImageDownloader(storage, null, RuntimeEnvironment.getApplication(),
                sicsHandler, "images", null);

        final IFileIdentifier id = FileIdentifiers.valueOf("http://images/a.jpg");
        final AtomicReference<Future<ImmutableSet<IFileIdentifier>>> result = new AtomicReference<>();
        final AtomicReference<ISicsObserver> observer = new AtomicReference<>();
        final ISicsImage image = (ISicsImage) Proxy.newProxyInstance(ISicsImage.class.getClassLoader(),
                new Class<?>[] {ISicsImage.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getFileIdentifier":
                            // Gives the waiter the time to finish if the failure has already released it.
                            try {
                                result.get().get(500, TimeUnit.MILLISECONDS);
                            } catch (final TimeoutException e) {
                                // Still waiting for this failure.
                            }
                            return id;
                        case "registerObserver":
                            observer.set((ISicsObserver) args[0]);
                            return null;
                        default:
                            return null;
                    }
                });
        final ISicsCache cache = (ISicsCache) Proxy.newProxyInstance(ISicsCache.class.getClassLoader(),
                new Class<?>[] {ISicsCache.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "get":
                            return image;
                        case "isReady":
                        case "startTransaction":
                        case "commitTransaction":
                            return true;
                        default:
                            return null;
                    }
                });
        final Field cacheField = ImageDownloader.class.getDeclaredField("mSicsCache");
        cacheField.setAccessible(true);
        cacheField.set(downloader, cache);

        result.set(mWaiter.submit(() -> downloader.downloadAndWaitForAllImages(ImmutableSet.of(id))));
        downloadPosted.await();
        posted.get(1).run();
        observer.get().onSicsError(image, new SicsError(id, "not found", null, SicsError.Type.DownloadError));

        assertEquals(ImmutableSet.of(id), result.get().get());
    }
}
