// Stand-in for the device UI widget library's RadioBar (amazon.widget), another product's SDK:
// a horizontal android.widget.RadioGroup.
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A row of {@link RadioBarButton}s of which one is checked.
 */
public class RadioBar extends RadioGroup {

    public RadioBar(final Context context) {
        this(context, null);
    }

    public RadioBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
