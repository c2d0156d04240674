// Stand-in for the device sign-in SDK (com.amazon.identity.auth.device.api), which cannot be had.
// It holds one registered account (StandInAccount) so that the app runs signed in.
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

/**
 * A sign-in SDK call failed; the bundle tells why.
 */
public class MAPCallbackErrorException extends Exception {
    private static final long serialVersionUID = 1L;

    private final Bundle mErrorBundle;

    public MAPCallbackErrorException(final Bundle errorBundle) {
        super(errorBundle == null ? null : errorBundle.getString("com.amazon.dcp.sso.ErrorMessage"));
        mErrorBundle = errorBundle;
    }

    public Bundle getErrorBundle() {
        return mErrorBundle;
    }
}
