package com.amazon.avod.playbackclient.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Class defines the BroadCast Intents for sync requests.
 */
public class SdkBroadcastConstants {
    /**
     * The interface that defines how any received broadcasts should be handled.
     */
    public interface ServiceClientAction {
        /**
         * The approach to executing will depend on the request.
         *
         * @param context
         *            context in which the broadcast is received
         * @param intent
         *            intent received along with the broadcast
         * @param finishedSignal
         *            provided by the OS to indicate when it can be safely terminate the BroadcastReceiver.
         */
        void execute(Context context, Intent intent, BroadcastReceiver.PendingResult finishedSignal);
    }

    /**
     * Key for retrieving the {@link ServiceClientAction} from an intent.
     */
    public static final String SERVICE_CLIENT_CALL = "call";

    /**
     * Intent filter to register for request.
     */
    public static final String SYNC_INTENT_FILTER = "com.amazon.avod.UPDATE_SYNC";

}
