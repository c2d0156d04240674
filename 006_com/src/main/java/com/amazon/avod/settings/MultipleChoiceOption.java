package com.amazon.avod.settings;

import android.content.Context;

/**
 * An option of a settings list in which several options may be selected.
 */
public interface MultipleChoiceOption {
    /**
     * Retrieve the title of the option.
     */
    String getName(Context context);

    /**
     * Retrieve the description of the option.
     */
    CharSequence getDescription(Context context);
}
