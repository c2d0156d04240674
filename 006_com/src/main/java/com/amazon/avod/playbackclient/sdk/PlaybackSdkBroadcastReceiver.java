package com.amazon.avod.playbackclient.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.amazon.avod.playbackclient.whispercache.WhisperCachingService;
import com.amazon.avod.util.DLog;
import com.google.common.collect.ImmutableMap;

/**
 *  A {@link BroadcastReceiver} that receives intents sent from Client SDK clients
 */
public class PlaybackSdkBroadcastReceiver extends BroadcastReceiver {
    /**
     * The keys must equal the call names of PlaybackIntentBuilder.WhisperCachingIntentColumn,
     * because intents built there carry that name in the "call" extra.
     */
    private static final ImmutableMap<String, WhisperCachingService.Command> COMMAND_MAP = ImmutableMap.of(
            "whisperCacheContent", WhisperCachingService.Command.WHISPER_CACHE_CONTENT,
            "preparePlayer", WhisperCachingService.Command.PREPARE_PLAYER,
            "teardownPlayer", WhisperCachingService.Command.TEARDOWN_PLAYER);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String serviceClientCall = intent.getStringExtra("call");

        if (TextUtils.isEmpty(serviceClientCall)) {
            DLog.error("ServiceClientBroadcastReceiver called without a service call to make");
        } else {
            DLog.logf("Receiving external service client call from ClientSDK (call: , %s, )", serviceClientCall);

            final WhisperCachingService.Command matchedCommand = COMMAND_MAP.get(serviceClientCall);

            // Calls with no matching command are only logged above, and nothing else happens.
            if (matchedCommand != null) {
                // If we support this command, we want to broadcast that synchronization should occur, then we want to start our service
                // Begin a sync broadcast
                final Intent updateSyncIntent = new Intent("com.amazon.avod.UPDATE_SYNC");
                // The sync broadcast goes out before the service starts. It is delivered only
                // inside this process through LocalBroadcastManager. All incoming extras, "call"
                // included, are copied to the service intent alongside the command.
                LocalBroadcastManager.getInstance(context).sendBroadcast(updateSyncIntent);

                // Now start the WhisperCachingService
                final Intent serviceIntent = new Intent(context, WhisperCachingService.class)
                           // Simply forward all of this data to the service
                           .putExtra("command", matchedCommand)
                           .putExtras(intent.getExtras());
                // Start the service to handle the request in the background, if it isn't already running
                context.startService(serviceIntent);
            }
        }
    }
}
