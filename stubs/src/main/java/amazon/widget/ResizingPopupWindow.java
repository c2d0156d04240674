// Stand-in for the device UI widget library's ResizingPopupWindow (amazon.widget), another
// product's SDK: an ordinary android.widget.PopupWindow that wraps its content.
package amazon.widget;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A popup window sized to its content.
 */
public class ResizingPopupWindow extends android.widget.PopupWindow {

    public ResizingPopupWindow(final Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
