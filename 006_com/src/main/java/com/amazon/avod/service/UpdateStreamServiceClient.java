package com.amazon.avod.service;

import com.amazon.avod.playback.heartbeat.UpdateStreamResponse;
import com.amazon.avod.util.AVODSynchronousServiceRequest;
import com.amazon.avod.util.ServiceResponseStatus;
import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Client to update stream info with the UpdateStream service.
 */
public class UpdateStreamServiceClient {
    /**
     * Two clients with different retry behaviour; each updateStream call picks one through its
     * aggressive flag.
     */
    private final UpdateStreamAggressiveServiceClient mUpdateStreamAggressiveServiceClient;
    private final UpdateStreamNoRetryServiceClient mUpdateStreamNoRetryServiceClient;

    /**
     * Get an instance of this singleton class.
     * 
     * @return This singleton class instance
     */
    public static UpdateStreamServiceClient getInstance() {
        // Holder idiom: the instance is created on the first getInstance call, and JVM class
        // initialization makes this thread-safe without explicit locking.
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * Private, so the holder class is the only place an instance is created.
     */
    private UpdateStreamServiceClient()
    {
        mUpdateStreamAggressiveServiceClient = new UpdateStreamAggressiveServiceClient();
        mUpdateStreamNoRetryServiceClient = new UpdateStreamNoRetryServiceClient();
    }

    /** 
     * Update the stream's watch position.
     * 
     * @param asin
     *            ASIN that uniquely identifies the title
     * @param watchedPosition
     *            current position of the title being watched
     * @param event
     *            event to register for this update
     * @param aggressive
     *            whether to use the aggressive client rather than the no-retry client
     * @param userWatchSessionId
     *            the viewing session guid
     * @return updateStreamResponse
     */
    public UpdateStreamResponse updateStream(final String asin,
            final int watchedPosition,
            final String event,
            final boolean aggressive,
            final String userWatchSessionId) {

        final Map<String, String> parameters = getUpdateStreamParameters(asin, watchedPosition, event, userWatchSessionId);

        final AbstractServiceClient<JSONObject> client;
        if (aggressive) {
            client = mUpdateStreamAggressiveServiceClient;
        } else {
            client = mUpdateStreamNoRetryServiceClient;
        }
        // The request completes before this method continues.
        final AVODSynchronousServiceRequest.ServiceResponse<JSONObject> serviceResponse = new AVODSynchronousServiceRequest<JSONObject>(parameters, client).makeRequest();
        
        // The status is always copied. The JSON body is read only on SUCCESS, so on any other
        // status the response carries no parsed data.
        final UpdateStreamResponse updateStreamResponse = new UpdateStreamResponse(serviceResponse.status);
        if (serviceResponse.status == ServiceResponseStatus.SUCCESS) {
            updateStreamResponse.configureFromJSON(serviceResponse.data);
        }

        return updateStreamResponse;
    }

    private Map<String, String> getUpdateStreamParameters(final String asin,
            final int watchedPosition, final String event, final String userWatchSessionId) {
        final Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("asin", asin);
        // The position is sent as a decimal string, for example 125 becomes "125".
        parameters.put("timecode", Integer.toString(watchedPosition));
        parameters.put("event", event);
        // The session id is left out when it is null or empty, so an empty userWatchSessionId is
        // never sent. asin and event are always added.
        if (!Strings.isNullOrEmpty(userWatchSessionId)) {
            parameters.put("userWatchSessionId", userWatchSessionId);
        }
        return parameters;
    }
    
    private static class SingletonHolder {
        private static final UpdateStreamServiceClient INSTANCE = new UpdateStreamServiceClient();
    }
}
