// Stand-in for the device UI widget library's PopupWindow (amazon.widget), another product's SDK:
// an ordinary android.widget.PopupWindow.
package amazon.widget;

import android.content.Context;

/**
 * A popup window; it behaves as {@link android.widget.PopupWindow}.
 */
public class PopupWindow extends android.widget.PopupWindow {

    public PopupWindow(final Context context) {
        super(context);
    }
}
