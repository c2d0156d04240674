/*
 * Defines the playback commands as fixed Command instances, each created with its name, plus the
 * JSON key names CommandHelper uses for their fields. Because the constructor is private, only
 * this class can create new instances.
 */
package com.amazon.avod.messaging.internal;

import com.amazon.messaging.common.Command;

public class PlaybackCommand extends Command {
    
    public static final String JSON_KEY_ASIN = "asin";
    public static final String JSON_KEY_START_POSITION = "startPosition";
    public static final String JSON_KEY_URL_TYPE = "urlType";
    
    public static final PlaybackCommand START = new PlaybackCommand("start");
    public static final PlaybackCommand PLAY = new PlaybackCommand("play");
    public static final PlaybackCommand PAUSE = new PlaybackCommand("pause");
    public static final PlaybackCommand SEEK = new PlaybackCommand("seek");
    public static final PlaybackCommand STOP = new PlaybackCommand("stop");
    
    private PlaybackCommand(final String name) {
        super(name);
    }
    
}
