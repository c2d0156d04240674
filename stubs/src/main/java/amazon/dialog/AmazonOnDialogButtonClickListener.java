// Stand-in for the device dialog library's AmazonOnDialogButtonClickListener (amazon.dialog),
// another product's SDK.
package amazon.dialog;

import android.content.DialogInterface;

/**
 * Told which button of an Amazon dialog was clicked.
 */
public interface AmazonOnDialogButtonClickListener {
    void onPositiveButtonClick(DialogInterface dialog);

    void onNegativeButtonClick(DialogInterface dialog);
}
