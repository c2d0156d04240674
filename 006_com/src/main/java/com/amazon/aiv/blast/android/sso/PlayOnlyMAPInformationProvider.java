package com.amazon.aiv.blast.android.sso;

import com.amazon.identity.auth.device.api.MAPInformationProvider;

/**
 * Placeholder MAP information provider with no behaviour of its own.
 */
public class PlayOnlyMAPInformationProvider extends MAPInformationProvider {

}
