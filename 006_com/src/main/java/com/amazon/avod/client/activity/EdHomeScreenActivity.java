/*
 * An activity that ends itself in onCreate right after the superclass setup, so it leaves no
 * screen open.
 */
package com.amazon.avod.client.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Finishes immediately without showing anything.
 */
public class EdHomeScreenActivity extends Activity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finish();
    }
}
