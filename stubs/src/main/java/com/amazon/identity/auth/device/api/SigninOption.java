// Stand-in for the device sign-in SDK (com.amazon.identity.auth.device.api), which cannot be had.
// It holds one registered account (StandInAccount) so that the app runs signed in.
package com.amazon.identity.auth.device.api;

/**
 * Which sign-in screen is shown.
 */
public enum SigninOption {
    MyAccountSignin,
    WebviewSignin;
}
