package com.amazon.avod.cms;

import com.amazon.avod.util.compare.NullSafeComparator;
import com.amazon.kindle.cms.api.CMSServer;
import com.google.common.collect.Ordering;

import java.util.Comparator;

/**
 * An operation to perform against the CMS server.
 */
abstract class CMSAction {
    public enum Priority {HIGH, MEDIUM, LOW};

    /**
     * Stays -1 until stampTimeSubmitted runs, so an unstamped action sorts ahead of stamped ones
     * with the same priority.
     */
    private long mTimeSubmitted = -1;

    public final long getTimeSubmitted() {
        return mTimeSubmitted;
    }

    /**
     * @return a {@link Priority} value.
     */
    public abstract Priority getPriority();

    /**
     * @param cmsServer the {@link CMSServer} instance to use to perform
     *            the {@link CMSAction} operation.
     */
    public abstract void run(final CMSServer cmsServer);

    // Orders by priority, then by submission time
    public static final Comparator<CMSAction> COMPARATOR = new NullSafeComparator<CMSAction>() {
        @Override
        protected int compareNonNull(final CMSAction object1, final CMSAction object2) {
            // Enum natural order is declaration order, so HIGH sorts before MEDIUM and MEDIUM
            // before LOW. Ties go to the earlier submission time.
            int result = Ordering.<CMSAction.Priority>natural().compare(object1.getPriority(), object2.getPriority());
            if (result == 0) {
                result = Ordering.<Long>natural().compare(object1.getTimeSubmitted(), object2.getTimeSubmitted());
            }
            return result;
        }
    };
    /**
     * Wall-clock stamp. Restamping moves the action behind others of the same priority that were
     * stamped earlier.
     */
    final void stampTimeSubmitted() {
        mTimeSubmitted = System.currentTimeMillis();
    }
}
