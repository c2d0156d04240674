/*
 * Shows a small popup above a tapped person view that offers a watchlist toggle and a view-details
 * action. The first show() either starts a background ASIN-details fetch, when a data connection
 * exists, or shows an offline toast. When the fetch returns an item and the activity is in the
 * foreground, onComplete builds the popup through initPopup, sets the watchlist label from the
 * item and positions the popup via showPopup. Later show() calls reuse the built popup without
 * fetching again. hidePopup cancels a running fetch and dismisses both windows. Button taps go to
 * the optional OnActionListener and then dismiss the popup.
 */
package com.amazon.avod.xray.card.view.util;

import amazon.widget.PopupWindow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playbackclient.trickplay.ArrowAdjuster;
import com.amazon.avod.playbackclient.utils.ArrowAdjusterUtils;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.threading.ATVAndroidAsyncTask;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GetASINDetailsParamBuilder;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import org.apache.http.HttpException;

import javax.annotation.Nonnull;

/**
 * Common xray popup menu to invoke when the user taps on a person.
 * This includes doing the work to get the ASIN details to determine the default state
 * of the action(s).
 */
public class XrayPopupMenu {
    /**
     * ASIN whose details the background task requests; it also appears in failure log messages.
     */
    private final String mAsin;
    private final Activity mActivityContext;

    private final ProgressDialog mLoadingDialog;
    private final String mXRayPopupOffline;

    /**
     * Stays null until the first successful fetch reaches onComplete; show() uses its presence to
     * skip the network and redisplay directly.
     */
    private PopupWindow mPopup;
    /**
     * Obtained in initPopup for the popup's background drawable; showPopup gives it the measured
     * popup width.
     */
    private ArrowAdjuster mArrowAdjuster;
    private View mClickedView;
    /**
     * Reused buffer that getLocationOnScreen fills in showPopup: index 0 is screen x and index 1
     * is screen y.
     */
    private int[] mClickedViewLocationXY = new int[2];
    /**
     * Set from the fetched item in onComplete and flipped after each watchlist tap; the watchlist
     * button's click listener reads it.
     */
    private boolean mCurrentlyInWatchlist;
    private final DataConnection mDataConnection;
    private final ItemFactory mItemFactory;

    /**
     * The fetch in progress, if any; isWorking checks it to block a second fetch, and hidePopup
     * cancels it and clears it.
     */
    private GetAsinDetailsTask mGetAsinDetailsTask;

    private OnActionListener mOnActionListener;

    /**
     * Event listener to respond to an action.
     */
    public interface OnActionListener {
        /**
         * Action to toggle the watchlist state.
         *
         * @param currentlyInWatchlist true if it is currently in the watchlist (so the action is to remove from watchlist).
         */
        public abstract void onWatchlistClick(boolean currentlyInWatchlist);

        /**
         * Action to view details.
         */
        public abstract void onViewDetailsClick();
    }

    /**
     * See {@link XrayPopupMenuFactory#newPopupMenu(Activity, String, View)}
     */
    protected XrayPopupMenu(@Nonnull final Activity activityContext,
                            @Nonnull final DataConnection dataConnection,
                            @Nonnull final ItemFactory itemFactory,
                            @Nonnull final String asin,
                            @Nonnull final View clickedView) {
        mActivityContext = activityContext;
        mDataConnection = dataConnection;
        mItemFactory = itemFactory;
        mAsin = asin;
        mClickedView = clickedView;

        mLoadingDialog = new ProgressDialog(mActivityContext);
        mLoadingDialog.setMessage(mActivityContext.getResources().getString(R.string.loading));
        mXRayPopupOffline = activityContext.getString(R.string.filmography_not_available_offline_popup);
    }

    private void showPopup() {
        Preconditions.checkState(mPopup != null, "this should only be called after background retrieval/initPopup()");

        final View popupView = mPopup.getContentView();
        // Measuring with an unspecified spec gives the content's natural size before the window is
        // shown, so the window and arrow can be sized to fit it.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int rawXPopupWidth = popupView.getMeasuredWidth();
        final int rawYPopupHeight = popupView.getMeasuredHeight();
        mPopup.setWidth(rawXPopupWidth);
        mPopup.setHeight(rawYPopupHeight);
        mArrowAdjuster.setWidth(rawXPopupWidth);

        // TODO: implement more general logic to horizontally adjust popup window to be on-screen
        final int mediumSpacing = (int)mActivityContext.getResources().getDimension(R.dimen.avod_spacing_medium);
        mClickedView.getLocationOnScreen(mClickedViewLocationXY);

        // bottom of the popup should go at top of person image
        final int clickViewCenterX = mClickedViewLocationXY[0] + (mClickedView.getMeasuredWidth() / 2);
        final int xPos = clickViewCenterX - rawXPopupWidth / 2;
        final int yPos = mClickedViewLocationXY[1] - rawYPopupHeight + mediumSpacing;

        // With NO_GRAVITY, xPos and yPos are taken as absolute offsets in the window that holds
        // the decor view.
        mPopup.showAtLocation(mActivityContext.getWindow().getDecorView(), Gravity.NO_GRAVITY, xPos, yPos);
    }

    /**
     * For testing.
     */
    @VisibleForTesting
    View getPopupContentView() {
        return mPopup.getContentView();
    }

    /**
     * A built popup is shown again immediately. Without one, a new fetch starts only when none is
     * running, so repeated taps during loading are ignored.
     */
    public void show() {
        if (mPopup != null) {
            showPopup();
        } else if (!isWorking() && mLoadingDialog != null) {
            if (mDataConnection.hasDataConnection()) {
                showOnline();
            } else {
                showOffline();
            }
        }
    }

    private void showOffline() {
        Toast.makeText(mActivityContext, mXRayPopupOffline, Toast.LENGTH_SHORT)
                .show();
    }

    private void showOnline() {
        // An AsyncTask instance can be executed only once, so each fetch needs a new task.
        mGetAsinDetailsTask = new GetAsinDetailsTask();
        mGetAsinDetailsTask.execute();
    }

    /**
     * Cancels any pending retrieval and dismisses the loading dialog and the popup.
     */
    public void hidePopup() {
        // cancel(true) may interrupt the background request; the task's onCancelled then dismisses
        // the popup instead of processItem running.
        if (mGetAsinDetailsTask != null) {
            mGetAsinDetailsTask.cancel(true);
            mGetAsinDetailsTask = null;
        }
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        if (mPopup != null) {
            mPopup.dismiss();
        }
    }

    private Boolean isWorking() {
        // A task that has reached FINISHED no longer counts as working, so a later show() may
        // start a fresh fetch.
        return mGetAsinDetailsTask != null && mGetAsinDetailsTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * @return the ASIN.
     */
    public String getAsin() {
        return mAsin;
    }

    @VisibleForTesting
    void onComplete(final Item item, final View clickedView) {
        // True means the popup already existed, so a second completion only refreshes the label
        // and does not show the popup again.
        boolean wasAlreadyInitialized = true;
        if (mPopup == null) {
            initPopup(clickedView);
            // Newly created popup still has to be shown below
            wasAlreadyInitialized = false;
        }

        // Any watchlist state other than In is treated as not in the watchlist, so the button
        // offers "add".
        mCurrentlyInWatchlist = item.getWatchlistState() == Item.WatchlistState.In;

        final View popupView = mPopup.getContentView();

        // For Add/Remove from Watchlist button
        final TextView viewWatchlistButton = (TextView)popupView.findViewById(R.id.change_watchlist_state);
        viewWatchlistButton.setText(mCurrentlyInWatchlist ? R.string.remove_from_watchlist : R.string.add_to_watchlist);

        if (!wasAlreadyInitialized) {
            showPopup();
        }
    }

    private void onCancel(String asin, View clickedView) {
        if (mPopup != null) {
            mPopup.dismiss();
        }
    }

    /**
     * Set the listener for actions (e.g. add to watchlist)
     */
    public void setOnActionListener(OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

    /**
     * Passes the state from before the tap to the listener, then flips the local state so the
     * label matches the requested change the next time the popup appears. It reads mPopup and is
     * reached only from the popup's own button, which exists only after initPopup.
     */
    private final void handleWatchlistClick(boolean currentlyInWatchlist) {
        if (mOnActionListener != null) {
            mOnActionListener.onWatchlistClick(currentlyInWatchlist);
        }

        mCurrentlyInWatchlist = !currentlyInWatchlist;
        final View popupView = mPopup.getContentView();
        final TextView viewWatchlistButton = (TextView)popupView.findViewById(R.id.change_watchlist_state);
        viewWatchlistButton.setText(mCurrentlyInWatchlist ? R.string.remove_from_watchlist : R.string.add_to_watchlist);
    }

    private final void handleViewDetailsClick() {
        if (mOnActionListener != null) {
            mOnActionListener.onViewDetailsClick();
        }
    }

    /**
     * A null item means the background call failed or threw a caught exception. A non-foreground
     * activity suppresses the window. In both cases mPopup stays null, so the next show() fetches
     * again.
     */
    @VisibleForTesting
    void processItem(final Item item) {
        if (item == null) {
            DLog.logf("failure getting X-Ray ASIN details for ASIN %s", mAsin);
        } else if (!ActivityUtils.isActivityInForeground(mActivityContext)) {
            DLog.log("Activity is not in foreground: suppressing popup");
        } else {
            onComplete(item, mClickedView);
        }
    }

    /**
     * doInBackground runs off the UI thread; onPostExecute and onCancelled run on the UI thread,
     * so they can touch views.
     */
    @VisibleForTesting
    class GetAsinDetailsTask extends ATVAndroidAsyncTask<Void, Void, Item> {
        /**
         * {@inheritDoc}
         */
        @Override
        protected void onCancelled() {
            XrayPopupMenu.this.onCancel(mAsin, mClickedView);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(final Item result) {
            XrayPopupMenu.this.processItem(result);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected Item doInBackground(final Void... params) {
            // A new client is created for every fetch and uses the menu's shared item factory.
            final GetAsinDetailsServiceClient getAsinDetailsServiceClient = new GetAsinDetailsServiceClient(mItemFactory);
            try {
                return getAsinDetailsServiceClient.getASINDetails(GetASINDetailsParamBuilder.buildForAsin(mAsin));
            } catch (final AVODRemoteException e) {
                DLog.exceptionf(e, "Failure getting ASIN details: asin=%s", mAsin);
            } catch (final HttpException e) {
                DLog.exceptionf(e, "Failure getting ASIN details: asin=%s", mAsin);
            }
            // Reached only after one of the two caught exceptions; other exceptions are not caught
            // here.
            return null;
        }
    }

    private void initPopup(final View clickedView) {
        mClickedView = clickedView;

        mPopup = new PopupWindow(mActivityContext);

        // by default, clicking the popup cannot be done unless there is a background drawable.
        mPopup.setBackgroundDrawable(new BitmapDrawable());

        final View popupView = ProfiledLayoutInflater.from(mActivityContext).inflate(R.layout.xray_filmography_popup, null);
        mPopup.setContentView(popupView);

        // The adjusted drawable replaces the content background, and the arrow adjuster is
        // obtained for that same drawable, so the width set in showPopup applies to the background
        // that is displayed.
        Drawable bg = ArrowAdjusterUtils.adjustDrawable(popupView.getBackground());
        popupView.setBackgroundDrawable(bg);

        mArrowAdjuster = ArrowAdjusterUtils.getArrowAdjusterFor(bg);

        // For Add/Remove from watchlist
        final View setWatchlistButton = popupView.findViewById(R.id.change_watchlist_state);
        setWatchlistButton.setOnClickListener(new View.OnClickListener() {
            @SuppressClickstreamReason("handled in the provided action listener")
            @Override
            public void onClick(final View clickedView) {
                // Reads the field at tap time, so it reflects the flip from any earlier tap, and
                // then closes the popup.
                handleWatchlistClick(mCurrentlyInWatchlist);
                mPopup.dismiss();
            }
        });

        // For view details
        final View viewDetailsButton = popupView.findViewById(R.id.view_details);
        viewDetailsButton.setOnClickListener(new View.OnClickListener() {
            @SuppressClickstreamReason("handled in the provided action listener")
            @Override
            public void onClick(final View clickedView) {
                handleViewDetailsClick();
                mPopup.dismiss();
            }
        });


        mPopup.setOutsideTouchable(true);
    }
}
