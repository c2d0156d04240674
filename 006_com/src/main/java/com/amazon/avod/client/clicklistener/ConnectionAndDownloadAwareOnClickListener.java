package com.amazon.avod.client.clicklistener;

import android.app.Activity;
import android.view.View;

import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.client.dialog.UnifiedDialogsFactory;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.util.ContextUtils;
import com.amazon.avod.util.DLog;

/**
 * Wraps an existing View.OnClickListener so that, while offline, it is only
 * called if the title is available on the device.
 */
public class ConnectionAndDownloadAwareOnClickListener implements View.OnClickListener {
    
    private final View.OnClickListener mOriginalListener;
    private final DataConnection mDataConnection;
    private final UnifiedDialogsFactory mUnifiedDialogsFactory;
    private final ClientDownloadManager mDownloadManager;
    private final String mAsin;
    private final ContentType mContentType;
    
    private final View.OnClickListener mClickListener;
    
    /**
     * Creates a new instance of the wrapper.
     * 
     * @param listener The normal View.OnClickListener used for the view
     * @param downloadManager Used to check whether the title is available on the device
     * @param dataConnection The connector to monitor the internet state
     * @param unifiedDialogsFactory Used to create and show the no connection dialog
     * @param asin The ASIN of the underlying title
     * @param contentType The ContentType of the underlying title
     */
    public ConnectionAndDownloadAwareOnClickListener(
            final View.OnClickListener listener,
            final ClientDownloadManager downloadManager,
            final DataConnection dataConnection,
            final UnifiedDialogsFactory unifiedDialogsFactory,
            final String asin,
            final ContentType contentType) {
        // Fields are assigned before the check, and only the wrapped listener is checked for null.
        mOriginalListener = listener;
        mDataConnection   = dataConnection;
        mUnifiedDialogsFactory = unifiedDialogsFactory;
        mDownloadManager  = downloadManager;
        mAsin             = asin;
        mContentType      = contentType;

        // Do some basic null checking
        if (mOriginalListener == null) {
            // The exception is logged through DLog before it is thrown, so it shows in the app's
            // logs as well as at the caller.
            final NullPointerException npe = new NullPointerException("Can't wrap a null OnClickListener");
            DLog.exception(npe);
            throw npe;
        }
        
        mClickListener = new View.OnClickListener() {
            @SuppressClickstreamReason("Duplicate report.")
            @Override
            public void onClick(final View v) {
                // Online, the original listener always runs. The download manager is consulted
                // only when offline.
                if (!mDataConnection.hasDataConnection()) {
                    final boolean hasContentAvailableOnDevice =
                            mDownloadManager.hasContentAvailableOnDevice(mAsin, mContentType);
                    // Offline with the title on the device, the click proceeds exactly as it would
                    // online.
                    if (hasContentAvailableOnDevice) {
                        mOriginalListener.onClick(v);                        
                    } else {
                        // The Activity is found by unwrapping the view's context.
                        final Activity activity = ContextUtils.getUnwrappedContext(v.getContext(), Activity.class);
                        if (activity != null) {
                            mUnifiedDialogsFactory.createNoConnectionDialog(activity).show();
                        }
                    }

                } else {
                    mOriginalListener.onClick(v);
                }
            }
        };
    }

    @SuppressClickstreamReason("Already reporting using Clickstream click listener")
    @Override
    public void onClick(final View v) {
        mClickListener.onClick(v);
    }
}
