package com.amazon.avod.client.clicklistener;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.client.dialog.UnifiedDialogsFactory;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

/**
 * A factory for creating connection aware onClick listeners, which proxy calls to a given delegate listener
 * and check for network connectivity to ensure functionality. If a network connection isn't available,
 * displays a "No Connection" dialog.  Otherwise, calls the delegate as usual.
 */
public final class ConnectionAwareClickListenerFactory {
    
    private final DataConnection mDataConnection;
    private final UnifiedDialogsFactory mDialogsFactory;

    /**
     * Creates a new instance of the factory.
     * 
     * @param dataConnection
     *            An object to query for connection information.
     * @param dialogsFactory
     *            A factory for producing the no-connection dialog
     */
    public ConnectionAwareClickListenerFactory(final DataConnection dataConnection, 
                                               final UnifiedDialogsFactory dialogsFactory) {
        // Both dependencies are required. A null one fails at construction, not on the first
        // click.
        mDataConnection = Preconditions.checkNotNull(dataConnection);
        mDialogsFactory = Preconditions.checkNotNull(dialogsFactory);
    }

    /**
     * Wraps the supplied delegate in a new connection aware on click listener.
     * 
     * @param delegate
     *            The click listener to wrap, the result of which will be
     *            executed when a connection is available.
     * @return A new instance of {@link View.OnClickListener}.
     */
    public View.OnClickListener create(final View.OnClickListener delegate) {
        // Each call returns a new wrapper. All wrappers share this factory's connection and
        // dialogs factory.
        return new ConnectionAwareOnClickListener(delegate, mDataConnection, mDialogsFactory);
    }
    
    /**
     * Only create builds this, and the delegate is checked for null here.
     */
    private static final class ConnectionAwareOnClickListener implements View.OnClickListener {
        
        private final View.OnClickListener mDelegate;
        private final DataConnection mDataConnection;
        private final UnifiedDialogsFactory mUnifiedDialogsFactory;
        
        private final View.OnClickListener mClickListener;
        
        ConnectionAwareOnClickListener(final View.OnClickListener delegate,
                                       final DataConnection dataConnection,
                                       final UnifiedDialogsFactory dialogsFactory) {
            mDelegate = Preconditions.checkNotNull(delegate);
            mDataConnection = Preconditions.checkNotNull(dataConnection);
            mUnifiedDialogsFactory = Preconditions.checkNotNull(dialogsFactory);
            
            mClickListener = new View.OnClickListener() {
                @SuppressClickstreamReason("Duplicate report.")
                @Override
                public void onClick(final View view) {
                    // Offline, the delegate never runs. The user sees the dialog, or nothing if no
                    // Activity can be found.
                    if (!mDataConnection.hasDataConnection()) {
                        final Activity activity = getActivityContext(view);
                        // Without an Activity no dialog can be shown. The click is dropped and
                        // only a warning is logged.
                        if (activity != null) {
                            mUnifiedDialogsFactory.createNoConnectionDialog(activity).show();
                        } else {
                            DLog.warn("Attempting to click a ConnectionAwareClickListener while offline without an Activity context!");
                        }
                    } else {
                        mDelegate.onClick(view);
                    }
                } 
                
                // Activity itself extends ContextThemeWrapper, so it is tested first and returned
                // directly rather than unwrapped. Only one wrapper level is removed: a wrapper
                // around another wrapper around an Activity gives null.
                private Activity getActivityContext(final View view) {
                    Activity activity = null;
                    Context context = view.getContext();
                    if (context instanceof Activity) {
                        activity = (Activity) context;
                    } else if (context instanceof ContextThemeWrapper) {
                        context = ((ContextThemeWrapper) context).getBaseContext();
                        if (context instanceof Activity) {
                            activity = (Activity) context;
                        }
                    }
                    
                    return activity;
                }
            };
        }
        
        @SuppressClickstreamReason("Already reporting using Clickstream click listener")
        @Override
        public void onClick(final View v) {
            mClickListener.onClick(v);
        }

    }

}
