// Stand-in for the device UI widget library's SidePanel (amazon.widget), another product's SDK:
// a panel at one side of a SidePanelLayout that opens over the main content, on a FrameLayout.
package amazon.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A panel at one side of a {@link SidePanelLayout}. It is hidden while closed and shown over the
 * main content while open.
 */
public class SidePanel extends FrameLayout {

    /**
     * Told as the panel opens and closes.
     */
    public interface PanelListener {
        void onOpening(SidePanel panel);

        void onOpened(SidePanel panel);

        void onClosing(SidePanel panel);

        void onClosed(SidePanel panel);

        void onPeeking(SidePanel panel);

        void onPeeked(SidePanel panel);
    }

    private final List<PanelListener> mListeners = new CopyOnWriteArrayList<PanelListener>();
    private View mContent;
    private boolean mIsOpened;
    private boolean mIsInteractive = true;

    public SidePanel(final Context context) {
        super(context);
        setVisibility(View.GONE);
        setClickable(true);
        setBackgroundColor(0xF21A1A1A);
    }

    /**
     * @param content the view the panel shows; replaces any earlier one.
     */
    public void setContent(final View content) {
        removeAllViews();
        mContent = content;
        if (content != null) {
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public View getContent() {
        return mContent;
    }

    public void addListener(final PanelListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void removeListener(final PanelListener listener) {
        mListeners.remove(listener);
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    /**
     * @return whether the user can open and close the panel.
     */
    public boolean isInteractive() {
        return mIsInteractive;
    }

    public void setInteractive(final boolean interactive) {
        mIsInteractive = interactive;
    }

    public void open() {
        if (mIsOpened) {
            return;
        }
        for (final PanelListener listener : mListeners) {
            listener.onOpening(this);
        }
        mIsOpened = true;
        setVisibility(View.VISIBLE);
        bringToFront();
        for (final PanelListener listener : mListeners) {
            listener.onOpened(this);
        }
    }

    public void close() {
        if (!mIsOpened) {
            return;
        }
        for (final PanelListener listener : mListeners) {
            listener.onClosing(this);
        }
        mIsOpened = false;
        setVisibility(View.GONE);
        for (final PanelListener listener : mListeners) {
            listener.onClosed(this);
        }
    }
}
