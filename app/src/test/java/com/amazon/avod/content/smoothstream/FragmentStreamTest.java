package com.amazon.avod.content.smoothstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.downloading.ContentAccessor;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.sampling.mp4.Fragment;
import com.amazon.avod.playback.sampling.mp4.FragmentParser;
import com.google.common.util.concurrent.Uninterruptibles;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The fragments a stream hands its reader after seeks and restarts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragmentStreamTest {
    private final ContentManagementEventBus mEventBus = new ContentManagementEventBus();
    private final ExecutorService mFirstExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService mSecondExecutor = Executors.newSingleThreadExecutor();

    @After
    public void shutDownExecutors() {
        mFirstExecutor.shutdownNow();
        mSecondExecutor.shutdownNow();
    }

    @Test
    public void aSeekDuringTheRetryOfACorruptFragmentIsReadFromTheSeekTarget() throws Exception {
        final CountDownLatch firstReadStarted = new CountDownLatch(1);
        final CountDownLatch seeked = new CountDownLatch(1);
        final AtomicInteger reads = new AtomicInteger();
        final ContentAccessor accessor = accessor((uri, buffer) -> {
            if (reads.getAndIncrement() == 0) {
                firstReadStarted.countDown();
                Uninterruptibles.awaitUninterruptibly(seeked);
                // A box that is not a movie fragment.
                return write(buffer, uri, new byte[] {0, 0, 0, 8, 'f', 'r', 'e', 'e'});
            }
            return write(buffer, uri, fragment('x'));
        });
        final FragmentStream stream = stream(accessor);

        stream.start(TimeSpan.fromSeconds(0), mFirstExecutor);
        firstReadStarted.await();
        stream.seekTo(TimeSpan.fromSeconds(5));
        seeked.countDown();

        assertEquals(5, readNext(stream).getURI().getChunkIndex());
        stream.stop();
    }

    @Test
    public void aRestartWhileTheOldReadRunsReadsItsOwnFragment() throws Exception {
        final CountDownLatch oldReadStarted = new CountDownLatch(1);
        final CountDownLatch newReadWritten = new CountDownLatch(1);
        final CountDownLatch oldReadWritten = new CountDownLatch(1);
        final AtomicInteger reads = new AtomicInteger();
        final ContentAccessor accessor = accessor((uri, buffer) -> {
            if (reads.getAndIncrement() == 0) {
                oldReadStarted.countDown();
                Uninterruptibles.awaitUninterruptibly(newReadWritten);
                final FragmentStreamRequestResult result = write(buffer, uri, fragment('A'));
                oldReadWritten.countDown();
                return result;
            }
            final FragmentStreamRequestResult result = write(buffer, uri, fragment('B'));
            newReadWritten.countDown();
            Uninterruptibles.awaitUninterruptibly(oldReadWritten);
            return result;
        });
        final FragmentStream stream = stream(accessor);

        stream.start(TimeSpan.fromSeconds(0), mFirstExecutor);
        oldReadStarted.await();
        stream.stop();
        stream.start(TimeSpan.fromSeconds(0), mSecondExecutor);

        assertEquals('B', readNext(stream).getFragment().getSampleData(0).get(0));
        stream.stop();
    }

    @Test
    public void aFragmentParsedDuringASeekIsReleased() throws Exception {
        final CountDownLatch parsing = new CountDownLatch(1);
        final CountDownLatch seeked = new CountDownLatch(1);
        final AtomicReference<Fragment> firstFragment = new AtomicReference<>();
        final FragmentParser parser = new FragmentParser() {
            @Override
            public Fragment parse(final byte[] data, final int offset, final int length) throws ContentException {
                final Fragment fragment = super.parse(data, offset, length);
                if (firstFragment.compareAndSet(null, fragment)) {
                    parsing.countDown();
                    Uninterruptibles.awaitUninterruptibly(seeked);
                }
                return fragment;
            }
        };
        final FragmentStream stream = stream(accessor((uri, buffer) -> write(buffer, uri, fragment('x'))), parser);

        stream.start(TimeSpan.fromSeconds(0), mFirstExecutor);
        parsing.await();
        stream.seekTo(TimeSpan.fromSeconds(5));
        seeked.countDown();

        // The seek target's task runs after the first task on the same thread.
        assertEquals(5, readNext(stream).getURI().getChunkIndex());
        assertThrows(IllegalStateException.class, () -> firstFragment.get().getSampleData(0));
        stream.stop();
    }

    private interface Reader {
        FragmentStreamRequestResult read(SmoothStreamingURI uri, GrowableBuffer buffer);
    }

    private FragmentStream stream(final ContentAccessor accessor) {
        return stream(accessor, new FragmentParser());
    }

    private FragmentStream stream(final ContentAccessor accessor, final FragmentParser parser) {
        final SmoothStreamingStreamIndex index = (SmoothStreamingStreamIndex) Proxy.newProxyInstance(
                SmoothStreamingStreamIndex.class.getClassLoader(), new Class<?>[] {SmoothStreamingStreamIndex.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getChunkIndex":
                            return (int) (((TimeSpan) args[0]).getTotalMilliseconds() / 1000);
                        case "getNumChunks":
                            return 10;
                        case "isAudio":
                        case "isVideo":
                            return false;
                        default:
                            return null;
                    }
                });
        final PlayableContent content = new PlayableContent("title", false);
        final ContentSessionContext context = (ContentSessionContext) Proxy.newProxyInstance(
                ContentSessionContext.class.getClassLoader(), new Class<?>[] {ContentSessionContext.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getContent":
                            return content;
                        case "getSessionType":
                            return ContentSessionType.STREAMING;
                        default:
                            return null;
                    }
                });
        final DataConnection connection = (DataConnection) Proxy.newProxyInstance(
                DataConnection.class.getClassLoader(), new Class<?>[] {DataConnection.class},
                (proxy, method, args) -> method.getName().equals("hasDataConnection") ? true : null);
        return new FragmentStream(context, index, parser, mEventBus, accessor, connection,
                new FpsReporter(mEventBus));
    }

    private static ContentAccessor accessor(final Reader reader) {
        return (ContentAccessor) Proxy.newProxyInstance(ContentAccessor.class.getClassLoader(),
                new Class<?>[] {ContentAccessor.class},
                (proxy, method, args) -> method.getName().equals("getFragmentStream")
                        ? reader.read((SmoothStreamingURI) args[0], (GrowableBuffer) args[1]) : null);
    }

    private static FragmentStreamRequestResult write(final GrowableBuffer buffer, final SmoothStreamingURI uri,
            final byte[] bytes) {
        buffer.ensureCapacity(bytes.length);
        System.arraycopy(bytes, 0, buffer.getBuffer(), 0, bytes.length);
        return new FragmentStreamRequestResult(uri, buffer, bytes.length);
    }

    /** A movie fragment of one sample, one byte long, that holds the given byte. */
    private static byte[] fragment(final char sample) {
        return new byte[] {
                0, 0, 0, 56, 'm', 'o', 'o', 'f',
                0, 0, 0, 48, 't', 'r', 'a', 'f',
                0, 0, 0, 20, 't', 'f', 'h', 'd', 0, 0, 0, 8, 0, 0, 0, 1, 0, 0, 0, 1,
                0, 0, 0, 20, 't', 'r', 'u', 'n', 0, 0, 2, 0, 0, 0, 0, 1, 0, 0, 0, 1,
                0, 0, 0, 9, 'm', 'd', 'a', 't', (byte) sample};
    }

    private static FragmentStream.FragmentWrapper readNext(final FragmentStream stream) throws Exception {
        final long deadline = System.nanoTime() + 10_000_000_000L;
        FragmentStream.FragmentWrapper fragment = stream.readNext();
        while (fragment == null && System.nanoTime() < deadline) {
            Thread.sleep(1);
            fragment = stream.readNext();
        }
        assertTrue("no fragment was read", fragment != null);
        return fragment;
    }
}
