package com.amazon.avod.cms;

import android.content.Intent;

/**
 * Constants for Collections Management Service intent extractors.
 */
public class CMSIntentConstants {
    /** Action extra */
    public static final String ACTION_EXTRA = "action";
    
    /** Item id extra */
    public static final String ITEM_ID_EXTRA = "itemId";
    
    /**
     * Sentinel default. An action extra that is actually -1 also counts as no action.
     */
    private static final int NO_CMS_ACTION = -1;
    
    /**
     * @param intent the intent bearer.
     * @return true if the intent bearer implies CMS action to take.
     */
    public static boolean intentHasCMSAction(final Intent intent) {
        // A missing extra, or one not stored as an int, reads as NO_CMS_ACTION. The intent must be
        // non-null.
        final int action = intent.getIntExtra(ACTION_EXTRA, NO_CMS_ACTION);
        return action != NO_CMS_ACTION;
    }
}
