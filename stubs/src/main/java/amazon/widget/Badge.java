// Stand-in for the device UI widget library's Badge (amazon.widget), another product's SDK:
// something drawn on a BadgeableCoverView from its options.
package amazon.widget;

/**
 * A badge drawn on a {@link BadgeableCoverView}.
 *
 * @param <O> the options the badge is drawn from
 */
public interface Badge<O extends BadgeOptions> {

    /**
     * @return the class of the options this badge is drawn from.
     */
    Class<O> getBadgeOptionsClass();

    /**
     * Creates the badge's view and adds it to the cover view. Called once, before the first
     * {@link #applyBadgeOptions}.
     */
    void initializeView(BadgeableCoverView coverView);

    /**
     * Draws the badge from the options.
     */
    void applyBadgeOptions(O badgeOptions);

    /**
     * @return the options last applied.
     */
    O getBadgeOptions();

    /**
     * @return true if the badge draws beyond the cover view's bounds.
     */
    boolean isDrawnOutsideBounds();

    /**
     * Removes the badge's view from the cover view.
     */
    void removeView(BadgeableCoverView coverView);
}
