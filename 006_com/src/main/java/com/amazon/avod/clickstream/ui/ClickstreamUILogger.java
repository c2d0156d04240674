package com.amazon.avod.clickstream.ui;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.amazon.avod.clickstream.DeviceOrientation;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageInfoSource;
import com.amazon.avod.clickstream.logger.ClickstreamLogger;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.guice.DependencyInjector;
import com.amazon.avod.session.SessionManager;
import com.amazon.avod.util.ContextUtils;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Clickstream logging utility class for use in UI code. It is the default entry point for most UI components wishing to report
 * clickstream events.
 * Usage:
 * <pre>
 *      1. Initialize the clickstream mechanism by calling {@link #initialize(Context)}
 *      2. In each component of interest, retrieve the singleton instance by calling {@link ClickstreamUILogger#getInstance()}
 *      3. For each UI event of interest, call {@link #newEvent()} to create a new builder instance, and use
 *         {@link com.amazon.avod.clickstream.ui.ClickstreamDataUIBuilder} to create and finally report the event
 * </pre>
 *
 * The above usage involves 3 objects,the {@link ClickstreamUILogger}, the {@link PageInfoSource} implementation,
 * and the {@link android.view.View} that represents the user interface where a given callback is
 * being reported, in order to create a complete Clickstream event and post it to
 * the {@link ClickstreamLogger}.
 */
public class ClickstreamUILogger {
    /**
     * Created eagerly, so getInstance never returns null, but the instance is unusable until
     * initialize has run.
     */
    private static final ClickstreamUILogger INSTANCE = new ClickstreamUILogger();
    /**
     * The fields are volatile because initialize may run on a different thread from the one that
     * reports events.
     */
    private volatile ClickstreamLogger mClickstreamLogger;
    private volatile Display mDisplay;
    private volatile SessionManager mSessionManager;
    private volatile boolean mIsInitialized = false;

    /** For Unit test */
    @VisibleForTesting
    ClickstreamUILogger() {
    }

    public static ClickstreamUILogger getInstance() {
        return INSTANCE;
    }

    /**
     * Performs initialization of this singleton.
     */
    public void initialize(final Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The display is captured once, and orientation is later read from it for every event.
        initialize(wm.getDefaultDisplay(), SessionManager.getInstance(), DependencyInjector.getInstance(context, ClickstreamLogger.class));
    }

    /**
     * Performs initialization of this singleton, with injected dependencies. This method is
     * intended to support unit testing.
     */
    @VisibleForTesting
    void initialize(@Nonnull final Display display, @Nonnull final SessionManager sessionManager, @Nonnull final ClickstreamLogger clickstreamLogger) {
        mDisplay = Preconditions.checkNotNull(display);
        mSessionManager = Preconditions.checkNotNull(sessionManager);
        mClickstreamLogger = Preconditions.checkNotNull(clickstreamLogger);
        // The flag is written last, so a thread that sees it true also sees the three fields set
        // above it.
        mIsInitialized = true;
    }

    /**
     * Clean-up this singleton, so that it can be re-used (in a different context, for example
     * in the context of a separate and independent test)
     */
    @VisibleForTesting
    void cleanup() {
        // Until initialize runs again, newEvent must not be called: mDisplay is null and the
        // orientation lookup would throw.
        mDisplay = null;
        mClickstreamLogger = null;
        mIsInitialized = false;
    }

    /**
     * Invoked from a UI event, uses the {@link android.view.View}'s {@link android.content.Context} object
     * in order to get a {@link PageInfo} object, log into the
     * {@link ClickstreamLogger}
     * @return true if a clickstream was registered. Registration of a clickstream event will occur
     * if the {@link View} has a refmarker present and a {@link PageInfo} is retrievable
     * @deprecated Use {@link ClickstreamUILogger#newEvent()} with the {@link ClickstreamDataUIBuilder} as described in the class-level javadoc.
     */
    @Deprecated
    public boolean reportEvent(@Nonnull final View view, @Nullable final PageAction pageAction)  {
        boolean reported = false;
        Preconditions.checkNotNull(view);
        // When uninitialized, an error is logged and false is returned instead of throwing.
        if (!mIsInitialized) {
            DLog.errorf("ClickstreamUILogger not initialized, unable to report refMarker for view: %s", view);
        } else {
            // The view may carry no refmarker; the string overload then returns false.
            final String refMarker = RefMarkerUtils.getRefMarker(view);
            reported = reportEvent(refMarker, view.getContext(), pageAction);
        }

        return reported;
    }

    /**
     * Attempts to get the page information from the {@code context}, and then logs and event
     *
     * @return true if an event was registered
     *
     * @deprecated Use {@link ClickstreamUILogger#newEvent()} and {@link ClickstreamDataUIBuilder#getPageInfoFromContext(Context)} to
     *     create clickstream specific to the UI component and report the event through {@link ClickstreamDataUIBuilder#report()}.
     */
    @Deprecated
    public boolean reportEvent(final String refMarker, final Context context, final PageAction pageAction) {
        boolean reported = false;
        if (!mIsInitialized) {
            DLog.errorf("ClickstreamUILogger not initialized, unable to report refMarker: %s", refMarker);
        } else {
            final PageInfoSource source = ContextUtils.getUnwrappedContext(context, PageInfoSource.class);
            // Only reached once initialized; an uninitialized logger returns false before the
            // context is checked.
            Preconditions.checkArgument(source != null,
                    "Bad argument - context was null or doesn't wrap a PageInfoSource instance.");
            final PageInfo pageInfo = source.getPageInfo();
            reported = reportEvent(refMarker, pageInfo, pageAction);
        }
        return reported;
    }

    /**
     * Invoked from any call site, uses the provided {@link String} refmarker and {@link com.amazon.avod.clickstream.PageInfo} inorder to
     * report a clickstream event into the {@link ClickstreamLogger}
     * @return true if a clickstream was registered. Registration of a clickstream event will occur
     * if the refmarker is neither null nor empty
     *
     * @deprecated Use {@link ClickstreamUILogger#newEvent()} with the {@link ClickstreamDataUIBuilder} as described in the class-level javadoc.
     */
    @Deprecated
    public boolean reportEvent(final String refMarker, final PageInfo pageInfo, final PageAction pageAction) {
        boolean reported = false;
        if (!mIsInitialized) {
            DLog.errorf("ClickstreamUILogger not initialized, unable to report refMarker: %s", refMarker);
        } else if (Strings.isNullOrEmpty(refMarker)) {
            DLog.dev("Not reporting the click stream as the refMarker is not present");
        } else {
            newEvent()
                    .withRefMarker(refMarker)
                    .withPageInfo(pageInfo)
                    .withPageAction(pageAction)
                    .withHitType(extractDefaultHitType(pageAction))
                    .report();
            reported = true;
        }

        return reported;
    }

    /**
     * Create new clickstream event for a specific UI component.
     * Please refer to {@link ClickstreamDataUIBuilder} for how to complete event creation and reporting.
     */
    public ClickstreamDataUIBuilder newEvent() {
        // Orientation and session id are read when the event is created, not when it is reported;
        // newEvent itself does not check mIsInitialized.
        return new ClickstreamDataUIBuilder(mClickstreamLogger).withDeviceOrientation(getCurrentDeviceOrientation()).withSessionId(mSessionManager.getSessionId());
    }

    private DeviceOrientation getCurrentDeviceOrientation() {
        // A square display counts as vertical; a 1920x1080 display gives HORIZONTAL.
        return mDisplay.getWidth() > mDisplay.getHeight() ? DeviceOrientation.HORIZONTAL : DeviceOrientation.VERTICAL;
    }

    // Basic default hit type
    private static HitType extractDefaultHitType(final PageAction pageAction) {
        final HitType hitType;

        // Calling equals on the constant keeps a null pageAction from throwing; null falls through
        // to the default below.
        if (PageAction.NAVIGATE.equals(pageAction)) {
            hitType = HitType.PAGE_HIT;
        } else if (PageAction.IMPRESSION.equals(pageAction)) {
            hitType = HitType.DATA_ONLY;
        } else if (PageAction.SCROLL.equals(pageAction)) {
            hitType = HitType.DATA_ONLY;
        } else if (PageAction.BACKGROUND.equals(pageAction)) {
            hitType = HitType.DATA_ONLY;
        } else if (PageAction.CLICK.equals(pageAction)) {
            hitType = HitType.PAGE_TOUCH;
        } else if (PageAction.LONG_CLICK.equals(pageAction)) {
            hitType = HitType.PAGE_TOUCH;
        } else {
            // Unmapped actions, including null, are reported as PAGE_HIT.
            DLog.devf("HitType not defined for action [%s]; falling back to safe default", pageAction);
            hitType = HitType.PAGE_HIT;
        }

        return hitType;
    }
}
