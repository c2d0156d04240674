/*
 * Shows a static help layout and reports it to clickstream as a help page. The page-hit reporter
 * is registered as a lifecycle listener before injection. On every resume, the reporter records a
 * transition to the same PAGE_INFO using the ref marker the tracker holds, and getPageInfo reads
 * the page back from that reporter.
 */
package com.amazon.avod.client.activity;

import android.os.Bundle;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.page.PageInfoBuilder;
import com.amazon.avod.client.activity.clickstream.ActivityPageHitReporter;
import com.amazon.avod.client.activity.clickstream.ActivityRefMarkerTracker;
import com.amazon.avod.util.DLog;

public class HelpActivity extends BaseClientActivity {
    private static final PageInfo PAGE_INFO = PageInfoBuilder.newBuilder(PageType.HELP).build();
    private final ActivityPageHitReporter mPageHitReporter = new ActivityPageHitReporter(PAGE_INFO);

    @Override
    protected void configureRefMarkerTracker(final ActivityRefMarkerTracker refMarkerTracker) {
        // The same "hp" page code is used for the incoming fallback suffix and the outgoing
        // back-press prefix.
        refMarkerTracker.configureIncomingFallbackSuffix("hp");
        refMarkerTracker.configureOutgoingBackPressPagePrefix("hp");
    }

    @Override
    protected void onBeforeInject(final Bundle savedInstanceState) {
        super.onBeforeInject(savedInstanceState);
        registerBeforeInjectLifecycleListener(mPageHitReporter);
    }

    @Override
    public void onCreateAfterInject(final Bundle savedInstanceState) {
        super.onCreateAfterInject(savedInstanceState);
        DLog.log("Loading Help");
        setContentView(R.layout.activity_help);
        
        // Nothing in this activity loads data, so the spinner is hidden as soon as the layout is
        // set.
        getLoadingSpinner().hide();
    }

    @Override
    protected boolean isSicsImageLoadingRequired() {
        return false;
    }

    @Override
    protected void onResumeAfterInject() {
        super.onResumeAfterInject();
        mPageHitReporter.transition(getRefMarkerTracker().getRefMarkerOrThrow(), PAGE_INFO);
    }

    @Override
    public PageInfo getPageInfo() {
        return mPageHitReporter.getPageInfo();
    }

}
