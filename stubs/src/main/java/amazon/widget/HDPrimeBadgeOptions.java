// Stand-in for the device UI widget library's HDPrimeBadgeOptions (amazon.widget), another
// product's SDK: the options of the built-in HD / Prime corner badge.
package amazon.widget;

/**
 * Options of the built-in badge that marks a cover as HD, Prime, or both.
 */
public class HDPrimeBadgeOptions extends AbstractBadgeOptions {

    /** What the badge shows. */
    public enum HDPrimeBadgeState {
        HD,
        Prime,
        HDPrime
    }

    private final HDPrimeBadgeState mState;

    public HDPrimeBadgeOptions(final HDPrimeBadgeState state) {
        super(BadgeableCoverView.GestureDetectionBehavior.AlwaysVisible);
        if (state == null) {
            throw new NullPointerException("state");
        }
        mState = state;
    }

    public HDPrimeBadgeState getHDPrimeBadgeState() {
        return mState;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof HDPrimeBadgeOptions && ((HDPrimeBadgeOptions) other).mState == mState;
    }

    @Override
    public int hashCode() {
        return mState.hashCode();
    }
}
