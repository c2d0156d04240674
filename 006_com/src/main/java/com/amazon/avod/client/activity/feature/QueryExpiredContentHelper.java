package com.amazon.avod.client.activity.feature;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.DialogsFactory;
import com.amazon.avod.util.DLog;

import java.util.List;

import javax.inject.Inject;

/**
 * A class which handles showing a dialog to the user indicating that downloaded content has expired.
 * <p>
 * Receives a list of expired titles and shows them in a dialog.
 */
public class QueryExpiredContentHelper {
    private final DialogsFactory mDialogsFactory;

    /**
     * Construct a QueryExpiredContentHelper with the specified DialogsFactory
     */
    @Inject
    public QueryExpiredContentHelper(final DialogsFactory dialogsFactory) {
        mDialogsFactory = dialogsFactory;
    }

    /**
     * Shows the expired-content dialog for the given titles. A null context, a null list or an
     * empty list is only logged, and no dialog is created.
     */
    public final void warnAboutExpiredAssets(
            final Activity context,
            final List<String> titles,
            final int expiredLicenseRefMarker) {

        if (context == null || titles == null) {
            DLog.errorf("Context=%s, titles=%s; expected both non-null", context, titles);
            return;
        }

        // An empty list returns early, so the dialog never appears with nothing to list.
        if (titles.size() == 0) {
            DLog.log("No expired content to warn the user about");
            return;
        }

        DLog.log("The following content is expired: ", titles.toString());

        final AlertDialog removeExpiredContentDialog = mDialogsFactory.createContentExpiredDialog(
                context,
                titles,
                expiredLicenseRefMarker,
                new DialogClickAction() {
                    @Override
                    public void executeAction(final DialogInterface dialog) {
                        dialog.dismiss();
                    }
        });

        removeExpiredContentDialog.show();
    }
}
