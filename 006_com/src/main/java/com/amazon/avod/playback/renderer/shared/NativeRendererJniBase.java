package com.amazon.avod.playback.renderer.shared;

import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

/**
 * Base for the JNI bindings. Ownership is static, so it is shared by every renderer in the
 * process.
 */
public abstract class NativeRendererJniBase {
    /**
     * Used to ensure that only one instance of the native code is active at a time.
     */
    private static final Semaphore SINGLE_ACCESS_SEMAPHORE = new Semaphore(1, /*fair*/ true);

    /**
     * Blocks until ownership of the native libraries is acquired
     *
     * @return true if the semaphore was acquired to allow for ownership of the native libraries
     */
    public static boolean acquireOwnership() {
        try {
            // With a single permit, a second renderer blocks here until the first one disposes.
            // Fairness serves waiting threads in arrival order.
            SINGLE_ACCESS_SEMAPHORE.acquire();
            return true;
        } catch (final InterruptedException e) {
            DLog.exception(e, "Acquiring the single-access semaphore");
            // Restores the interrupt flag that InterruptedException cleared. Returning false tells
            // the caller no permit is held.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Releases ownership of the native libraries and allows another thread/component to acquire ownership
     */
    public static void releaseOwnership() {
        // Adds a permit unconditionally. It must pair with a successful acquireOwnership, or more
        // than one owner becomes possible.
        SINGLE_ACCESS_SEMAPHORE.release();
    }

    protected void checkNativeLibraryVersion(final String libName) {
        final String actualVersion = getNativeLibraryVersion();
        final String expectedVersion = getExpectedLibraryVersion();
        final String nativeCompileTime = getNativeCodeCompileTime();

        DLog.logf("%s library: version %s, compile time %s", libName, actualVersion, nativeCompileTime);

        // Requires an exact string match. Any mismatch throws IllegalStateException before the
        // library is used.
        Preconditions.checkState(actualVersion.equals(expectedVersion),
                "FATAL DEPLOYMENT ERROR: This AIV app is built to run with version %s of the lib%s.so library, " +
                        "but version %s was found on this device", expectedVersion, libName, actualVersion);
    }

    /**
     * Takes longs; NativeRendererBase.initialize passes ints, which are widened.
     */
    protected abstract void createRenderer(final long behaviourBitmask,
                                           final long verboseDiagnosticsBitmask,
                                           final int predictedAudioStreamType) throws PlaybackException, OutOfMemoryError;

    protected abstract void terminateRenderer();

    public abstract ByteBuffer getStatisticsBuffer();

    public abstract int getWritableAudioRegion(final int regionSize) throws PlaybackException;

    public abstract int getWritableVideoRegion(final int regionSize) throws PlaybackException;

    public abstract ByteBuffer allocateCyclicAudioBuffer(final int bufferSize) throws OutOfMemoryError;

    public abstract ByteBuffer allocateCyclicVideoBuffer(final int bufferSize) throws OutOfMemoryError;

    public abstract void setPlayReadyHeader(final byte[] drmHeader) throws PlaybackException, OutOfMemoryError;

    public abstract void setVideoRegion(
            int left,
            int top,
            int width,
            int height) throws PlaybackException;

    /**
     * Both timestamps are in microseconds.
     */
    public abstract void submitSample(
            boolean isEncrypted,
            int sampleType,
            int offset,
            int size,
            int subsampleCount,
            long timestampMicros,
            long decodeTimeMicros,
            int flags) throws PlaybackException;

    public abstract void pauseRenderer() throws PlaybackException;

    public abstract void resumeRenderer() throws PlaybackException;

    public abstract void waitForSetPlayReadyHeader() throws PlaybackException;

    public abstract void flushRenderer() throws PlaybackException;

    /**
     * Gets the version of the native library, which will be validated
     * against {@link #getExpectedLibraryVersion()}
     *
     * @return the native library version, compared against {@link #getExpectedLibraryVersion()}
     */
    protected abstract String getNativeLibraryVersion();

    /**
     * Retrieves the expected version of the native library that this Java code was built against
     *
     * @return the version string that {@link #getNativeLibraryVersion()} must match
     */
    protected abstract String getExpectedLibraryVersion();

    /**
     * @return a human-readable description of the native library's compile time
     */
    protected abstract String getNativeCodeCompileTime();
}
