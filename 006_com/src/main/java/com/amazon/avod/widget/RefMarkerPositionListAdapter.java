package com.amazon.avod.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.amazon.avod.clickstream.RefMarkerFormatter;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.google.common.base.Preconditions;

/**
 * Decorator for {@link ListAdapter} that sets the refMarker on all views created by this
 * adapter, making it easier for widgets to consistently report impressions and clicks
 * that reference the position of the item inside the shelf / search result.
 * <p>
 * The decorator injects the position between the decorated ref markers value inside the string,
 * so that the string remains intact and can be used for impression reporting.
 */
public class RefMarkerPositionListAdapter extends ForwardingListAdapter
{
    public interface RefMarkerGenerator {
        String generateRefMarker(View view, int position);
    }

    public static class DefaultRefMarkerGenerator implements RefMarkerGenerator {
        private RefMarkerFormatter mRefMarkerFormatter;

        public DefaultRefMarkerGenerator(RefMarkerFormatter refMarkerFormatter) {
            mRefMarkerFormatter = Preconditions.checkNotNull(refMarkerFormatter, "RefMarkerFormatter cannot be null!");
        }

        @Override
        public String generateRefMarker(View view, int position) {
            // Uses only the position. The view is ignored.
            return mRefMarkerFormatter.apply(String.valueOf(position));
        }
    }

    private final RefMarkerGenerator mRefMarkerGenerator;

    public RefMarkerPositionListAdapter(final ListAdapter delegate,
            final RefMarkerFormatter refMarkerFormatter) {
        this(delegate, new DefaultRefMarkerGenerator(refMarkerFormatter));
    }

    public RefMarkerPositionListAdapter(final ListAdapter delegate,
            final RefMarkerGenerator refMarkerGenerator) {
        super(delegate);
        // Not null-checked here. The formatter constructor checks its own formatter.
        mRefMarkerGenerator = refMarkerGenerator;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The marker is built from the item id, truncated to int, not from the adapter position.
        String refMarker = mRefMarkerGenerator.generateRefMarker(view, (int)getItemId(position));
        // Set on every bind, so a recycled view never keeps the marker of the item it showed
        // before.
        RefMarkerUtils.setRefMarker(view, refMarker);
        return view;
    }
}
