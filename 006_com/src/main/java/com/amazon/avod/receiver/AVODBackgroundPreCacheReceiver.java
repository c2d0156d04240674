package com.amazon.avod.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.avod.detailpage.DetailPageInfoPreFetchingService;
import com.amazon.avod.util.DLog;
import com.google.common.base.Strings;

public class AVODBackgroundPreCacheReceiver extends BroadcastReceiver
{
    /**
     * Intent to broadcast to start background service to prefetch detail page info
     * on a given asin.
     */
    private static final String INTENT_DP_PREFETCH_ACTION = "com.amazon.avod.action.dpprefetch";
    /**
     * The key expected to be part of the extra that holds the asin of the detail page we would like to pre-fetch
     */
    private static final String ASIN_TAG = "asin";

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();

        // A null action compares false here rather than throwing, so intents with no action or any
        // other action are ignored.
        if (INTENT_DP_PREFETCH_ACTION.equals(action)) {
            final String asin = intent.getStringExtra(ASIN_TAG);
            // A missing extra (null) and an empty string are both treated as no asin: the event is
            // only logged and no service is started.
            if (Strings.isNullOrEmpty(asin)) {
                DLog.log("Asin was null or empty! Cannot pre-fetch detail page");
            } else {
                detailPagePrefetch(context, asin);
            }
        }
    }

    private void detailPagePrefetch(final Context context, final String asin) {
        DLog.devf("Pre-fetch detail page for asin: %s ", asin);
        // The service is started by an explicit class, and the asin is forwarded under the same
        // "asin" key this receiver read it from.
        Intent intentToStartService = new Intent(context, DetailPageInfoPreFetchingService.class);
        intentToStartService.putExtra(ASIN_TAG, asin);
        context.startService(intentToStartService);
    }
}
