package com.amazon.avod.client.views.badges;

/**
 * An observer interface for listening to the badge removal events.
 */
interface OnRemoveListener {
    /** Called when a badge is removed from coverview */
    void onRemove();
}
