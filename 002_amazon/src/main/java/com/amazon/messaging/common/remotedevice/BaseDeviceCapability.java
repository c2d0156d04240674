package com.amazon.messaging.common.remotedevice;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes a device capability that applies to cross-machine messaging.
 * 
 * Subclasses may extend the details of each capability with information for clients to use.
 * 
 * A successful serialization produces a JSON object that looks like the following:
 * 
 * <pre>
 * ...
 * "AlexaCapability": {
 *     "isSupported": true,
 *     "details": { ... } 
 * }
 * ...
 * </pre>
 */
public class BaseDeviceCapability {
    /**
     * Keys inside each capability's JSON object, as in the class example.
     */
    private static final String IS_SUPPORTED = "isSupported";
    private static final String DETAILS = "details";

    /**
     * Also used by RemoteDeviceCapabilities as the JSON key and as the duplicate check, so it must
     * be unique within one builder.
     */
    private final String mName;
    private final boolean mIsSupported;

    public BaseDeviceCapability(@Nonnull String name, boolean isSupported) {
        mName = Preconditions.checkNotNull(name);
        mIsSupported = isSupported;
    }

    @Nonnull
    public String getName() {
        return mName;
    }

    /**
     * @return <code>true</code> if the capability is supported on the device, <code>false</code> otherwise
     */
    public boolean isSupported() {
        return mIsSupported;
    }

    /**
     * Subclasses of {@link BaseDeviceCapability} may override this to return a {@link JSONObject} that provides
     * consumers with the details of the supported capability.
     * 
     * @return The device capability information required for consumers to make proper decisions given the capability or
     *         <code>null</code> if there is no information beyond that provided by the {@link #isSupported()} method
     */
    @Nullable
    protected JSONObject getDetailsJSON() throws JSONException {
        // Returning null makes toJSONObject omit the "details" key entirely.
        return null;
    }

    @Nonnull
    public JSONObject toJSONObject() throws JSONException {
        // "isSupported" is always written; a capability with no details serializes as
        // {"isSupported": false} or {"isSupported": true}.
        JSONObject jsonCapability = new JSONObject();
        jsonCapability.put(IS_SUPPORTED, isSupported());
        JSONObject jsonDetails = getDetailsJSON();
        if (jsonDetails != null) {
            jsonCapability.put(DETAILS, jsonDetails);
        }
        return jsonCapability;
    }
}
