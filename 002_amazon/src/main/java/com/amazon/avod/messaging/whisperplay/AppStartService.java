/*
 * An Android intent service that only writes each intent it receives to the debug log.
 */
package com.amazon.avod.messaging.whisperplay;

import android.app.IntentService;
import android.content.Intent;

import com.amazon.avod.util.DLog;

/**
 * This service receives intents and logs them.
 */
public class AppStartService extends IntentService {
	public AppStartService() {
		// IntentService uses this name for its worker thread.
		super("AppStartService");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		DLog.logf("Received intent: %s", intent);
	}
}
