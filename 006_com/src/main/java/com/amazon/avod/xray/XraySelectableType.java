package com.amazon.avod.xray;

import android.content.res.Resources;

import com.amazon.avod.R;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Each constant carries the string resource id of its navigation bar label.
 */
public enum XraySelectableType {

    ACTOR(R.string.xray_navbar_cast),
    CHARACTER(R.string.xray_navbar_character),
    FACT(R.string.xray_navbar_trivia),
    MUSIC(R.string.xray_navbar_music),
    SCENE(R.string.xray_navbar_scenes),
    DETAILS(R.string.xray_navbar_details),
    IN_SCENE(R.string.xray_navbar_in_scene);

    /**
     * The string resource id of this enum value's label as it will appear to
     * the user
     */
    private final int mResId;

    XraySelectableType(final int resId) {
        // Runs once per constant when the enum loads. A non-positive id fails there, before any
        // constant can be used.
        Preconditions.checkArgument(resId > 0, "Invalid string resource id for the enum label.");
        mResId = resId;
    }

    /**
     * Returns this enum values label as it will appear to the
     * user
     */
    public String getLabel(@Nonnull final Resources res) {
        Preconditions.checkNotNull(res, "Resources cannot be null.");
        // Resolved on every call from the given Resources, so the label follows their current
        // configuration.
        return res.getString(mResId);
    }
}
