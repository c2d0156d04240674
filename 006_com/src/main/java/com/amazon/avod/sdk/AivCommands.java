/*
 * Holds the string names of the commands that can be sent to AIV, as static constants on a class
 * that cannot be instantiated.
 */
package com.amazon.avod.sdk;

/**
 * Names of the commands that can be sent to AIV.
 */
public class AivCommands
{
    /**
     * Each value is the literal command name, so renaming a field is harmless but editing a string
     * changes the identifier itself.
     */
    public static final String PLAY_VIDEO = "playVideo";
    public static final String BROWSE = "browse";
    public static final String SHOW_HOME_SCREEN = "showHomeScreen";
    public static final String SHOW_WATCHLIST = "showWatchlist";
    public static final String ADD_TO_WATCHLIST = "addToWatchlist";
    public static final String REMOVE_FROM_WATCHLIST = "removeFromWatchlist";
    public static final String SHOW_YVL = "showYVL";
    public static final String SHOW_YVL_ON_DEVICE = "showYVLOnDevice";
    public static final String SHOW_DETAIL_PAGE = "showDetailPage";
    public static final String PURCHASE = "purchase";
    public static final String PERFORM_SEARCH = "performSearch";
    public static final String WHISPER_CACHE_CONTENT = "whisperCacheContent";
    public static final String PREPARE_PLAYER = "preparePlayer";
    public static final String TEARDOWN_PLAYER = "teardownPlayer";
    public static final String QUERY_PLAYBACK_SUPPORT = "queryPlaybackSupport";
    public static final String REACTIVE_WHISPERCACHE = "reactiveWhispercache";
    /**
     * Pairs with REACTIVE_WHISPERCACHE above, naming the matching destroy command.
     */
    public static final String DESTROY_REACTIVE_WHISPERCACHE = "destroyReactiveWhispercache";

    /**
     * The private constructor keeps the class a pure constant holder with no instances.
     */
    private AivCommands(){
    }
}
