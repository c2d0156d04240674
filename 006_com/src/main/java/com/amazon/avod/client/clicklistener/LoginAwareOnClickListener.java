package com.amazon.avod.client.clicklistener;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.identity.AccountManager;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A wrapper for an {@link OnClickListener} that results in a login-aware action.  If the user is currently not logged
 * in, a toast will be displayed prompting the user to log-in and the action will not occur.
 */
public class LoginAwareOnClickListener implements OnClickListener {
    private final OnClickListener mOriginalListener;
    private final AccountManager mAccountManager;

    /**
     * The Clickstream wrapper is built once per instance. Reporting happens inside it, which is
     * why onClick below suppresses its own reporting.
     */
    private final OnClickListener mClickstreamClickListener = Clickstream.newOnClickListener(new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Registration is checked on each click, not at construction. An unregistered user
            // gets a long toast and the wrapped action is skipped. A null original listener makes
            // a registered click a no-op.
            if (!mAccountManager.isRegistered()) {
                showNoLoginToast(v.getContext());
            } else if (mOriginalListener != null) {
                mOriginalListener.onClick(v);
            }
        }
    });

    public LoginAwareOnClickListener(@Nullable final OnClickListener originalListener, @Nonnull final AccountManager accountManager) {
        mOriginalListener = originalListener;
        mAccountManager = accountManager;
    }

    @Override
    @SuppressClickstreamReason("We have already reported Clickstream using ClickstreamAwareViewClickListener")
    public void onClick(final View v) {
        mClickstreamClickListener.onClick(v);
    }

    private void showNoLoginToast(final Context context) {
        Toast.makeText(context, R.string.no_login_toast, Toast.LENGTH_LONG).show();
    }
}
