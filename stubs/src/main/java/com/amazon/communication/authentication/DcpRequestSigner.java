// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package com.amazon.communication.authentication;

import android.content.Context;

/**
 * Signs requests with the device's ADP credentials.
 */
public class DcpRequestSigner extends AbstractDcpRequestSigner {
    public DcpRequestSigner(final Context context) {
        super(context);
    }
}
