package com.amazon.avod.util;

/**
 * Defines the types of UX interactions that can lead to an activity launch.
 */
public enum ActivityLaunchType
{
    XRAY_LAUNCHER_TILE(1),
    FAVORITE_LAUNCHER_TILE(2),
    MLT_LAUNCHER_TILE(3),

    CAROUSEL_LAUNCHER_TILE(4),
    SEARCH_LAUNCHER_TILE(5),
    ARCHIVE_LAUNCHER_TILE(6),

    IN_APP(7),

    ;

    /**
     * These ints travel in intent extras, so they must stay unique and unchanged. getEnumValue
     * returns the first match.
     */
    private final int mIntValue;

    private ActivityLaunchType (final int intValue)
    {
        mIntValue = intValue;
    }

    public int getValue()
    {
        return mIntValue;
    }

    //Helper for converting from int representation of activity launch type to enum representation.
    public static ActivityLaunchType getEnumValue(final int launchTypeValue)
    {
        // Any int that matches no constant maps to IN_APP.
        for (ActivityLaunchType launchType : values())
        {
            if (launchType.getValue() == launchTypeValue)
            {
                return launchType;
            }
        }

        //Return default value in error case
        return IN_APP;
    }
}
