// Stand-in for the device dialog library's AmazonNoAccountDialog (amazon.dialog), another
// product's SDK: the dialog that asks a user without an account to register, on an ordinary
// AlertDialog.
package amazon.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Tells the user that the device has no registered account and offers to register one.
 */
public class AmazonNoAccountDialog {

    private final AlertDialog mDialog;
    private AmazonOnDialogButtonClickListener mListener;

    public AmazonNoAccountDialog(final Context context) {
        mDialog = new AlertDialog.Builder(context)
                .setTitle("No account registered")
                .setMessage("Register this device with your account to watch videos.")
                .setPositiveButton("Register", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (mListener != null) {
                            mListener.onPositiveButtonClick(dialog);
                        }
                    }
                })
                .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (mListener != null) {
                            mListener.onNegativeButtonClick(dialog);
                        }
                    }
                })
                .create();
    }

    public void setOnButtonClickListener(final AmazonOnDialogButtonClickListener listener) {
        mListener = listener;
    }

    public void setOnCancelListener(final DialogInterface.OnCancelListener listener) {
        mDialog.setOnCancelListener(listener);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }
}
