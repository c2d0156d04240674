// Stand-in for the device sign-in SDK (com.amazon.identity.auth.device.api), which cannot be had.
// It holds one registered account (StandInAccount) so that the app runs signed in.
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

/**
 * Told how a sign-in SDK call ended.
 */
public interface Callback {
    void onSuccess(Bundle result);

    void onError(Bundle error);
}
