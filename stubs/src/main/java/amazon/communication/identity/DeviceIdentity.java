// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication.identity;

/**
 * A device, known by its type and serial number.
 */
public class DeviceIdentity extends EndpointIdentity {
    static final String URN_PREFIX = "urn:tcomm-endpoint:device:deviceType:";
    static final String SERIAL_NUMBER_PART = ":deviceSerialNumber:";

    private final String mDeviceType;
    private final String mDeviceSerialNumber;

    DeviceIdentity(final String deviceType, final String deviceSerialNumber) {
        super(URN_PREFIX + deviceType + SERIAL_NUMBER_PART + deviceSerialNumber);
        mDeviceType = deviceType;
        mDeviceSerialNumber = deviceSerialNumber;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getDeviceSerialNumber() {
        return mDeviceSerialNumber;
    }
}
