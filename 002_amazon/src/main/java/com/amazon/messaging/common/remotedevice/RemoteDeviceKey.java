package com.amazon.messaging.common.remotedevice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Unique identifier for a device that is independent of a specific {@link Route}. This key cannot be used
 * for sending messages between devices directly without first discovering the device on an appropriate route. The
 * details of the route for a device are avaible in {@link RemoteDeviceDetails}.
 * <p>
 * The {@link #toString()} method of this class uses a custom String format for better log readability:
 * 
 * <pre>
 * // Device type:        TYPE
 * // Device id:          0123456789
 * RemoteDeviceKey.toString() // [Device type = TYPE, id = *6789]
 * </pre>
 */
@Immutable
public class RemoteDeviceKey implements Parcelable {

    /**
     * Prefix for the masked device id in toString.
     */
    private static final String ASTERISK = "*";

    /**
     * Android uses this to rebuild keys from a Parcel; it must be public, static and named
     * CREATOR.
     */
    public static final Parcelable.Creator<RemoteDeviceKey> CREATOR = new Parcelable.Creator<RemoteDeviceKey>() {

        @Override
        public RemoteDeviceKey createFromParcel(Parcel in) {
            return new RemoteDeviceKey(in);
        }

        @Override
        public RemoteDeviceKey[] newArray(int size) {
            return new RemoteDeviceKey[size];
        }

    };

    private final String mDeviceId;
    private final String mDeviceTypeId;

    public RemoteDeviceKey(@Nonnull final String deviceId, @Nonnull final String deviceTypeId) {
        mDeviceId = Preconditions.checkNotNull(deviceId, "A non-null device identifier must be provided");
        mDeviceTypeId = Preconditions.checkNotNull(deviceTypeId, "A non-null device type identifer must be provided");
    }

    /**
     * The read order must match writeToParcel: id first, then type. Unlike the public constructor,
     * this one performs no null checks.
     */
    private RemoteDeviceKey(Parcel in) {
        mDeviceId = in.readString();
        mDeviceTypeId = in.readString();
    }

    /**
     * A unique identifier for this device. The combination of this device identifier and the
     * {@link #getDeviceTypeId()} must be globally unique across all known {@link RemoteDevice} instances.
     * 
     * @return A unique identifier for this remote device. To ensure global uniqueness, this identifier must be unique
     *         across all devices of the same {@code #getDeviceTypeId()}
     */
    @Nonnull
    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * A well known moniker for this device's type. The combination of this device type identifier and the
     * {@link #getDeviceId()} must be globally unique across all known {@link RemoteDevice} instances.
     * 
     * @return An identifier that uniquely identifies this remote device type. This moniker must use a constant
     *         identifier for all devices of the same type.
     */
    @Nonnull
    public String getDeviceTypeId() {
        return mDeviceTypeId;
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the type before the id would swap the two fields on read.
        dest.writeString(mDeviceId);
        dest.writeString(mDeviceTypeId);
    }

    @Override
    public String toString() {
        // The type is shown in full and the id is masked, e.g. type TYPE with id 0123456789 logs
        // as [Device type = TYPE, id = *6789].
        return String.format("[Device type = %s, id = %s]", getDeviceTypeId(), getTrimmedDeviceId());
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal keys hash alike in the registry maps.
        return Objects.hashCode(mDeviceId, mDeviceTypeId);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        // Exact class match: an instance of a subclass never equals a plain RemoteDeviceKey, even
        // with the same fields.
        if (obj != null && this.getClass() == obj.getClass()) {
            final RemoteDeviceKey other = (RemoteDeviceKey) obj;
            if (Objects.equal(mDeviceId, other.mDeviceId) && Objects.equal(mDeviceTypeId, other.mDeviceTypeId)) {
                result = true;
            }

        }
        return result;
    }

    /*
     * Masked form of the deviceId for logging. A deviceId of at most four characters becomes a single asterisk; a
     * longer one becomes an asterisk followed by its last four characters, e.g. "123456781111" becomes "*1111".
     */
    private String getTrimmedDeviceId() {
        return mDeviceId.length() <= 4 ? ASTERISK : ASTERISK + mDeviceId.substring(mDeviceId.length() - 4);
    }

}
