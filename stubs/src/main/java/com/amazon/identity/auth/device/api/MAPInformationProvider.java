// Stand-in for the device sign-in SDK (com.amazon.identity.auth.device.api), which cannot be had.
// It holds one registered account (StandInAccount) so that the app runs signed in.
package com.amazon.identity.auth.device.api;

/**
 * Base class of the providers through which an app tells the sign-in SDK about itself.
 */
public class MAPInformationProvider {
}
