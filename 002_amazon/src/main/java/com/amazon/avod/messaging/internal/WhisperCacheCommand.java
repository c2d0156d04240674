/*
 * Holds the single CACHE command and the JSON keys for its ASIN list and sub entry point. The
 * private constructor keeps other classes from creating more instances.
 */
package com.amazon.avod.messaging.internal;

import com.amazon.messaging.common.Command;

public class WhisperCacheCommand extends Command {
    
    public static final String JSON_KEY_ASIN_LIST = "asinList";
    public static final String JSON_KEY_SUB_ENTRY_POINT = "subEntryPoint";
    
    public static final WhisperCacheCommand CACHE = new WhisperCacheCommand("cache");
    
    private WhisperCacheCommand(final String action) {
        super(action);
    }


}
