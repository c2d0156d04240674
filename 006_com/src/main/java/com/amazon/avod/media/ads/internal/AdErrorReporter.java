package com.amazon.avod.media.ads.internal;

import com.amazon.avod.ads.api.AdBreakErrorCode;
import com.amazon.avod.ads.api.AdBreakInfo;
import com.amazon.avod.ads.api.AdInfo;
import com.amazon.avod.ads.api.AdInfoErrorCode;
import com.amazon.avod.ads.api.AdNetworkException;
import com.amazon.avod.ads.api.Duration;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Sends the error beacons of ads (VAST) and ad breaks (VMAP) to the ad server, in the background;
 * a failure to send is only logged.
 */
class AdErrorReporter {
    private final ExecutorService mExecutor;

    AdErrorReporter(@Nonnull final ExecutorService executor) {
        mExecutor = Preconditions.checkNotNull(executor, "executor");
    }

    /**
     * Sends the error beacons of an ad. A null ad (such as the missing pod of a break) is ignored.
     */
    public void sendError(@Nullable final AdInfo adInfo, @Nonnull final AdInfoErrorCode errorCode) {
        Preconditions.checkNotNull(errorCode, "errorCode");
        if (adInfo == null) {
            return;
        }
        DLog.logf("Sending VAST error %s for ad(%s)", errorCode, adInfo.getAdId());
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    adInfo.sendError(errorCode, new Duration(0L), null);
                } catch (final AdNetworkException e) {
                    DLog.exception(e, String.format("Failure to send VAST error %s for ad(%s)", errorCode, adInfo.getAdId()));
                }
            }
        });
    }

    /**
     * Sends the error beacons of an ad break.
     */
    public void sendVmapError(@Nullable final AdBreakInfo adBreakInfo, @Nonnull final AdBreakErrorCode errorCode) {
        Preconditions.checkNotNull(errorCode, "errorCode");
        if (adBreakInfo == null) {
            return;
        }
        DLog.logf("Sending VMAP error %s for AdBreakId(%s)", errorCode, adBreakInfo.getId());
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    adBreakInfo.sendError(errorCode, null);
                } catch (final AdNetworkException e) {
                    DLog.exception(e, String.format("Failure to send VMAP error %s for AdBreakId(%s)", errorCode, adBreakInfo.getId()));
                }
            }
        });
    }

    private void execute(@Nonnull final Runnable task) {
        try {
            mExecutor.execute(task);
        } catch (final RejectedExecutionException e) {
            DLog.warnf("Dropping an ad error beacon: %s", e.getMessage());
        }
    }
}
