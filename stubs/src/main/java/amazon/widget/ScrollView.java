// Stand-in for the device UI widget library's ScrollView (amazon.widget), another product's SDK:
// an ordinary android.widget.ScrollView.
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A vertical scroll view; it behaves as {@link android.widget.ScrollView}.
 */
public class ScrollView extends android.widget.ScrollView {

    public ScrollView(final Context context) {
        super(context);
    }

    public ScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
