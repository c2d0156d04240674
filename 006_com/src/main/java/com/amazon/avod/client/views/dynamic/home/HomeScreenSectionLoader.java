package com.amazon.avod.client.views.dynamic.home;

import android.util.SparseArray;

import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.client.views.dynamic.DynamicViewCreator;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.task.BackgroundTaskCallback;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * <p>Object that manages the loading of multiple main-page sections in background tasks. This
 * is a non thread-safe class.</p>
 *
 * Usage pattern:
 * <ul>
 *     <li> Create loader.
 *     <li> Call <code>loadSection</code> multiple times to add sections in presentation order; loading
 *     starts as soon as a request slot is free.
 * </ul>
 */
public class HomeScreenSectionLoader {
    /**
     * Sentinel for setNumberOfParallelLoadRequest. Zero or any other negative value lets no
     * request start, because the cap check is then always reached.
     */
    public static final int UNLIMITED_PARALLEL_REQUESTS = -1;

    /** List of all sections for which to create views. */
    private final List<HomeViewCreator> mSections;

    /** A collection of the loading responses for all loaded sections based on their section index. */
    private final SparseArray<DynamicViewCreator.DynamicViewLoadingResponse> mSectionResponses;

    /** A map containing the load listener for each section based on their section index. */
    private final SparseArray<LoadEventListener> mSectionLoadListeners;

    /**
     * Optional. Fires whenever a finished section leaves nothing running and the last section
     * counted as loaded, so adding sections after completion fires it again.
     */
    private LoadEventListener mOnCompleteLoadListener;

    /** Maximum number of parallel server requests for sections we want to have in fly at one time.
     * {@link #UNLIMITED_PARALLEL_REQUESTS} means unlimited.
     */
    private int mMaximumParallelLoadRequests;

    /** Indices of running request */
    private Set<Integer> mRunningRequests;

    /* Index of the last loaded section having all previous sections loaded */
    private int mLastLoadedSection;

    /* Order in which the section load listeners are called */
    private LoadListenerOrder mLoadListenerOrder;

    public HomeScreenSectionLoader() {
        mSections = Lists.newArrayList();
        mSectionResponses = new SparseArray<DynamicViewCreator.DynamicViewLoadingResponse>();
        mSectionLoadListeners = new SparseArray<LoadEventListener>();
        mLoadListenerOrder = LoadListenerOrder.IN_ORDER;
        mMaximumParallelLoadRequests = UNLIMITED_PARALLEL_REQUESTS;
        mRunningRequests = Sets.newHashSet();
        // -1 means no section is loaded yet, which lets section 0 pass the in-order check in
        // onSectionLoadCompleted.
        mLastLoadedSection = -1;
    }

    /** Set number of parallel load request.
     *
     * @param numParallelLoad    maximum loading requests allowed in parallel. Set {@link #UNLIMITED_PARALLEL_REQUESTS} for unlimited.
     */
    public void setNumberOfParallelLoadRequest(final int numParallelLoad) {
        mMaximumParallelLoadRequests = numParallelLoad;
    }

    /**
     * Sets the order in which section load listeners are called.
     *
     * @param loadOrder order in which the section load listeners are called.
     */
    public void setSectionLoadListenerOrder(@Nonnull final LoadListenerOrder loadOrder) {
        mLoadListenerOrder = loadOrder;
    }

    public void setOnCompleteLoadListener(final LoadEventListener loadEventListener) {
        mOnCompleteLoadListener = loadEventListener;
    }

    private void notifyOnCompleteLoadListener() {
        if (mOnCompleteLoadListener != null) {
            mOnCompleteLoadListener.onLoad();
        }
    }

    /**
     * Adds a section to be loaded and starts loading the next section if a request slot is free.
     * Sections are loaded asynchronously.
     *
     * @param viewCreator the creator of the view for the section.
     * @param loadEventListener a listener for the section-load complete event.
     */
    public void loadSection(@Nonnull final HomeViewCreator viewCreator, final LoadEventListener loadEventListener) {
        // Sections are indexed by the order they arrive. Listeners and responses are keyed by that
        // index, and loading follows the same order.
        final int sectionIndex = mSections.size();

        mSections.add(viewCreator);
        mSectionLoadListeners.put(sectionIndex, loadEventListener);

        startNextLoadingTask();
    }
    /**
     * Starts the loading of the next section by loading its data in a background task.
     */
    private void startNextLoadingTask() {
        // next section we will send a sever request for
        int nextSectionIndex = mSectionResponses.size() + mRunningRequests.size();

        // Sections start strictly by index and finished ones stay in mSectionResponses, so
        // finished plus running is the next unstarted index. Example: 5 sections, 2 responses and
        // 1 running gives index 3.
        if (nextSectionIndex >= mSections.size()) {
            DLog.log("No more sections to load.");
            return;
        }
        // True means the cap is reached. This section will then be started from a later completion
        // callback.
        if (shouldStartRequest()) {
            DLog.log("At maximum section load requests.");
            return;
        }

        // Marked running before the task executes, so a callback that arrives synchronously
        // already finds the index in mRunningRequests.
        onRequestStarted(nextSectionIndex);
        HomeViewCreator nextViewCreator = mSections.get(nextSectionIndex);
        nextViewCreator.executeBackgroundLoadingTask(new BackgroundTaskCallback<DynamicViewCreator.DynamicViewLoadingResponse>() {
            @Override
            public void onResult(final DynamicViewCreator.DynamicViewLoadingResponse loadResponse) {
                // Order matters. The response must be stored and the slot freed before the
                // notifications read them, and startNextLoadingTask then reuses the freed slot.
                onRequestCompleted(nextSectionIndex, loadResponse);  // remove request from running request and add response to section.
                onSectionLoadCompleted(nextSectionIndex);  // Notify of load success if applicable.
                startNextLoadingTask();
            }
        });

    }

    /** A new server request should start only if this function returns false.
     *
     * @return True if the maximum number of parallel requests is reached.
     */
    private boolean shouldStartRequest() {
        return mMaximumParallelLoadRequests != UNLIMITED_PARALLEL_REQUESTS &&
                mMaximumParallelLoadRequests <= mRunningRequests.size();
    }

    /** Register a section as currently requesting data.
     *
     * @param sectionIndex: Index of the section for which data request is sent.
     */
    private void onRequestStarted(final int sectionIndex) {
        mRunningRequests.add(sectionIndex);
        DLog.logf("Starting background load task for section %s.", sectionIndex);
    }

    /** Register a section as finished declaring it response.
     *
     * @param sectionIndex    index of the section for which data has been received
     * @param loadResponse    response received for the section.
     */
    private void onRequestCompleted(final int sectionIndex, final DynamicViewCreator.DynamicViewLoadingResponse loadResponse) {
        // ERRORED and CANCELLED responses are stored too, so they count as loaded.
        mRunningRequests.remove(sectionIndex);
        mSectionResponses.put(sectionIndex, loadResponse);
        DLog.logf("Section %s finished loading with response %s", sectionIndex, loadResponse);
    }

    /**
     * Notifies the section load listeners according to the listener order, and the complete listener once all
     * sections are loaded.
     *
     * @param loadedSectionIndex  index of the loaded section
     */
    private void onSectionLoadCompleted(final int loadedSectionIndex) {
        // In this mode each section is notified as soon as it arrives, and mLastLoadedSection
        // tracks the highest index seen rather than a gap-free prefix.
        if (mLoadListenerOrder == LoadListenerOrder.OUT_OF_ORDER) {
            if (mLastLoadedSection < loadedSectionIndex) {
                mLastLoadedSection = loadedSectionIndex;
            }
            notifySectionLoadListener(loadedSectionIndex);
        } else if (mLastLoadedSection + 1 >= loadedSectionIndex) {
             // Only the section right after the loaded prefix starts a walk, and that walk also
             // notifies later sections already waiting. Example: 0 and 2 are loaded and last is 0;
             // when 1 arrives, listeners 1 and 2 fire and last becomes 2.
             notifySectionLoadListenersInOrder(loadedSectionIndex);
        }

        // If all sections have been loaded call the complete listener
        if (mRunningRequests.isEmpty() && mLastLoadedSection + 1 >= mSections.size()) {
            // The next request is not yet started at this point. While sections remain unstarted,
            // mLastLoadedSection + 1 stays below the section count, so completion cannot fire
            // early.
            notifyOnCompleteLoadListener();
        }
    }

    /**
     * Calls all section load listeners in order starting from startSectionIndex. Terminate calling when there are no
     * more sections present or a section has not been loaded yet.
     *
     * @param startSectionIndex index of the section where to start calling the load listeners.
     */
    private void notifySectionLoadListenersInOrder(final int startSectionIndex) {
        for (int sectionIndex = startSectionIndex; mSections.size() > sectionIndex; sectionIndex++) {
            DynamicViewCreator.DynamicViewLoadingResponse response = mSectionResponses.get(sectionIndex);
            // Stops at the first gap. The walk resumes when that section's response arrives.
            if (response == null) {
                break;
            }
            // Advances only across consecutive loaded sections, keeping the prefix free of gaps.
            mLastLoadedSection = sectionIndex;
            notifySectionLoadListener(sectionIndex);
        }
    }

    /**
     * Calls a section's load listeners, if it has one, with the specified section index.
     *
     * @param sectionIndex index of the section load listeners to call.
     */
    private void notifySectionLoadListener(final int sectionIndex) {
        LoadEventListener loadListener = mSectionLoadListeners.get(sectionIndex);
        if (loadListener != null) {
            loadListener.onLoad();
        }
    }

    /**
     * Both modes store every response; they differ only in when per-section listeners fire.
     */
    public enum LoadListenerOrder {
        // listener are called in the order sections are requested for creation.
        IN_ORDER,

        // sections listeners are called when they have been loaded.
        OUT_OF_ORDER
    }
}
