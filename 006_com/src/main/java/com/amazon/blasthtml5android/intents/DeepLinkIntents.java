/*
 * Stores a Title as a serializable Intent extra and reads it back; an Intent counts as a deep link
 * exactly when that extra is present.
 */
package com.amazon.blasthtml5android.intents;

import android.content.Intent;

import com.amazon.blasthtml5android.recommendations.Title;

public class DeepLinkIntents {

    private static final String DEEP_LINK_TITLE_KEY = "DEEP_LINK_TITLE";

    public static void setTitle(Intent intent, Title title) {
        intent.putExtra(DEEP_LINK_TITLE_KEY, title);
    }

    public static Title getTitle(Intent intent) {
        // Returns null when the extra is absent, which is why isDeeplink can be checked first.
        return (Title) intent.getSerializableExtra(DEEP_LINK_TITLE_KEY);
    }

    public static boolean isDeeplink(Intent intent) {
        return intent.hasExtra(DEEP_LINK_TITLE_KEY);
    }
}
