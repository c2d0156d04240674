// Stand-in for the device UI widget library's ErrorBadgeOptions (amazon.widget), another
// product's SDK: the options of the built-in error badge.
package amazon.widget;

/**
 * Options of the built-in badge that marks a cover as having an error, e.g. a failed download.
 */
public class ErrorBadgeOptions extends AbstractBadgeOptions {

    public ErrorBadgeOptions() {
        super(BadgeableCoverView.GestureDetectionBehavior.AlwaysVisible);
    }
}
