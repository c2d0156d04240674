/*
 * Turns goof reasons into display text by looking up an Android string resource for each
 * IMDbGoof.Reason. The goof formatter builds on the reason formatter and joins the localized label
 * with the goof text.
 */
package com.amazon.avod.imdb;

import android.content.Context;

import com.amazon.avod.R;
import com.google.common.collect.ImmutableMap;

/**
 * Converts IMDb entities to localized text for client display.
 */
public class IMDbLocalization {
    /**
     * Covers twelve Reason constants. A reason not listed here has no label.
     */
    private static final ImmutableMap<IMDbGoof.Reason, Integer> REASON_RESOURCE_IDS = ImmutableMap.<IMDbGoof.Reason, Integer>builder()
      .put(IMDbGoof.Reason.character_error, R.string.character_error)
      .put(IMDbGoof.Reason.continuity, R.string.continuity)
      .put(IMDbGoof.Reason.miscellaneous, R.string.miscellaneous)
      .put(IMDbGoof.Reason.factual_error, R.string.factual_error)
      .put(IMDbGoof.Reason.not_a_goof, R.string.not_a_goof)
      .put(IMDbGoof.Reason.revealing_mistake, R.string.revealing_mistake)
      .put(IMDbGoof.Reason.anachronism, R.string.anachronism)
      .put(IMDbGoof.Reason.audio_visual_unsynchronized, R.string.audio_visual_unsynchronized)
      .put(IMDbGoof.Reason.crew_or_equipment_visible, R.string.crew_or_equipment_visible)
      .put(IMDbGoof.Reason.error_in_geography, R.string.error_in_geography)
      .put(IMDbGoof.Reason.plot_hole, R.string.plot_hole)
      .put(IMDbGoof.Reason.boom_mic_visible, R.string.boom_mic_visible)
      .build();

    public static String toString(final IMDbGoof.Reason reason, final Context context) {
        final Integer resourceId = REASON_RESOURCE_IDS.get(reason);
        // Returns null for a reason without a mapped resource, and otherwise resolves the string
        // through the given context's resources.
        return resourceId == null ? null : context.getResources().getString(resourceId);
    }

    public static String toString(final IMDbGoof goof, final Context context) {
        final String reason = toString(goof.getReason(), context);
        // Produces the reason label, a colon and space, then the goof text.
        return String.format("%s: %s", reason, goof.getText());
    }
}
