package com.amazon.avod.settings;

import android.content.Context;

/**
 * This interface will be implemented by the class describing the element of the top part of the settings list.
 */
public interface SingleChoiceOption {
    /**
     * Retrieve the title of the single choice option.
     */
    String getName(Context context);

    /**
     * Retrieve the description of the single choice option.
     */
    CharSequence getDescription(Context context);
}
