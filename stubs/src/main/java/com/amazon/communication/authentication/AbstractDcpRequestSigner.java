// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package com.amazon.communication.authentication;

import amazon.communication.authentication.RequestSigner;

import android.content.Context;

/**
 * Base of the request signers that use the device's credentials.
 */
public abstract class AbstractDcpRequestSigner implements RequestSigner {
    private final Context mContext;

    protected AbstractDcpRequestSigner(final Context context) {
        mContext = context;
    }
}
