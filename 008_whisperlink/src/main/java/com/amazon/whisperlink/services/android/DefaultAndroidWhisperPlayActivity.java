/*
 * Android Activity base that binds to the WhisperLink platform when created and unbinds when
 * destroyed, passing platform connect and disconnect events to overridable hooks. On connect,
 * setUp runs before onWhisperPlayCoreConnected; on disconnect, the order reverses. Connect and
 * disconnect failures are ignored.
 */
package com.amazon.whisperlink.services.android;

import android.app.Activity;
import android.os.Bundle;

public abstract class DefaultAndroidWhisperPlayActivity extends Activity {
    private static final String TAG = "DefaultAndroidWhisperPlayActivity";

    private WhisperLinkPlatformListener whisperLinkPlatformListener = new WhisperLinkPlatformListener() {

        @Override
        public void onConnected() {
            setUp();
            onWhisperPlayCoreConnected();
        }

        @Override
        public void onConnectFailed(int reason) {
        }

        @Override
        public void onDisconnected() {
            onWhisperPlayCoreDisconnected();
            tearDown();
        }

        @Override
        public void onDisconnectFailed(int reason) {
        }
    };

    protected void onWhisperPlayCoreConnected() {
    }

    protected void onWhisperPlayCoreDisconnected() {
    }

    protected void setUp() {
    }

    protected void tearDown() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same listener instance must reach unbind in onDestroy, because unbind throws for a
        // listener it has not registered.
        WhisperLinkPlatform.bind(this, whisperLinkPlatformListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // tearDown also runs on a core disconnect, so a subclass's tearDown may be called more
        // than once.
        tearDown();
        WhisperLinkPlatform.unbind(whisperLinkPlatformListener);
    }
}
