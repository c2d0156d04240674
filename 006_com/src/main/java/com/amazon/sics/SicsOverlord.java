package com.amazon.sics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.amazon.sau.IObjectPool;
import com.amazon.sau.ParamCheck;
import com.amazon.sau.UnboundedObjectPool;
import com.amazon.sau.Utils;
import com.amazon.sau.logging.LogLevel;
import com.amazon.sau.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class is in charge of tracking the internal state of all relevant images and propagating changes 
 * on their target state throughout the graph, prioritizing transitions according to the priority
 * of each image and following the graph transition order.
 */
class SicsOverlord extends Handler {

    private static final String INTERNAL_TAG = Utils.getTag(SicsOverlord.class); /** Class tag for logging. */
    private final Logger log; /** Internal library log. */

    private final    Object shutdownNotifier        = new Object(); /** Notifier to notify on shutdown.  */
    private          boolean initializationCompleted = false;       /** If true, Overlord is initialized  */
    private          boolean isShutdown             = false;       /** If true, shutdown was requested   */
    private          boolean isFullyShutdown        = false;       /** When true, shutdown is completed  */

    static final int    MSG_LOAD_IMAGES   = 1; /** Loads images */
    static final int    MSG_INTERNAL_TRANSITION_SUCCESSFUL = 2; /** Transition message */
    static final int    MSG_INTERNAL_TRANSITION_CANCELLED = 3; /** Transition message */
    static final int    MSG_INTERNAL_TRANSITION_FAILED =4;  /** Transition message */
    static final int    MSG_INIT_OVERLORD = 5; /** Init message */
    static final int    MSG_SHUTDOWN      = 6; /** Shutdown message */
    static final int    MSG_TRIM_MEMORY  = 7; /** Trim memory message */

    private final InternalImageStateTrackerFactory imageTrackerFactory; /** Handles all image tracking objects  */
    private final SicsGraph                        graph;               /** Resources graph (has all handlers) */
    private final SicsInternalConfig               config;              /** Library configuration.             */
    private final SicsCache                        cacheApi;            /** Api to send back responses.        */
    private final IObjectPool<CommandRequestPayload> payloadPool;       /** Command payload reuse pool.        */

    /**
     * Class constructor.
     *
     * @param loop      The message loop to process requests.
     * @param graph     The resources graph with all handlers.
     * @param config    Library configuration.
     * @param cacheApi  Sics Cache api to use for responses.
     */
    SicsOverlord(Looper loop, SicsGraph graph, SicsInternalConfig config, SicsCache cacheApi) {
        super(loop);

        this.cacheApi = cacheApi;
        this.graph    = graph;
        this.config   = config;

        imageTrackerFactory = new InternalImageStateTrackerFactory(this);
        this.log = new Logger(INTERNAL_TAG, config.getName(), config.getLogLevel());

        // The pool starts with one payload and grows quadratically. destroy does nothing because
        // payloads hold only references.
        payloadPool = new UnboundedObjectPool<>(new ReentrantLock(), new IObjectPool.IFactory<CommandRequestPayload>() {
            @Override
            public CommandRequestPayload create() { return new CommandRequestPayload(); }

            @Override
            public void destroy(CommandRequestPayload object) { }

            @Override
            public CommandRequestPayload[] createArray(int size) { return new CommandRequestPayload[size]; }
        }, 1, UnboundedObjectPool.GrowthMethod.QUADRATIC_GROWTH);
    }

    /** It starts the processing loop for this object by sending the first message. */
    void start() {
        Message msg = this.obtainMessage();
        msg.what = MSG_INIT_OVERLORD;
        msg.sendToTarget();
    }

    /** Obtains a payload container from the pool to send a request through. */
    CommandRequestPayload obtainPayload() {
        return payloadPool.obtain();
    }

    /** Releases the payload back to the pool to be reused. */
    void releasePayload(CommandRequestPayload payload) {
        payloadPool.release(payload);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void handleMessage(final Message msg) {

        // Ignore all messages after shutting down.
        if (isFullyShutdown) { return; }
        
        // The trackers, flags and HashMap below are not synchronized, so only the looper thread
        // may run this.
        if (Thread.currentThread().getId() != this.getLooper().getThread().getId()) {
            throw new IllegalStateException("You are not allowed to call this method from another thread. Please use sendMessage() instead.");
        }
        // If this is not the first message and the overlord is not initialized yet, error.
        if (msg.what != MSG_INIT_OVERLORD && !initializationCompleted) {
            // start() posts the init message; every other message type depends on the state it
            // sets up.
            throw new IllegalStateException("Unexected message received: received before initialization message.");
        }

        // Unknown message codes do nothing here but still reach the shutdown check.
        switch (msg.what) {

            case MSG_INIT_OVERLORD:
                handleInitOverlord();
                break;

            case MSG_LOAD_IMAGES:
                handleLoadImages((SicsRequestDispatcher.Request) msg.obj);
                break;

            case MSG_INTERNAL_TRANSITION_SUCCESSFUL:
                handleTransitionSuccessful((CommandRequestPayload) msg.obj);
                break;

            case MSG_INTERNAL_TRANSITION_CANCELLED:
                handleTransitionCancelled((CommandRequestPayload) msg.obj);
                break;

            case MSG_INTERNAL_TRANSITION_FAILED:
                handleTransitionFailed((CommandRequestPayload) msg.obj);
                break;

            case MSG_TRIM_MEMORY:
                handleTrimMemory();
                break;

            case MSG_SHUTDOWN:
                handleShutdown();
                break;
        }

        // This runs after every message, so shutdown finishes on whichever message leaves no
        // trackers behind.
        checkForShutdown();
    }

    /**
     * When called it will only return once shutdown of the overlord was completed or the timeout elapsed.
     * This method blocks the caller thread! */
    public void waitForShutdown(long timeoutMs) {
        // Do not call this on the looper thread: the wait would block the loop that has to process
        // the shutdown. A timeout of 0 waits without limit.
        Message msg = this.obtainMessage(MSG_SHUTDOWN);
        msg.sendToTarget();
        synchronized (shutdownNotifier) {
            try {
                // This returns on timeout as well, with no indication of whether shutdown
                // completed.
                long deadline = System.currentTimeMillis() + timeoutMs;
                long remaining = timeoutMs;
                while (!isFullyShutdown && (timeoutMs == 0 || remaining > 0)) {
                    shutdownNotifier.wait(timeoutMs == 0 ? 0 : remaining);
                    remaining = deadline - System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                log.e("Failed to wait for shutdown: interrupted.");
            }
        }
    }

    /**
     * Initialization step in the overlord loop: initializes the graph and reports the current caching state. */
    private void handleInitOverlord() {

        // Initialize graph with the image tracker factory.
        graph.initialize(imageTrackerFactory);

        // Notify of current caching state to the API.
        ArrayList<Pair<IFileIdentifier, SicsInternalState>> readyItems = new ArrayList<>();
        // Reports every tracker that graph.initialize registered through the factory, with the
        // state each one starts in.
        for (SicsInternalStateTracker imageTracker : imageTrackerFactory) {
            readyItems.add(new Pair<>(imageTracker.getFileIdentifier(), imageTracker.getState()));
        }
        cacheApi.handleReady(readyItems);

        // Set only after the ready report, so no other message is handled before the API has the
        // initial state.
        initializationCompleted = true;
    }


    /**
     * Trims memory from the buffers in the pipeline. */
    private void handleTrimMemory() {
        graph.trimMemory();
    }

    /**
     * Sends commands to the graph to load images according to the given request, then releases
     * the request. Null requests are ignored. */
    private void handleLoadImages(SicsRequestDispatcher.Request request) {
        if (request == null) { return; }

        // Each next() moves to the next item. A null state means the item only updates priority.
        while (request.hasNext()) {
            request.next();

            if (request.getState() != null) {
                setTargetState(request.getFileIdentifier(), request.getState(), request.getPriority());
            } else {
                setImagePriority(request.getFileIdentifier(), request.getPriority());
            }
        }
        // The request goes back for reuse and must not be read after this.
        request.release();
    }

    /**
     * Handles an unsuccessful transition, e.g. decode failed or MMF reading failed. Resets the state
     * to the 'to' state of an eviction or to the 'from' state of any other transition, notifies the
     * cache API of the error, then moves the image towards the not loaded state. */
    private void handleTransitionFailed(final CommandRequestPayload payload) {

        if (payload == null) {
            log.e("Invalid payload returned. Transition cannot be applied.");
            return;
        }

        if (payload.fileIdentifier == null) {
            log.e("Null file identifier returned. Transition cannot be applied.");
            return;
        }

        // The fields are copied out before release, because reset nulls them and the pool can hand
        // the payload out again.
        SicsInternalException internalException = (SicsInternalException)payload.extra;
        IFileIdentifier fileId = payload.fileIdentifier;
        releasePayload(payload.reset());

        // Ignore events for file identifiers that have shutdown prematurely.
        SicsInternalStateTracker imageStateTracker = imageTrackerFactory.get(fileId);
        // During shutdown, cleanup may already have dropped this tracker, so late results are
        // discarded.
        if (imageStateTracker == null && isShutdown()) {
            return;
        }

        log.w("Received TRANSITION FAILED message (%s): %s", imageStateTracker.getTransition(), imageStateTracker.getFileIdentifier());

        // Roll back the state of the image.
        if (imageStateTracker.getTransition().isEviction()) {
            // A failed eviction is recorded at its destination state; any other failed step leaves
            // the image at the state it started from.
            imageStateTracker.setState(imageStateTracker.getTransition().getTo());
        } else {
            imageStateTracker.setState(imageStateTracker.getTransition().getFrom());
        }
        // The pending transition is cleared first; otherwise triggerTransition would see it and
        // only adjust its priority.
        imageStateTracker.setTransition(null);
        imageStateTracker.setTransitionRunnable(null);

        // The error is reported with NOT_LOADED because that is where the image is being sent
        // next.
        cacheApi.handleError(imageStateTracker.getFileIdentifier(), SicsGraph.STATE_NOTLOADED, internalException);

        // Trigger the transition to not loaded.
        triggerTransition(imageStateTracker, SicsGraph.STATE_NOTLOADED);
    }

    /**
     * When a transition is cancelled, the image tracker does not modify the status of any image in
     * the state machine. It will simply clear out the pending transition and trigger a new transition
     * to the target state. */
    private void handleTransitionCancelled(final CommandRequestPayload payload) {

        if (payload == null) {
            log.e("Invalid payload returned. Transition cannot be applied.");
            return;
        }

        if (payload.fileIdentifier == null) {
            log.e("Null file identifier returned. Transition cannot be applied.");
            return; 
        }
        
        IFileIdentifier fileId = payload.fileIdentifier;
        releasePayload(payload.reset());

        // Ignore events for file identifiers that have shutdown prematurely.
        SicsInternalStateTracker imageStateTracker = imageTrackerFactory.get(fileId);
        if (imageStateTracker == null && isShutdown()) {
            return;
        }

        if (log.isEnabled(LogLevel.Verbose)) {
            log.v("Received TRANSITION CANCELLED message (%s): %s", imageStateTracker.getTransition(), imageStateTracker.getFileIdentifier());
        }

        imageStateTracker.setTransition(null);
        imageStateTracker.setTransitionRunnable(null);
        // The current state is unchanged, so this retries from the same state towards the stored
        // target.
        triggerTransition(imageStateTracker, imageStateTracker.getTargetState());
    }

    /**
     * When a transition is completed successfully, the image tracker updates the status of the
     * corresponding image. After that, if the transition is NOT an internal one, it notifies all
     * interested parties. Then it triggers a new transition towards the target state of the image
     * if necessary. */
    private void handleTransitionSuccessful(final CommandRequestPayload payload) {

        if (payload == null) {
            log.e("Invalid payload returned. Transition cannot be applied.");
            return;
        }

        if (payload.fileIdentifier == null) {
            log.e("Null file identifier returned. Transition cannot be applied.");
            return;
        }

        Object data = payload.extra;
        IFileIdentifier fileId = payload.fileIdentifier;
        releasePayload(payload.reset());

        // Ignore events for file identifiers that have shutdown prematurely.
        SicsInternalStateTracker imageStateTracker = imageTrackerFactory.get(fileId);
        if (imageStateTracker == null && isShutdown()) {
            return;
        }

        if (log.isEnabled(LogLevel.Verbose)) {
            log.v("Received TRANSITION SUCCESSFUL message (%s): %s", imageStateTracker.getTransition(), imageStateTracker.getFileIdentifier());
        }

        // Update (possibly new) status, inform external interested parties, then trigger a transition if necessary.
        imageStateTracker.setData(data);
        // The state is taken from the finished transition, so it must be set before the transition
        // is cleared below.
        imageStateTracker.setState(imageStateTracker.getTransition().getTo());

        // Analyze next transition.
        SicsTransitionBase prevTransition = imageStateTracker.getTransition();
        // Cleared before notifying and retriggering, so triggerTransition plans a fresh step from
        // the new state.
        imageStateTracker.setTransition(null);
        imageStateTracker.setTransitionRunnable(null);

        // Send notifications and trigger another transition.
        sendNotifications(imageStateTracker, prevTransition);
        // If the new state already equals the target, triggerTransition only tidies up or returns.
        triggerTransition(imageStateTracker, imageStateTracker.getTargetState());
    }

    /**
     * Handles the shutdown message by setting a flag. When this flag is set, the overlord
     * starts shutting down. */
    private void handleShutdown() {
        // This only sets the flag. The actual teardown happens in checkForShutdown after this same
        // message.
        isShutdown = true;
    }

    /**
     * Sends notifications to the API callback.
     *
     * @param image            The image information object.
     * @param prevTransition   Transition that finished to cause the notifications.
     */
    private void sendNotifications(
            final ISicsInternalStateTracker image,
            final SicsTransitionBase        prevTransition) {

        // Internal transitions, and everything after a shutdown request, are never reported to the
        // API.
        if (prevTransition.isInternal()) { return; }
        else if (isShutdown) { return; }

        IFileIdentifier fileId = image.getFileIdentifier();
        IDrawableBuilder drawable = null;

        // If sending a drawable result, obtain this from the image buffer pool
        if (prevTransition.getTo().hasDrawable()) {
            // If no buffer is found, the change is still reported, with a null drawable.
            IImageBuffer imageBuffer = graph.getAvailableImageBuffer().getImage(fileId);
            if (imageBuffer == null) {
                log.e("Image buffer should not be null!");
            } else {
                drawable = imageBuffer.getDrawableBuilder(config.getContext().getResources());
            }
        }

        // Send notification.
        cacheApi.handleChanged(fileId,
                image.getState(),
                image.getPriority(),
                drawable
        );
    }

    /**
     * Verifies if our shutting down condition has been met; if met, shuts down the graph and
     * notifies the threads waiting for the shutdown to complete. */
    private void checkForShutdown() {

        if (isShutdown) {
            // Runs on every message once shutdown is requested. Trackers aiming at a loaded state
            // are sent to a lower one, and the others are dropped.
            imageTrackerFactory.cleanup();
            if (imageTrackerFactory.getNumFileIds() > 0) {
                // Keep running if there is something left to do.
                log.v("Countdown to shutdown: %d", imageTrackerFactory.getNumFileIds());
            } else {
                // We are now done with processing. We can unblock the calling thread.
                graph.shutdown();
                // From here on handleMessage ignores every message.
                isFullyShutdown = true;
                log.i("Overlord shutdown completed: notifying.");
                synchronized (shutdownNotifier) {
                    // Wakes every thread blocked in waitForShutdown.
                    shutdownNotifier.notifyAll();
                }
            }
        }
    }

    /**
     * @return True if in shutdown state; false otherwise. */
    boolean isShutdown() {
        return isShutdown;
    }

    /**
     * Sets the target state for a particular image: residency priority 
     * is always set along with the target state.
     *
     * @param fileIdentifier  File identifier for the image.
     * @param targetState     The target state to set.
     * @param rootPriority    The priority to set on the image. */
    private void setTargetState(
            final IFileIdentifier                fileIdentifier,
            final SicsInternalState targetState,
            final long                           rootPriority) {

        // Null or invalid identifiers are logged and dropped without creating a tracker.
        if (fileIdentifier == null || !fileIdentifier.isValid()) {
            log.e("Cannot transition null or invalid file identifier");
            return;
        }

        if (targetState == null) {
            log.e("Invalid TARGET state (%s) requested for image: %s", targetState, fileIdentifier);
            return;
        }

        // Obtain or create the tracker for the image.
        SicsInternalStateTracker imageStateTracker = imageTrackerFactory.getOrCreate(fileIdentifier, SicsGraph.STATE_NOTLOADED);
        if (log.isEnabled(LogLevel.Verbose)) { log.v("Setting target state of %s from %s to %s.", fileIdentifier, imageStateTracker.getState(), targetState); }
        // Set before triggerTransition, whose priority update compares a queued runnable against
        // this value.
        imageStateTracker.setPriority(rootPriority);
        triggerTransition(imageStateTracker, targetState);
    }

    /**
     * It adapts the priority of an existing transition by changing the
     * priority on the related enqueued runnables.
     *
     * @param fileIdentifier    File identifier for the image to set.
     * @param rootPriority      The new priority the image.
     */
    private void setImagePriority(
            final IFileIdentifier         fileIdentifier,
            final long           rootPriority
    ) {

        // Set the priority of the image from its ref.
        SicsInternalStateTracker imageStateTracker = imageTrackerFactory.getOrCreate(fileIdentifier, SicsGraph.STATE_NOTLOADED);
        // This creates a NOT_LOADED tracker if none exists. No transition is triggered here, so it
        // stays registered.
        imageStateTracker.setPriority(rootPriority);

        // Update priority in possible enqueued transitions.
        if (imageStateTracker.getTransition() != null) {
            updateTransitionPriority(imageStateTracker);
        }
    }

    /**
     * Updates the transition priority of the given image. It will attempt to replace
     * enqueued transitions with exactly the same runnable but updated priority.
     *
     * @param imageStateTracker    Image to update the transition for.
     */
    private void updateTransitionPriority(SicsInternalStateTracker imageStateTracker) {

        // Nothing to do when no runnable is queued or its priority already matches.
        if (imageStateTracker.getTransitionRunnable() == null ||
                imageStateTracker.getTransitionRunnable().getPriority() == imageStateTracker.getPriority()) {
            return;
        }

        ThreadPoolExecutor threadPool = imageStateTracker.getTransitionRunnable().getExecutor();
        // remove succeeds only while the runnable is still queued. One that has already started
        // keeps its old priority.
        if (threadPool != null && threadPool.remove(imageStateTracker.getTransitionRunnable())) {
            SicsTransitionRunnable runnable = imageStateTracker.getTransitionRunnable().clone();
            imageStateTracker.setTransitionRunnable(runnable);
            threadPool.execute(runnable);
        }
    }


    /** @return Gets the graph object. */
    SicsGraph getGraph() {
        return graph;
    }

    /**
     * Checks if transitions are necessary and, if so, prepares and enqueues them.
     *
     * @param imageStateTracker    The image information object.
     * @param transitionEnum       Target state to transition to.
     */
    private void triggerTransition(
            final SicsInternalStateTracker     imageStateTracker,
            final SicsInternalState transitionEnum) {

        // Trackers that rest at NOT_LOADED with nothing pending are dropped. This keeps the map
        // small and lets the shutdown count reach zero.
        if (imageStateTracker.getState() == transitionEnum && imageStateTracker.getTransition() == null) {
            if (imageStateTracker.getState() == SicsGraph.STATE_NOTLOADED) {
                imageTrackerFactory.remove(imageStateTracker);
            }
            // The object was not necessary!
            return;
        }

        // Check if we have a transition to put on the pipeline.
        SicsTransitionBase transition = graph.getResolver().get(imageStateTracker.getState(), transitionEnum);
        // With no direct transition and a different state, the request is logged and the stored
        // target is left unchanged.
        if (transition == null && imageStateTracker.getState() != transitionEnum) {
            log.e("Unsupported transition (from: %s, to: %s) requested for image %s", imageStateTracker.getState().getLongName(), transitionEnum.toString(), imageStateTracker.getFileIdentifier());
            return;
        }

        // Store the target state.
        imageStateTracker.setTargetState(transitionEnum);

        // If a transition is already enqueued, drop it when it is no longer valid; otherwise keep it and return.
        if (imageStateTracker.getTransition() != null) {
            // An invalid runnable is removed only if it has not started. A started one stays, and
            // its completion message retriggers towards the stored target.
            if (!imageStateTracker.getTransitionRunnable().getStillValid()) {

                ThreadPoolExecutor threadPool = imageStateTracker.getTransitionRunnable().getExecutor();
                if (threadPool != null && threadPool.remove(imageStateTracker.getTransitionRunnable())) {
                    imageStateTracker.setTransition(null);
                    imageStateTracker.setTransitionRunnable(null);
                }
            }
            // A transition is still pending, so only its priority changes. The next step starts
            // when its completion message arrives.
            if (imageStateTracker.getTransition() != null) {
                // In this case the transition is still enqueued and valid. Change its priority.
                updateTransitionPriority(imageStateTracker);
                return;
            }
        }

        // Enqueue this new transition if it exists.
        if (transition != null) {
            ThreadPoolExecutor threadPool = transition.getExecutor(imageStateTracker);
            SicsTransitionRunnable runnable  = new SicsTransitionRunnable(this, imageStateTracker, transition, threadPool, log);
            imageStateTracker.setTransition(transition);
            imageStateTracker.setTransitionRunnable(runnable);

            // Enqueue to handle all transitions in a decoding/processing thread if an executor exists and if we are not shutting down. 
            if (threadPool != null && !isShutdown) {
                // The runnable holds both the overlord and its executor.
                threadPool.execute(runnable);
            } else {
                if (isShutdown) { log.v("Overlord is shutting down: executing transition action on scheduler instead of executor."); }
                // With no executor, or during shutdown, the transition runs right here on the
                // looper thread.
                runnable.run();
            }
        }
    }

    /**
     * Manages all per-filename state-related information objects. All state
     * related information for a file are kept in the corresponding information
     * object. */
    static class InternalImageStateTrackerFactory implements ISicsInternalStateTrackerFactory, Iterable<SicsInternalStateTracker> {

        // All status trackers of file identifiers that are currently known.
        private final Map<IFileIdentifier, SicsInternalStateTracker> imageStateTrackers = new HashMap<>();
        /**
         * cleanup uses this to retarget trackers and to reach the overlord's logger.
         */
        private final SicsOverlord overlord; // Reference to overlord.

        /**
         * Class constructor.
         *
         * @param overlord The parent overlord.
         */
        InternalImageStateTrackerFactory(SicsOverlord overlord) {
            ParamCheck.notNull(overlord);
            this.overlord = overlord;
        }

        /**
         * Returns the tracker for the given file identifier, creating it with the given state if it does not exist. */
        @Override
        public SicsInternalStateTracker getOrCreate(final IFileIdentifier fileId, final SicsInternalState targetState) {
            ParamCheck.notNull(fileId);
            ParamCheck.notNull(targetState);

            // Obtain image information object for current file.
            SicsInternalStateTracker imageStateTracker = imageStateTrackers.get(fileId);
            // An existing tracker is returned unchanged; the state argument applies only when a
            // new one is created.
            if (imageStateTracker == null) {
                imageStateTracker = new SicsInternalStateTracker(fileId, targetState);
                imageStateTrackers.put(fileId, imageStateTracker);
            }
            return imageStateTracker;
        }

        /** It allows iteration through all of the image trackers in this factory. */
        @Override
        public Iterator<SicsInternalStateTracker> iterator() {
            // This iterates the live map values, so the map must not change while iterating except
            // through the iterator.
            return imageStateTrackers.values().iterator();
        }

        /** Gets an image state tracker without creating a new one. */
        SicsInternalStateTracker get(IFileIdentifier fileId) {
            return imageStateTrackers.get(fileId);
        }

        /** It returns the current number of keys registered in the data structure. */
        int getNumFileIds() { return imageStateTrackers.size(); }

        /**
         * It performs shutdown cleanup by destroying any trackers that do not need to be moved
         * down the state machine after shutdown is requested. */
        void cleanup() {

            for (Iterator<SicsInternalStateTracker> iter = imageStateTrackers.values().iterator(); iter.hasNext();) {

                SicsInternalStateTracker imageStateTracker = iter.next();

                // Images targeting available CSR are moved down to cold start ready.
                if (imageStateTracker.getTargetState() == SicsGraph.STATE_AVAILABLECSR) {
                    // This tracker stays registered until it settles at the lower state;
                    // checkForShutdown waits for that.
                    overlord.setTargetState(imageStateTracker.getFileIdentifier(), SicsGraph.STATE_COLDSTARTREADY, imageStateTracker.getPriority());
                }
                // Images targeting available are moved down to downloaded.
                else if (imageStateTracker.getTargetState() == SicsGraph.STATE_AVAILABLE) {
                    overlord.setTargetState(imageStateTracker.getFileIdentifier(), SicsGraph.STATE_DOWNLOADED, imageStateTracker.getPriority());
                }
                else {
                    overlord.log.v("Cleaning up cached state for %s", imageStateTracker.getFileIdentifier());
                    // Removed through the iterator, so iteration can continue.
                    iter.remove();
                }
            }
        }

        /** Removes an image tracker from the factory. */
        void remove(SicsInternalStateTracker imageStateTracker) {
            // Trackers are keyed by file identifier, so this removes whichever tracker is
            // registered under that identifier.
            imageStateTrackers.remove(imageStateTracker.getFileIdentifier());
        }
    }

    /**
     * Helper class for communication of objects across message boundaries. */
    static class CommandRequestPayload {
        public Object extra;
        public IFileIdentifier fileIdentifier;
        public SicsInternalState targetState;

        /**
         * Returns itself so it can be passed straight to releasePayload.
         */
        public CommandRequestPayload reset() {
            targetState = null;
            fileIdentifier = null;
            extra = null;
            return this;
        }
    }
}
