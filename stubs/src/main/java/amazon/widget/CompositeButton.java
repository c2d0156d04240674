// Stand-in for the device UI widget library's CompositeButton (amazon.widget), another product's
// SDK: two buttons side by side, on an ordinary LinearLayout.
package amazon.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * A wide left button with a small right button beside it.
 */
public class CompositeButton extends LinearLayout {

    private final Button mLeftButton;
    private final ImageButton mRightButton;

    public CompositeButton(final Context context) {
        this(context, null);
    }

    public CompositeButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompositeButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mLeftButton = new Button(context);
        mRightButton = new ImageButton(context);
        mRightButton.setImageResource(android.R.drawable.arrow_down_float);
        addView(mLeftButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mRightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public View getLeftButton() {
        return mLeftButton;
    }

    public View getRightButton() {
        return mRightButton;
    }

    public void setRightIcon(final Drawable icon) {
        mRightButton.setImageDrawable(icon);
    }

    public void setLeftButtonOnClickListener(final OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }

    public void setRightButtonOnClickListener(final OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }
}
