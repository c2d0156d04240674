// Stand-in for the entry activity of the client package (ATVBlastAndroidGTVClient.apk) that the blast
// app fetches from its server, checks and loads at run time; the real one comes only from that
// server and cannot be had. It answers the app's INIT intent (action com.amazon.instant.video.INIT),
// shows the configuration the intent carries, and returns RESULT_OK when it closes, upon which the
// blast MainActivity finishes.
package com.amazon.aiv.blast;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.TreeSet;

/**
 * The client's first screen: the launch configuration, one "key: value" line each.
 */
public class InitActivity extends Activity {

    public static final String ACTION_INIT = "com.amazon.instant.video.INIT";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final StringBuilder text = new StringBuilder();
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (final String key : new TreeSet<>(extras.keySet())) {
                text.append(key).append(": ").append(extras.get(key)).append('\n');
            }
        }
        final TextView view = new TextView(this);
        view.setText(text.toString());
        setContentView(view);
        setResult(RESULT_OK);
    }
}
