// Stand-in for the device UI widget library's EnhancedListView (amazon.widget), another product's
// SDK: an ordinary android.widget.ExpandableListView.
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * A list whose groups can expand; it behaves as {@link ExpandableListView}.
 */
public class EnhancedListView extends ExpandableListView {

    public EnhancedListView(final Context context) {
        super(context);
    }

    public EnhancedListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
