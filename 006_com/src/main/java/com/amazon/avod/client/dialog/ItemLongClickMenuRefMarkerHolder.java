package com.amazon.avod.client.dialog;

import com.amazon.avod.R;

/**
 * Simple wrapper class that holds all of the reference markers for a long click menu for an item.
 */
public class ItemLongClickMenuRefMarkerHolder {

    /**
     * @return the id of the reference marker string to be sent when a download starts.
     */
    public int getDownloadResId() {
        // Returns string resource ids, not the marker text itself; callers resolve them. The class
        // holds no state, so every instance returns the same ids unless a subclass overrides these
        // methods.
        return R.string.ref_download_start_from_item_menu;
    }

    /**
     * @return the id of the reference marker string to be sent when a delete download is selected.
     */
    public int getDeleteDownloadResId() {
        return R.string.ref_download_delete_from_item_menu;
    }

    /**
     * @return the id of the reference marker string to be sent when make active is selected.
     */
    public int getMakeActiveDownloadResId() {
        return R.string.ref_download_make_active_from_item_menu;
    }

    /**
     * @return the id of the reference marker string to be sent when pause is selected.
     */
    public int getPauseDownloadResId() {
        return R.string.ref_download_pause_from_item_menu;
    }

    /**
     * @return the id of the reference marker string to be sent when retry is selected.
     */
    public int getRetryDownloadResId() {
        return R.string.ref_download_retry_from_item_menu;
    }

    /**
     * @return the id of the reference marker string to be sent when cancel is selected.
     */
    public int getCancelDownloadResId() {
        return R.string.ref_download_cancel_from_item_menu;
    }

    /**
     * @return the id of the reference marker string to be sent when view details is selected.
     */
    public int getViewDetailsDownloadResId() {
        return R.string.ref_item_menu_view_details;
    }

    /**
     * @return the id of the reference marker string to be sent when add to watchlist is selected.
     */
    public int getAddToWatchlistResId() {
        // Add and remove use separate markers, so the watchlist direction is distinguishable in
        // clickstream data.
        return R.string.ref_watchlist_add_item_menu;
    }

    /**
     * @return the id of the reference marker string to be sent when remove from watchlist is selected.
     */
    public int getRemoveFromWatchlistResId() {
        return R.string.ref_watchlist_remove_item_menu;
    }

    /**
     * @return the id of the reference marker string to be sent when a dialog box is shown regarding download start success
     */
    public int getDownloadSuccessfulResId() {
        // Sent when the dialog confirming a successful start is shown. This is separate from the
        // start marker, which is sent when the download is requested.
        return R.string.ref_download_start_succeeded_from_item_menu;
    }
}
