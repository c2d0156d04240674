/*
 * Runs the migration at most once per default shared-preferences store, because the done flag is
 * written before the token is even looked up.
 */
package com.amazon.blasthtml5android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Copies a refresh token stored for the Kindle device type into the BLAST web view's local
 * storage once, then clears the tokens table.
 */
public class OAuthMigration {

    private static final String HAS_MIGRATED_FROM_KINDLE = "HasMigratedFromKindle";

    private static final String TAG = OAuthMigration.class.getSimpleName();

    public static void runBlastMigration(Context context, BlastWebView blastWebView) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (!sharedPreferences.getBoolean(HAS_MIGRATED_FROM_KINDLE, false)) {
            sharedPreferences.edit().putBoolean(HAS_MIGRATED_FROM_KINDLE, true).apply();
            MapSqliteHelper mapDataHelper = new MapSqliteHelper(context);
            String refreshToken = mapDataHelper.getRefreshToken("A3EFHJ9BGBJ8L2");
            // An empty token skips both the copy and clearing, so the tokens table is only cleared
            // after a token has been handed to the web view.
            if (refreshToken.length() > 0) {
                Log.d(TAG, "Running auth token migration.");
                blastWebView.copyRefreshTokenToLocalStorage(refreshToken);
                mapDataHelper.clearTokensTable();
            }
        }
    }

}
