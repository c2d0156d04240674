// Stand-in for the device UI widget library's OnOffRadioBar (amazon.widget), another product's
// SDK: a RadioGroup with an "On" and an "Off" button.
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Two radio buttons, On and Off, of which one is checked. Checked means On: a two-state preference
 * shows its value on it as on a check box.
 */
public class OnOffRadioBar extends RadioGroup implements Checkable {

    private final RadioButton mOnButton;
    private final RadioButton mOffButton;

    public OnOffRadioBar(final Context context) {
        this(context, null);
    }

    public OnOffRadioBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mOnButton = new RadioButton(context);
        mOnButton.setId(View.generateViewId());
        mOnButton.setText("On");
        mOffButton = new RadioButton(context);
        mOffButton.setId(View.generateViewId());
        mOffButton.setText("Off");
        addView(mOnButton);
        addView(mOffButton);
    }

    public RadioButton getOnButton() {
        return mOnButton;
    }

    public RadioButton getOffButton() {
        return mOffButton;
    }

    @Override
    public void setChecked(final boolean checked) {
        check(checked ? mOnButton.getId() : mOffButton.getId());
    }

    @Override
    public boolean isChecked() {
        return mOnButton.isChecked();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
