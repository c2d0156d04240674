/*
 * Asks the video SDK what the device can play and saves whether UHD is supported into key-value
 * storage, then reports success. A caller runs performAsyncTask with the task name
 * POPULATE_PLAYER_CAPABILITIES. That builds an AmazonInstantVideo client, whose
 * queryPlaybackSupport answers through onPlaybackSupport on this object. An unknown task name, or
 * an exception while starting the query, is reported through the callback passed to
 * performAsyncTask, while success goes to the callback given to the constructor.
 */
package com.amazon.aiv.blast.android.main;

import android.content.Context;

import com.amazon.aiv.blast.storage.Storage;
import com.amazon.avod.sdk.AmazonInstantVideo;
import com.amazon.avod.sdk.PlaybackSupportResponse;

public class PlaybackCapability implements PlaybackSupportResponse, AsyncTask {
    private final static String POPULATE_PLAYER_CAPABILITIES = "POPULATE_PLAYER_CAPABILITIES";
    private final static String INVALID_TASK = "INVALID_TASK";
    private final static String UHD_SUPPORT = "uhdSupport";
    private OnTaskCompleted onTaskCompleted = null;
    private Storage storage = null;
    private Context context = null;

    /**
     * Building the Storage here opens the SQLite database and creates its table if missing.
     */
    public PlaybackCapability(Context context, OnTaskCompleted oCompleted) {
        this.context = context;
        storage = new Storage(context);
        onTaskCompleted = oCompleted;
    }

    @Override
    public void onPlaybackSupport(PlaybackSupport support) {
        // Saved as the text "true" or "false" under uhdSupport, because Storage holds only string
        // values.
        if(support.isUhdSupported()){
            storage.write(UHD_SUPPORT, "true");
        } else {
            storage.write(UHD_SUPPORT, "false");
        }
        // Success is reported to the constructor's callback, which need not be the same object
        // passed to performAsyncTask.
        onTaskCompleted.onTaskSuccess();
    }

    private void populatePlayerCapabilities() {
        AmazonInstantVideo aiv = new AmazonInstantVideo(context);
        aiv.queryPlaybackSupport(this);
    }

    @Override
    public void performAsyncTask(String taskName, OnTaskCompleted oCompleted) {
        try {
            if(POPULATE_PLAYER_CAPABILITIES.equals(taskName)) {
                populatePlayerCapabilities();
            }else{
                // Any name other than POPULATE_PLAYER_CAPABILITIES, including null, is rejected
                // with the INVALID_TASK message.
                oCompleted.onTaskError(taskName, INVALID_TASK);
            }
        } catch ( Exception ex ) {
            oCompleted.onTaskError(taskName, "Exception in performing async task: " + ex.toString());
        }
    }
}
