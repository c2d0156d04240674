/*
 * Draws a debug overlay on the given view: one line with the network type, the network state and
 * whether the limited-connectivity detector is pinging, then one row per active metrics query with
 * its name, status and duration. The constructor seeds the network fields from the connection
 * manager and registers a listener that replaces them and asks for a redraw. Each draw prunes old
 * queries and schedules the next draw 100 ms later, so the overlay keeps refreshing for as long as
 * the view keeps drawing it. cleanUp unregisters the listener.
 */
package com.amazon.avod.client.views.overlays;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.amazon.avod.connectivity.ConnectionChangeListener;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.connectivity.LimitedConnectivityDetector;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.connectivity.NetworkState;
import com.amazon.avod.connectivity.NetworkType;
import com.amazon.avod.perf.MetricsDebugger;
import com.amazon.avod.perf.MetricsDebugger.MetricsDebuggerQuery;
import com.amazon.avod.perf.MetricsDebugger.MetricsDebuggerQuery.Status;

import java.util.Collection;

/**
 * This overlay displays debug information about the current network state as well as metrics related to queries made
 * on this network.
 */
public class NetworkOverlay extends BaseOverlay {
    /**
     * The amount of millis to wait before cleaning up the queries from the metrics debugger.
     */
    private static final int QUERY_REMOVE_DELAY_MILLIS = 8000;

    /**
     * How frequently we should call postInvalidate() to redraw the screen to display updated metrics information.
     */
    private static final int METRICS_UPDATE_INTERVAL_MILLIS = 100;

    private View mView;
    private NetworkConnectionManager mNetworkConnectionManager;
    private NetworkState mNetworkState = null;
    private NetworkType mNetworkType = null;
    private MetricsDebugger mMetricsDebugger;
    private LimitedConnectivityDetector mLimitedConnectivityDetector;

    private Paint mWhiteText;
    private Paint mBlackText;
    private Paint mRedText;
    private Paint mGreenText;

    public NetworkOverlay(final View view,
            final NetworkConnectionManager networkConnectionManager,
            final MetricsDebugger metricsDebugger, final LimitedConnectivityDetector limitedConnectivityDetector) {
        mView = view;
        mNetworkConnectionManager = networkConnectionManager;
        mMetricsDebugger = metricsDebugger;
        mLimitedConnectivityDetector = limitedConnectivityDetector;

        mNetworkState = mNetworkConnectionManager.getNetworkState();
        mNetworkType = mNetworkConnectionManager.getNetworkType();
        // mConnectionChangeListener is declared below the constructor, but field initializers run
        // before the constructor body, so it is already non-null here.
        mNetworkConnectionManager.registerListener(mConnectionChangeListener);
        // Prunes with a zero delay here, while drawMetrics prunes with QUERY_REMOVE_DELAY_MILLIS
        // on every draw.
        mMetricsDebugger.removeOldQueries(0);
        // All four paints are fully opaque with 30px text and differ only in colour. Black is used
        // only for the shadow copies in drawBorderedText.
        mWhiteText = new Paint();
        mWhiteText.setARGB(255, 255, 255, 255);
        mWhiteText.setTextSize(30);
        mBlackText = new Paint();
        mBlackText.setARGB(255, 0, 0, 0);
        mBlackText.setTextSize(30);
        mRedText = new Paint();
        mRedText.setARGB(255, 255, 0, 0);
        mRedText.setTextSize(30);
        mGreenText = new Paint();
        mGreenText.setARGB(255, 0, 255, 0);
        mGreenText.setTextSize(30);
    }

    @Override
    public void dispatchDraw(final Canvas canvas) {
        // Network state is drawn first and metrics second, and drawing the metrics also schedules
        // the next redraw.
        drawNetworkState(canvas);
        drawMetrics(canvas);
    }

    private final ConnectionChangeListener mConnectionChangeListener = new ConnectionChangeListener() {
        @Override
        public void onConnectionChange(final DetailedNetworkInfo previousNetworkInfo,
                final DetailedNetworkInfo newNetworkInfo) {
            // Only these two fields change, and postInvalidate can be called from outside the UI
            // thread.
            mNetworkState = newNetworkInfo.getNetworkState();
            mNetworkType = newNetworkInfo.getNetworkType();
            mView.postInvalidate();
        }
    };

    private void drawNetworkState(final Canvas canvas) {
        // mNetworkType and mNetworkState may be null if the network manager didn't provide them
        if (mNetworkType != null && mNetworkState != null) {
            final String networkStateText = String.format("%s %s %s",
                    mNetworkType.name(),
                    mNetworkState.name(),
                    mLimitedConnectivityDetector.isPingingActive());
            // The text is drawn at x=40 with its baseline at y=40, above the first query row at
            // 150.
            canvas.drawText(networkStateText, 40, 40, mWhiteText);
        }
    }

    private void drawMetrics(final Canvas canvas) {
        // Rows start at baseline 150 and move down 35 each. The third query is drawn at 150 + 2 *
        // 35 = 220.
        int textY = 150;
        mMetricsDebugger.removeOldQueries(QUERY_REMOVE_DELAY_MILLIS);
        final Collection<MetricsDebuggerQuery> queries = mMetricsDebugger.getActiveQueries();
        for (final MetricsDebuggerQuery query : queries) {
            drawQueryName(canvas, query, textY);
            drawQueryStatus(canvas, query, textY);
            drawQueryDuration(canvas, query, textY);
            textY += 35; // used to space out each row
        }
        // The redraw is scheduled even when there are no queries, so the 100 ms refresh loop keeps
        // running.
        mView.postInvalidateDelayed(METRICS_UPDATE_INTERVAL_MILLIS);
    }

    private void drawBorderedText(final Canvas canvas, final int xpos, final int ypos, final String text,
            final Paint textColor) {
        // draw the shadow
        canvas.drawText(text, xpos, ypos, mBlackText);
        // Together with the copy at (xpos, ypos), the coloured text at +2 sits between two black
        // copies. For (40, 150) the black copies are at (40, 150) and (44, 154), and the colour is
        // at (42, 152).
        canvas.drawText(text, xpos + 4, ypos + 4, mBlackText);

        // draw the text on top of the shadow
        canvas.drawText(text, xpos + 2, ypos + 2, textColor);
    }

    private void drawQueryName(final Canvas canvas, final MetricsDebuggerQuery query, final int textY) {
        // the query name will probably be a long string
        // truncate it if that's the case in order to fit on the debug overlay
        String name = query.getComponent();
        // Names longer than 12 characters keep only their first 11. A name of exactly 12
        // characters is kept whole, and a 20-character name becomes 11 characters.
        if (name.length() > 12) {
            name = name.substring(0, 11);
        }
        final String queryAndAttempt = String.format("#%s: %s", query.getAttempt(), name);
        drawBorderedText(canvas, 40, textY, queryAndAttempt, mWhiteText);
    }

    private void drawQueryStatus(final Canvas canvas, final MetricsDebuggerQuery query, final int textY) {
        // The three columns are x=40 for the name, 280 for the status and 460 for the duration.
        final String status = String.format("%s", query.getStatus().name());
        // select the highlight color based on the Status
        Paint statusPaint = mWhiteText;
        // FAILED is drawn in red, SUCCEEDED in green, and any other status in white.
        if (query.getStatus() == Status.FAILED) {
            statusPaint = mRedText;
        } else if (query.getStatus() == Status.SUCCEEDED) {
            statusPaint = mGreenText;
        }
        drawBorderedText(canvas, 280, textY, status, statusPaint);
    }

    private void drawQueryDuration(final Canvas canvas, final MetricsDebuggerQuery query, final int textY) {
        // PENDING queries get no duration column. Otherwise the duration is end minus start, so a
        // start of 1200 and an end of 1500 show "300ms".
        if (query.getStatus() != Status.PENDING) {
            final String duration = String.format("%sms", query.getEndTime() - query.getStartTime());
            drawBorderedText(canvas, 460, textY, duration, mWhiteText);
        }
    }

    @Override
    public void cleanUp() {
        // The same listener instance that was registered in the constructor is removed here.
        mNetworkConnectionManager.unregisterListener(mConnectionChangeListener);
    }
}
