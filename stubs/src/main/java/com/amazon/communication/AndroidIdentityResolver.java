// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package com.amazon.communication;

import amazon.communication.identity.IdentityResolver;

import android.content.Context;

/**
 * The {@link IdentityResolver} of this device.
 */
public class AndroidIdentityResolver implements IdentityResolver {
    private final Context mContext;

    public AndroidIdentityResolver(final Context context) {
        mContext = context;
    }
}
