package com.amazon.avod.errorhandlers.types;

import static com.amazon.avod.errorhandlers.ErrorType.CANNOT_RETRY;
import static com.amazon.avod.errorhandlers.ErrorType.ErrorDisplayType.DIALOG;

import android.app.Activity;

import com.amazon.avod.R;
import com.amazon.avod.core.Item;
import com.amazon.avod.errorhandlers.ErrorCodeHandlerBuilder;
import com.amazon.avod.errorhandlers.ErrorType;
import com.google.common.collect.Lists;

import java.util.List;

/**
 *  If a group does not have a error defined here, the handler will ignore it silently.
 *  Refer the use of ErrorTypeGroups in the ErrorCodeHandlerBuilder class for more details
 *  on managing Error handling and adding custom reactions for failures.
 *
 *	Add a Telemetry ref tag for the new error in its ErrorType definition, so that it's easily tracked
 *	via client side metrics logging. Each ref tag is required to be unique, try to keep it informative,
 *	so that its easily understood.
 */
public class WatchlistErrorTypes implements ErrorCodeHandlerBuilder.ErrorCodeTypeGroup {

    /**
     * Returns a list of watchlist related errors associated with the respective Watchlist RPCCallbacks.
     */
    @Override
    public List<ErrorType> getErrorTypes(final Activity activity) {
        // Both watchlist failures are dialogs that offer no retry.
        final List<ErrorType> watchlistErrorTypes = Lists.newLinkedList();

        final int errorTitleResId = R.string.watchlist_failed_title;
        final int errorButtonTextResId = R.string.error_ok;

        // The key is the WatchlistState name. "NotIn" pairs with the adding-error message and "In"
        // below with the removing error, so swapping them would show the wrong text.
        watchlistErrorTypes.add(new ErrorType(Item.WatchlistState.NotIn, "err_wl_add_to_list",
                DIALOG, CANNOT_RETRY, errorTitleResId, R.string.watchlist_generic_adding_error, errorButtonTextResId));
        watchlistErrorTypes.add(new ErrorType(Item.WatchlistState.In, "err_wl_rem_frm_list",
                DIALOG, CANNOT_RETRY, errorTitleResId, R.string.watchlist_generic_removing_error, errorButtonTextResId));

        return watchlistErrorTypes;
    }

}
