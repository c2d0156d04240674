/*
 * Exposes a fixed set of named launch intents for basic screens of the app. getIntentColumns hands
 * the IntentModule base the constants of a private enum, and each constant pairs a column name
 * with a build method that returns an ACTION_MAIN intent. Three of the four constants target an
 * activity class directly; the home-screen constant delegates to HOME_INTENT_BUILDER.
 */
package com.amazon.avod.provider.module.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amazon.avod.client.activity.WatchlistGridActivity;
import com.amazon.avod.client.activity.YVLGridActivity;
import com.amazon.avod.sdk.intent.IntentColumn;

/**
 * Implementation of an {@link IntentModule} to expose
 * intents which can be used to launch basic experiences within App e.g. home screen,
 * watchlist
 */
public class BasicIntentModule extends IntentModule {
    public static final String PATH = "basic";

    @Override
    protected IntentColumn[] getIntentColumns() {
        // values() returns the constants in declaration order: SHOW_WATCHLIST, SHOW_HOME_SCREEN,
        // SHOW_YVL, SHOW_YVL_ON_DEVICE.
        return BasicIntentColumn.values();
    }

    /**
     * Each constant overrides both columnName and build, so the name string a caller asks for
     * selects which intent gets built.
     */
    private enum BasicIntentColumn implements IntentColumn {
        SHOW_WATCHLIST {
            @Override
            public String columnName() {
                return "showWatchlist";
            }

            @Override
            public Intent build(Context context, Uri data) {
                final Intent launchItemIntent = new Intent(Intent.ACTION_MAIN);
                // setClass makes this an explicit intent for the activity, resolved against the
                // package of the given context.
                launchItemIntent.setClass(context, WatchlistGridActivity.class);
                return launchItemIntent;
            }
        },
        SHOW_HOME_SCREEN {
            @Override
            public String columnName() {
                return "showHomeScreen";
            }

            @Override
            public Intent build(Context context, Uri data) {
                // Reuses the shared home builder, so this column yields exactly what
                // HOME_INTENT_BUILDER produces for the same context and Uri.
                return HOME_INTENT_BUILDER.build(context, data);
            }
        },
        SHOW_YVL {
            @Override
            public String columnName() {
                return "showYVL";
            }

            @Override
            public Intent build(Context context, Uri data) {
                final Intent launchItemIntent = new Intent(Intent.ACTION_MAIN);
                launchItemIntent.setClass(context, YVLGridActivity.class);
                return launchItemIntent;
            }
        },
        SHOW_YVL_ON_DEVICE {
            @Override
            public String columnName() {
                return "showYVLOnDevice";
            }

            @Override
            public Intent build(Context context, Uri data) {
                Intent launchItemIntent = new Intent(Intent.ACTION_MAIN);
                // This constant differs from SHOW_YVL only by this boolean extra set to true; both
                // open YVLGridActivity.
                launchItemIntent.putExtra("com.amazon.avod.intent.extra.VIEW_YVL_DEVICE", true);
                launchItemIntent.setClass(context, YVLGridActivity.class);
                return launchItemIntent;
            }
        }
    }
}
