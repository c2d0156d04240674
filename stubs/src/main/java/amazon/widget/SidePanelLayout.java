// Stand-in for the device UI widget library's SidePanelLayout (amazon.widget), another product's
// SDK: main content with a left and a right SidePanel, on a FrameLayout.
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the main content and a panel at each side, which opens over the content.
 */
public class SidePanelLayout extends FrameLayout {

    private static final int PANEL_WIDTH_DP = 300;

    private final SidePanel mLeftPanel;
    private final SidePanel mRightPanel;
    private View mMainContent;

    public SidePanelLayout(final Context context) {
        this(context, null);
    }

    public SidePanelLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final int panelWidth = (int) (PANEL_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        mLeftPanel = new SidePanel(context);
        mRightPanel = new SidePanel(context);
        addView(mLeftPanel, new LayoutParams(panelWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(mRightPanel, new LayoutParams(panelWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
    }

    public SidePanel getLeftPanel() {
        return mLeftPanel;
    }

    public SidePanel getRightPanel() {
        return mRightPanel;
    }

    /**
     * @param view the main content, drawn under the panels; replaces any earlier one.
     */
    public void setMainContent(final View view) {
        if (mMainContent != null) {
            removeView(mMainContent);
        }
        mMainContent = view;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Resizes the panels for the current configuration of the context, e.g. after a rotation.
     */
    public void onConfigurationChanged(final Context context) {
        final int panelWidth = (int) (PANEL_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        mLeftPanel.getLayoutParams().width = panelWidth;
        mRightPanel.getLayoutParams().width = panelWidth;
        requestLayout();
    }

    public View getMainContent() {
        return mMainContent;
    }
}
