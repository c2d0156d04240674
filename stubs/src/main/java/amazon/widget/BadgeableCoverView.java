// Stand-in for the device UI widget library's BadgeableCoverView (amazon.widget), another
// product's SDK: a cover image with badges drawn over it, on an ordinary RelativeLayout.
package amazon.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A cover image with badges over it. Each {@link BadgeOptions} class has one badge, made by the
 * {@link BadgeFactory} registered for it; the HD/Prime, downloaded and error badges are built in.
 */
public class BadgeableCoverView extends RelativeLayout {

    /** Where a badge's view is placed on the cover. */
    public enum AnchorRegion {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        CENTER,
        ALIGN_TO_BOTTOM_LEFT_AND_RIGHT
    }

    /** When a badge shows while the cover detects gestures. */
    public enum GestureDetectionBehavior {
        AlwaysVisible,
        VisibleOnGesture
    }

    private static final Map<Class<?>, BadgeFactory<?>> sBadgeFactories = new HashMap<Class<?>, BadgeFactory<?>>();

    static {
        registerBadgeFactory(new LabelBadgeFactory<HDPrimeBadgeOptions>(HDPrimeBadgeOptions.class, AnchorRegion.TOP_RIGHT));
        registerBadgeFactory(new LabelBadgeFactory<DownloadedBadgeOptions>(DownloadedBadgeOptions.class, AnchorRegion.BOTTOM_RIGHT));
        registerBadgeFactory(new LabelBadgeFactory<ErrorBadgeOptions>(ErrorBadgeOptions.class, AnchorRegion.BOTTOM_RIGHT));
    }

    /**
     * Makes every cover view use the factory for the factory's options class.
     */
    public static void registerBadgeFactory(final BadgeFactory<?> factory) {
        synchronized (sBadgeFactories) {
            sBadgeFactories.put(factory.getBadgeOptionsClass(), factory);
        }
    }

    private final ImageView mCoverView;
    private final Map<Class<?>, Badge<BadgeOptions>> mBadges = new LinkedHashMap<Class<?>, Badge<BadgeOptions>>();
    private List<Class<? extends BadgeOptions>> mBadgeZIndexOrder = new ArrayList<Class<? extends BadgeOptions>>();
    private boolean mIsGestureDetectionEnabled;

    public BadgeableCoverView(final Context context) {
        this(context, null);
    }

    public BadgeableCoverView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeableCoverView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mCoverView = new ImageView(context);
        mCoverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mCoverView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * @return the image view that shows the cover.
     */
    public ImageView getCoverView() {
        return mCoverView;
    }

    public Drawable getCoverDrawable() {
        return mCoverView.getDrawable();
    }

    public void setCoverDrawable(final Drawable drawable) {
        mCoverView.setImageDrawable(drawable);
    }

    /**
     * Draws the badge of the options' class from the options, creating the badge first if the
     * cover has none yet. Options of a class that no factory is registered for draw nothing (an app
     * that registers no badge factories shows bare covers).
     */
    @SuppressWarnings("unchecked")
    public void applyBadge(final BadgeOptions badgeOptions) {
        final Class<?> optionsClass = badgeOptions.getClass();
        Badge<BadgeOptions> badge = mBadges.get(optionsClass);
        if (badge == null) {
            final BadgeFactory<?> factory;
            synchronized (sBadgeFactories) {
                factory = sBadgeFactories.get(optionsClass);
            }
            if (factory == null) {
                return;
            }
            badge = (Badge<BadgeOptions>) factory.createBadge();
            badge.initializeView(this);
            mBadges.put(optionsClass, badge);
            applyBadgeZIndexOrder();
        }
        badge.applyBadgeOptions(badgeOptions);
    }

    /**
     * @return the options last applied for the class, or null when the cover has no such badge.
     */
    public BadgeOptions getBadgeOptions(final Class<? extends BadgeOptions> optionsClass) {
        final Badge<BadgeOptions> badge = mBadges.get(optionsClass);
        return badge == null ? null : badge.getBadgeOptions();
    }

    /**
     * Removes the badge of the options class, if the cover has one.
     */
    public void removeBadge(final Class<? extends BadgeOptions> optionsClass) {
        final Badge<BadgeOptions> badge = mBadges.remove(optionsClass);
        if (badge != null) {
            badge.removeView(this);
        }
    }

    /**
     * Adds a badge's view over the cover, placed in the region.
     */
    public void addAnchoredView(final View view, final AnchorRegion region) {
        final boolean stretch = region == AnchorRegion.ALIGN_TO_BOTTOM_LEFT_AND_RIGHT;
        final LayoutParams params = new LayoutParams(
                stretch ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (region) {
            case TOP_LEFT:
                params.addRule(ALIGN_PARENT_TOP);
                params.addRule(ALIGN_PARENT_LEFT);
                break;
            case TOP_RIGHT:
                params.addRule(ALIGN_PARENT_TOP);
                params.addRule(ALIGN_PARENT_RIGHT);
                break;
            case BOTTOM_LEFT:
                params.addRule(ALIGN_PARENT_BOTTOM);
                params.addRule(ALIGN_PARENT_LEFT);
                break;
            case BOTTOM_RIGHT:
                params.addRule(ALIGN_PARENT_BOTTOM);
                params.addRule(ALIGN_PARENT_RIGHT);
                break;
            case CENTER:
                params.addRule(CENTER_IN_PARENT);
                break;
            default:
                params.addRule(ALIGN_PARENT_BOTTOM);
                params.addRule(ALIGN_PARENT_LEFT);
                params.addRule(ALIGN_PARENT_RIGHT);
                break;
        }
        addView(view, params);
    }

    /**
     * Lets the cover react to gestures such as a peek.
     */
    public void enableGestureDetection() {
        mIsGestureDetectionEnabled = true;
    }

    public boolean isGestureDetectionEnabled() {
        return mIsGestureDetectionEnabled;
    }

    /**
     * Sets the drawing order of the badges, from bottom to top.
     */
    public void setBadgeZIndexOrder(final List<Class<? extends BadgeOptions>> order) {
        mBadgeZIndexOrder = new ArrayList<Class<? extends BadgeOptions>>(order);
        applyBadgeZIndexOrder();
    }

    /**
     * Makes the view of the badge of the options class focusable or not.
     */
    public void setBadgeFocusable(final Class<? extends BadgeOptions> optionsClass, final boolean focusable) {
        final Badge<BadgeOptions> badge = mBadges.get(optionsClass);
        if (badge instanceof AbstractBadge && ((AbstractBadge<?, ?>) badge).getView() != null) {
            ((AbstractBadge<?, ?>) badge).getView().setFocusable(focusable);
        }
    }

    private void applyBadgeZIndexOrder() {
        for (final Class<? extends BadgeOptions> optionsClass : mBadgeZIndexOrder) {
            final Badge<BadgeOptions> badge = mBadges.get(optionsClass);
            if (badge instanceof AbstractBadge && ((AbstractBadge<?, ?>) badge).getView() != null) {
                ((AbstractBadge<?, ?>) badge).getView().bringToFront();
            }
        }
    }

    /**
     * The built-in badges: a short label in a corner.
     */
    private static final class LabelBadgeFactory<O extends BadgeOptions> implements BadgeFactory<O> {
        private final Class<O> mOptionsClass;
        private final AnchorRegion mRegion;

        LabelBadgeFactory(final Class<O> optionsClass, final AnchorRegion region) {
            mOptionsClass = optionsClass;
            mRegion = region;
        }

        @Override
        public Class<O> getBadgeOptionsClass() {
            return mOptionsClass;
        }

        @Override
        public Badge<O> createBadge() {
            return new AbstractBadge<O, TextView>() {
                private O mOptions;

                @Override
                public Class<O> getBadgeOptionsClass() {
                    return mOptionsClass;
                }

                @Override
                public void initializeView(final BadgeableCoverView coverView) {
                    mView = new TextView(coverView.getContext());
                    mView.setTextColor(Color.WHITE);
                    mView.setTextSize(10);
                    mView.setGravity(Gravity.CENTER);
                    final int padding = (int) (4 * coverView.getResources().getDisplayMetrics().density);
                    mView.setPadding(padding, padding / 2, padding, padding / 2);
                    coverView.addAnchoredView(mView, mRegion);
                }

                @Override
                public void applyBadgeOptions(final O badgeOptions) {
                    mOptions = badgeOptions;
                    mView.setText(labelOf(badgeOptions));
                    mView.setBackgroundColor(badgeOptions instanceof ErrorBadgeOptions ? 0xCCB00020 : 0xCC1F6FB2);
                    setContentDescription(badgeOptions.getContentDescription() != null
                            ? badgeOptions.getContentDescription() : mView.getText());
                    super.applyBadgeOptions(badgeOptions);
                }

                @Override
                public O getBadgeOptions() {
                    return mOptions;
                }

                @Override
                public boolean isDrawnOutsideBounds() {
                    return false;
                }
            };
        }

        private static String labelOf(final BadgeOptions options) {
            if (options instanceof HDPrimeBadgeOptions) {
                switch (((HDPrimeBadgeOptions) options).getHDPrimeBadgeState()) {
                    case HD:
                        return "HD";
                    case Prime:
                        return "PRIME";
                    default:
                        return "HD PRIME";
                }
            }
            return options instanceof ErrorBadgeOptions ? "!" : "\u2713";
        }
    }
}
