// Stand-in for the device UI widget library's RadioBarButton (amazon.widget), another product's
// SDK: an ordinary android.widget.RadioButton.
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A button of a {@link RadioBar}.
 */
public class RadioBarButton extends RadioButton {

    public RadioBarButton(final Context context) {
        super(context);
    }

    public RadioBarButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
