package com.amazon.whisperlink.devicepicker.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

/**
 * Shows the device list: as a dialog, or as a popup under its anchor (see
 * {@link Util#useAlertDialog()}). One list shows at a time.
 */
public class DialogUtil {
    private static final String TAG = "DialogUtil";
    private static final DialogUtil INSTANCE = new DialogUtil();

    private AlertDialog dialog;
    private PopupWindow popup;

    private DialogUtil() {
    }

    public static DialogUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the list; the dismiss listener hears when it closes, however it closes.
     */
    public synchronized void invokeDeviceDialog(Context context, View anchor, ListAdapter adapter,
            AdapterView.OnItemClickListener itemClickListener, final PopupWindow.OnDismissListener dismissListener,
            String title, String subTitle, View emptyView) {
        dismiss();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        if (!StringUtil.isEmpty(subTitle)) {
            TextView subTitleView = new TextView(context);
            subTitleView.setText(subTitle);
            content.addView(subTitleView);
        }
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(itemClickListener);
        content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (emptyView != null) {
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            content.addView(emptyView);
            list.setEmptyView(emptyView);
        }

        if (Util.useAlertDialog() || anchor == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(content);
            if (!StringUtil.isEmpty(title)) {
                builder.setTitle(title);
            }
            dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface shown) {
                    synchronized (DialogUtil.this) {
                        if (dialog == shown) {
                            dialog = null;
                        }
                    }
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }
            });
            dialog.show();
        } else {
            if (!StringUtil.isEmpty(title)) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                content.addView(titleView, 0);
            }
            final PopupWindow shown = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup = shown;
            shown.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    synchronized (DialogUtil.this) {
                        if (popup == shown) {
                            popup = null;
                        }
                    }
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }
            });
            shown.showAsDropDown(anchor);
        }
        Log.debug(TAG, "Device list shown");
    }

    public synchronized boolean isShowing() {
        return (dialog != null && dialog.isShowing()) || (popup != null && popup.isShowing());
    }

    public void dismiss() {
        AlertDialog shownDialog;
        PopupWindow shownPopup;
        synchronized (this) {
            shownDialog = dialog;
            shownPopup = popup;
        }
        if (shownDialog != null) {
            shownDialog.dismiss();
        }
        if (shownPopup != null) {
            shownPopup.dismiss();
        }
    }
}
