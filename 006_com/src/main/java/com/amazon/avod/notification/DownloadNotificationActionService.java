/*
 * Handles each notification action intent that reaches onHandleIntentAfterInject, with
 * clientDownloadManager already injected. DownloadNotificationActionReceiver redirects its
 * broadcasts here. The intent action string is mapped to a DownloadNotificationAction, and a
 * clickstream page touch is reported when a non-empty refMarker extra is present. The action then
 * either pauses every download or resumes or removes the single download named by the asin extra.
 */
package com.amazon.avod.notification;

import amazon.android.di.AsyncDependencyInjectingService;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.page.UnmodifiablePageInfo;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.notification.DownloadNotificationActionReceiver.DownloadNotificationAction;
import com.amazon.avod.util.DLog;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * A service to handle download notification related actions.
 */
public class DownloadNotificationActionService extends AsyncDependencyInjectingService {
    /**
     * A null marks a missing asin. The reference comparison below works because getExtra hands
     * back this same null as its default.
     */
    private static final String NO_ASIN = null;

    @Inject
    ClientDownloadManager clientDownloadManager;


    /** Default constructor used by android framework when instantiate service by itself. */
    public DownloadNotificationActionService() {
        super("EventNotificationActionService");
    }


    @Override
    protected void onHandleIntentAfterInject(@Nonnull final Intent intent) {
        final String actionStr = intent.getAction();
        final DownloadNotificationAction action = DownloadNotificationAction.lookup(actionStr);
        // Covers both a null action and any string that is not one of the three enum names. Such
        // intents are logged and dropped before any clickstream event is sent.
        if (action == null) {
            DLog.warnf("Unrecognized action '%s'", actionStr);
            return;
        }

        final Bundle extras = intent.getExtras();

        // retrieve the refmarker if one was included, and fire off the appropriate clickstream
        // event for the selected action
        final String refmarker = getExtra(extras, "refMarker", "");
        if (!TextUtils.isEmpty(refmarker)) {
            Clickstream.newEvent()
                    .withRefMarker(refmarker)
                    .withHitType(HitType.PAGE_TOUCH)
                    .withPageInfo(new UnmodifiablePageInfo(PageType.DISPATCH))
                    .report();
        }

        // PAUSE acts on all downloads, so it returns before the asin is read and needs no asin
        // extra.
        if (action == DownloadNotificationAction.PAUSE) {
            this.clientDownloadManager.disableAllDownloads();
            DLog.log("Pausing downloads requested from a downlaod notification.");
            return;
        }

        final String asin = getExtra(extras, "asin", NO_ASIN);
        // Reached when the Bundle is absent or has no asin key. A RESUME or CANCEL intent without
        // an asin does nothing beyond the log line.
        if (asin == NO_ASIN) {
            DLog.logf("Cannot perfom the action %s without an asin.", actionStr);
            return;
        }

        // Only RESUME or CANCEL can get here, because null and PAUSE have already returned, so
        // exactly one branch runs.
        if (action == DownloadNotificationAction.RESUME) {
            this.clientDownloadManager.makeActiveDownloadWithoutActivity(asin);
            DLog.logf("Resuming download with asin %s from a download notification.", asin);
        } else if (action == DownloadNotificationAction.CANCEL) {
            this.clientDownloadManager.removeDownload(asin);
            DLog.logf("Canceling download with asin %s from a download notification.", asin);
        }
    }

    private String getExtra(final Bundle extras, final String key, final String defaultValue) {
        // A null Bundle yields the default directly. Bundle.getString with a default also returns
        // that default when the key is absent.
        return (extras != null) ? extras.getString(key, defaultValue) : defaultValue;
    }
}
