package com.amazon.messaging.common.whisperplay;

/**
 * Keys shared with the remote side. Changing a value breaks messages exchanged with peers still
 * using the old key.
 */
public class Constants {

    public static final String AIV_ACTIVITY_VIEW_ID = "AIVActivityView";

    /** String keys for the verb's JSON strings **/
    public static final String PLAYER_STATUS = "player_status";
    /**
     * Field names read from and written to the verb JSON payloads.
     */
    public static final String JSON_KEY_STATUS_EVENT  = "statusEvent";
    public static final String JSON_KEY_DEVICE_NAME = "deviceName";
    public static final String JSON_KEY_DEVICE_ID   = "deviceId";
    public static final String JSON_KEY_DEVICE_TYPE_ID   = "deviceTypeId";

    /** Key used for storing boolean flag in intent for isCompanionDevice **/
    public static final String IS_COMPANION_DEVICE_INTENT_KEY = "isCompanionDevice";
    
}
