// Stand-in for the device UI widget library's BadgeFactory (amazon.widget), another product's SDK.
package amazon.widget;

/**
 * Creates the badge for one options class. Factories are registered with
 * {@link BadgeableCoverView#registerBadgeFactory(BadgeFactory)}.
 *
 * @param <O> the options the badges are drawn from
 */
public interface BadgeFactory<O extends BadgeOptions> {

    /**
     * @return the class of the options the created badges are drawn from.
     */
    Class<O> getBadgeOptionsClass();

    /**
     * @return a new badge.
     */
    Badge<O> createBadge();
}
