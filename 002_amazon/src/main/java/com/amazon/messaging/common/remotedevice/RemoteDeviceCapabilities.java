package com.amazon.messaging.common.remotedevice;

import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple collection of {@link BaseDeviceCapability}'s. This class exists to provide encapsulation and error checking
 * on information regarding a given remote device's capabilities. This class is immutable.
 * 
 * <pre>
 * // Sample Usage
 * RemoteDeviceCapabilities capabilities = RemoteDeviceCapabilities.newBuilder().addDeviceCapability(new AlexaCapability())
 *         .addDeviceCapability(new HttpServiceCapability()).build();
 * capabilities.toJSONObject();
 * // {
 * // &quot;AlexaCapability&quot;: { ... },
 * // &quot;HttpServiceCapability&quot;: { ... }
 * // }
 * </pre>
 */
@Immutable
public class RemoteDeviceCapabilities {
    /**
     * Keyed by capability name; the map is never changed after construction.
     */
    private final ImmutableMap<String, BaseDeviceCapability> mCapabilities;

    /**
     * Instances can only be built through this builder, which rejects duplicate names.
     */
    public static final class Builder {
        private final Map<String, BaseDeviceCapability> mCapabilitiesMap = Maps.newHashMap();

        private Builder() {
        }

        public Builder addDeviceCapability(@Nonnull final BaseDeviceCapability deviceCapability) {
            Preconditions.checkNotNull(deviceCapability);
            final String deviceCapabilityName = deviceCapability.getName();
            // A duplicate name throws IllegalStateException and leaves the builder holding the
            // earlier capability with that name.
            Preconditions.checkState(!mCapabilitiesMap.containsKey(deviceCapabilityName),
                    "Duplicate device capability entered with name \"%s\"", deviceCapabilityName);
            mCapabilitiesMap.put(deviceCapabilityName, deviceCapability);
            return this;
        }

        /**
         * There is no rollback: if a duplicate is found partway through, the capabilities added
         * before it stay in the builder.
         */
        public Builder addAllDeviceCapabilities(@Nonnull final Iterable<BaseDeviceCapability> deviceCapabilities) {
            Preconditions.checkNotNull(deviceCapabilities);
            for (BaseDeviceCapability deviceCapability : deviceCapabilities) {
                addDeviceCapability(deviceCapability);
            }
            return this;
        }

        public RemoteDeviceCapabilities build() {
            // copyOf takes a snapshot, so the builder can be reused without affecting instances it
            // already built. Key order follows the HashMap, not insertion order.
            return new RemoteDeviceCapabilities(ImmutableMap.copyOf(mCapabilitiesMap));
        }
    }

    @Nonnull
    public static Builder newBuilder() {
        return new Builder();
    }

    private RemoteDeviceCapabilities(@Nonnull final ImmutableMap<String, BaseDeviceCapability> capabilityMapping) {
        Preconditions.checkNotNull(capabilityMapping);
        mCapabilities = capabilityMapping;
    }

    /**
     * Returns a {@link JSONObject} of the current device's capabilities keyed by the capability's name. This method
     * will return an empty {@link JSONObject} if the device does not have any capabilities.
     */
    @Nonnull
    public JSONObject toJSONObject() throws JSONException {
        final JSONObject jsonCapabilities = new JSONObject();
        for (BaseDeviceCapability capability : mCapabilities.values()) {
            // The name is logged before rethrowing so the failing capability can be identified;
            // the partly filled object is discarded.
            try {
                jsonCapabilities.put(capability.getName(), capability.toJSONObject());
            } catch (JSONException e) {
                DLog.errorf("Device capability \"%s\" caused an error while serializing to JSON.", capability.getName());
                throw e;
            }
        }
        return jsonCapabilities;
    }

    @VisibleForTesting
    ImmutableMap<String, BaseDeviceCapability> getDeviceCapabilities() {
        return mCapabilities;
    }
}
