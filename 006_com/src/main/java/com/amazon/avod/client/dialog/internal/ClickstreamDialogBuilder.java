/*
 * Decorates the default dialog builder so that clicks and dialog shows report clickstream events.
 * Each button or list option passed in is wrapped so that, when clicked, it reports its own ref
 * marker and page action with the builder's page info, then runs its own action. Calling
 * setPageInfo marks the page info as customised, and from then on every dialog created here
 * reports a navigate event with the first-visit ref marker each time it is shown. Page info is
 * captured when an option is wrapped, so setPageInfo must come before the button setters and
 * addListItems for those options to report the new page.
 */
package com.amazon.avod.client.dialog.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.ui.ClickstreamUILogger;
import com.amazon.avod.client.dialog.DialogBuilder;
import com.amazon.avod.client.dialog.DialogOption;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Extends an {@link DialogBuilder} to add clickstream information.
 */
public class ClickstreamDialogBuilder extends DefaultDialogBuilder {

    private final ClickstreamUILogger mClickstreamLogger;
    private final String mFirstVisitRefMarker;

    /**
     * Set only by setPageInfo and never reset, so it stays true for the builder's whole life and
     * for every dialog it creates afterwards.
     */
    private boolean mCustomPageInfoChange = false;

    /**
     * Binds an option to the page info current at the moment of wrapping. A null option stays
     * null, so the base builder's null checks still skip that button.
     */
    private final Function<DialogOption, DialogOption> mApplyClickstreamActionToItem =
            new Function<DialogOption, DialogOption>() {
                @Override
                public DialogOption apply(final DialogOption input) {
                    return (input == null) ? null : new DialogClickstreamOption(input, getPageInfo(), mClickstreamLogger);
                }
            };

    /**
     * Create a new ClickstreamDialogBuilder.
     * @param activity the parent activity
     * @param transformer transforms our dialog input to "native" dialog input.
     * @param clickstreamLogger reports clickstream events when clicks happen
     * @param firstVisitRefMarkerId reported when the dialog is shown after a custom page info was set
     */
    public ClickstreamDialogBuilder(@Nonnull final Activity activity,
                                    @Nonnull final DialogTransformer transformer,
                                    @Nonnull final ClickstreamUILogger clickstreamLogger,
                                    final int firstVisitRefMarkerId,
                                    final int titleLayoutResId,
                                    final int titleViewId,
                                    final int titleCloseButtonViewId) {
        super(activity, transformer, titleLayoutResId, titleViewId, titleCloseButtonViewId);
        mClickstreamLogger = clickstreamLogger;
        // The ref marker string is resolved once here from the resource id, not each time the
        // dialog is shown.
        mFirstVisitRefMarker = activity.getString(firstVisitRefMarkerId);
    }

    @Override
    public DialogBuilder setAcceptButton(final DialogOption item) {
        return super.setAcceptButton(mApplyClickstreamActionToItem.apply(item));
    }

    @Override
    public DialogBuilder setCancelButton(final DialogOption item) {
        return super.setCancelButton(mApplyClickstreamActionToItem.apply(item));
    }

    @Override
    public DialogBuilder setNeutralButton(final DialogOption item) {
        return super.setNeutralButton(mApplyClickstreamActionToItem.apply(item));
    }

    @Override
    public DialogBuilder addListItems(final List<DialogOption> items) {
        // Lists.transform returns a lazy view. The base builder's addAll copies it at this call,
        // which runs the wrapper once per item with the page info current now.
        return super.addListItems(Lists.transform(items, mApplyClickstreamActionToItem));
    }

    @Override
    public DialogBuilder setPageInfo(@Nonnull final PageInfo pageInfo) {
        mCustomPageInfoChange = true;
        return super.setPageInfo(pageInfo);
    }

    @Override
    public AlertDialog create() {
        final AlertDialog alertDialog = super.create();

        // Replaces any show listener on the dialog returned by the base builder.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                reportClickstreamEventIfNeeded();

            }
        });
        return alertDialog;
    }

    protected void reportClickstreamEventIfNeeded() {
        if (mCustomPageInfoChange) {
            // Uses the current page info, which is the value last given to setPageInfo.
            mClickstreamLogger.reportEvent(mFirstVisitRefMarker, getPageInfo(), PageAction.NAVIGATE);
        }
    }

    /**
     * Forwards every call to the wrapped option except executeAction.
     */
    private static class DialogClickstreamOption extends ForwardingDialogOption {

        private final ClickstreamUILogger mClickstreamLogger;
        private final PageInfo mPageInfo;

        DialogClickstreamOption(@Nonnull final DialogOption innerItem,
                                @Nonnull final PageInfo pageInfo,
                                @Nonnull final ClickstreamUILogger clickstreamLogger) {
            super(innerItem);
            mPageInfo = pageInfo;
            mClickstreamLogger = clickstreamLogger;
        }

        @Override
        public void executeAction(@Nonnull final DialogInterface dialogInterface) {
            // The event carries this option's own ref marker and page action and the page info
            // captured when it was wrapped. It is reported before the wrapped action runs.
            mClickstreamLogger.reportEvent(getRefMarker(), mPageInfo, getPageAction());
            super.executeAction(dialogInterface);
        }
    }
}
