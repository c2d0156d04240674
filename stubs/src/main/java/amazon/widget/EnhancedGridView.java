// Stand-in for the device UI widget library's EnhancedGridView (amazon.widget), another product's
// SDK: an ordinary android.widget.GridView.
package amazon.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid; it behaves as {@link GridView}.
 */
public class EnhancedGridView extends GridView {

    public EnhancedGridView(final Context context) {
        super(context);
    }

    public EnhancedGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return the area the focus highlight outlines: the selected item, or the whole grid.
     */
    public Rect getCustomFocusRect() {
        final Rect rect = new Rect();
        if (getSelectedView() != null) {
            getSelectedView().getHitRect(rect);
        } else {
            rect.set(0, 0, getWidth(), getHeight());
        }
        return rect;
    }
}
