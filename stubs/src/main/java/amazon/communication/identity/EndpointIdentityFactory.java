// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication.identity;

/**
 * Creates {@link EndpointIdentity}s, from their parts or from their URN.
 */
public final class EndpointIdentityFactory {
    private static final String SERVICE_URN_PREFIX = "urn:tcomm-endpoint:service:serviceName:";

    private EndpointIdentityFactory() {
    }

    public static DeviceIdentity createDeviceIdentity(final String deviceType, final String deviceSerialNumber) {
        if (isEmpty(deviceType) || isEmpty(deviceSerialNumber)) {
            throw new IllegalArgumentException("A device identity needs a device type and a serial number");
        }
        return new DeviceIdentity(deviceType, deviceSerialNumber);
    }

    public static EndpointIdentity createServiceIdentity(final String serviceName) {
        if (isEmpty(serviceName)) {
            throw new IllegalArgumentException("A service identity needs a service name");
        }
        return new ServiceIdentity(serviceName);
    }

    /**
     * @param urn a URN as {@link EndpointIdentity#toString()} gives it
     * @return a {@link DeviceIdentity} for a device URN, else a service identity
     * @throws IllegalArgumentException if the URN names neither
     */
    public static EndpointIdentity createFromUrn(final String urn) {
        if (urn != null && urn.startsWith(DeviceIdentity.URN_PREFIX)) {
            final String rest = urn.substring(DeviceIdentity.URN_PREFIX.length());
            final int split = rest.indexOf(DeviceIdentity.SERIAL_NUMBER_PART);
            if (split > 0) {
                return createDeviceIdentity(rest.substring(0, split),
                        rest.substring(split + DeviceIdentity.SERIAL_NUMBER_PART.length()));
            }
        } else if (urn != null && urn.startsWith(SERVICE_URN_PREFIX)) {
            return createServiceIdentity(urn.substring(SERVICE_URN_PREFIX.length()));
        }
        throw new IllegalArgumentException("Not an endpoint URN: " + urn);
    }

    private static boolean isEmpty(final String value) {
        return value == null || value.isEmpty();
    }

    /**
     * A service of the cloud, known by its name.
     */
    private static final class ServiceIdentity extends EndpointIdentity {
        ServiceIdentity(final String serviceName) {
            super(SERVICE_URN_PREFIX + serviceName);
        }
    }
}
