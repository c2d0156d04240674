package com.amazon.avod.messaging.util;

import com.amazon.avod.identity.DeviceProperties;
import com.amazon.avod.identity.Identity;
import com.amazon.messaging.common.discovery.tcomm.ATVCloudDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.remotedevice.Route;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * {@code RemoteDeviceDetailsHelper} provides a single location for creating a RemoteDeviceKey object.
 */
public class RemoteDeviceDetailsHelper {
	/**
	 * Fixed display name for the details that describe this device. The device key, not this name,
	 * identifies the device.
	 */
	private static final String SELF_DEVICE_NAME = "Self-referring remote device";

	/**
	 * Assigned only by initialize(). Every instance method checks mIsInitialized before reading
	 * it.
	 */
	private Identity mIdentity;
	/**
	 * Flipped with getAndSet in initialize(), so a second call fails even when two threads race.
	 */
	private final AtomicBoolean mIsInitialized = new AtomicBoolean(false);

	@VisibleForTesting
	RemoteDeviceDetailsHelper() {
	}

	/**
	 * Lazy holder idiom: the instance is built when SingletonHolder is first loaded, which is the
	 * first call here.
	 */
	public static RemoteDeviceDetailsHelper getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Initializes the helper. To be invoked exactly once before using the utility methods of this class.
	 *
	 * @param identity The identity
	 */
	public void initialize(@Nonnull final Identity identity) {
		// getAndSet tests and sets in one atomic step, so only the first caller gets past this
		// line. Any later call throws IllegalStateException.
		Preconditions.checkState(!mIsInitialized.getAndSet(true), "Must not invoke initialize() more than one time");
		mIdentity = Preconditions.checkNotNull(identity, "identity");
	}

	/**
	 * @return The {@link RemoteDeviceKey} for <b>this</b> local device
	 */
	@Nonnull
	public RemoteDeviceKey getDeviceKeyForSelfDevice() {
		Preconditions.checkState(mIsInitialized.get(), "initialize() must be invoked before calling this method");
		final DeviceProperties deviceProperties = mIdentity.getDeviceProperties();
		// Uses the identity's device id and device type id, not the WhisperLink numeric type (see
		// getWpDeviceKeyForSelf).
		return new RemoteDeviceKey(deviceProperties.getDeviceId(), deviceProperties.getDeviceTypeId());
	}

	/**
	 * @return The {@link RemoteDeviceDetails} for <b>this</b> local device
	 */
	@Nonnull
	public RemoteDeviceDetails getDeviceDetailsForSelfDevice() {
		Preconditions.checkState(mIsInitialized.get(), "initialize() must be invoked before calling this method");
		// Details for this device always pair the identity-based key with SELF_DEVICE_NAME and
		// Route.LOCAL.
		return new RemoteDeviceDetails(getDeviceKeyForSelfDevice(), SELF_DEVICE_NAME, Route.LOCAL);
	}

	/**
	 * Determines whether or not the provided {@link Device} is <b>this</b> local device or not.
	 *
	 * @param device The {@link Device}
	 * @return {@code true} if the provided {@link Device} is referring to <b>this</b> local device; {@code false}
	 * otherwise.
	 */
	public boolean isReferringToSelfDevice(@Nonnull final Device device) {
		Preconditions.checkState(mIsInitialized.get(), "initialize() must be invoked before calling this method");
		// Either match is enough: the WhisperLink local device, or a cloud device that matches
		// this device's own key.
		return WhisperLinkUtil.isLocalDevice(device) ||
				ATVCloudDevice.matchesATVDevice(device, getDeviceKeyForSelfDevice());
	}

	/**
	 * @param device The remote {@link Device}
	 * @return A {@link RemoteDeviceKey} that represents the provided {@link Device}
	 */
	@Nonnull
	public RemoteDeviceKey generateDeviceKeyForDevice(@Nonnull final Device device) {
		Preconditions.checkState(mIsInitialized.get(), "initialize() must be invoked before calling this method");
		Preconditions.checkNotNull(device, "Device must not be null when invoking getDeviceKeyForDevice(Device)");
		final RemoteDeviceKey retVal;
		// This device always maps to the identity-based key, however it was discovered.
		if (isReferringToSelfDevice(device)) {
			retVal = getDeviceKeyForSelfDevice();
		} else {
			final String deviceTypeId;
			// Cloud devices carry their own type id. Other devices use the numeric WhisperLink
			// type as a decimal string, so type 12 becomes "12".
			if (device instanceof ATVCloudDevice) {
				final ATVCloudDevice cloudDevice = (ATVCloudDevice) device;
				deviceTypeId = cloudDevice.getAIVDeviceTypeId();
			} else {
				deviceTypeId = Integer.toString(device.getDeviceType());
			}
			retVal = new RemoteDeviceKey(device.getUuid(), deviceTypeId);
		}
		return retVal;
	}

	/**
	 * @return {@link RemoteDeviceKey} for this device which uses the whisperplay device type id. This method should
	 * only be called if a whisperplay device type id is needed; otherwise use either
	 * {@link #getDeviceKeyForSelfDevice()} or {@link #generateDeviceKeyForDevice(Device)}.
	 */
	@Nonnull
	public static RemoteDeviceKey getWpDeviceKeyForSelf() {
		// Needs no initialize(). It keys on the WhisperLink local device, so the type id differs
		// from getDeviceKeyForSelfDevice().
		final Device wpSelfDevice = WhisperLinkUtil.getLocalDevice(false);
		return new RemoteDeviceKey(wpSelfDevice.getUuid(), Integer.toString(wpSelfDevice.getDeviceType()));
	}

	/**
	 * @return The {@link RemoteDeviceKey} for <b>this</b> local device
	 * @deprecated The caller should utilize
	 * {@link com.amazon.avod.messaging.util.RemoteDeviceDetailsHelper#getDeviceKeyForSelfDevice()} instead.
	 */
	@Deprecated
	@Nonnull
	public static RemoteDeviceKey getDeviceKeyForSelf() {
		// Runs on the shared instance, so it still throws IllegalStateException until initialize()
		// has been called.
		return getInstance().getDeviceKeyForSelfDevice();
	}

	/**
	 * @param device The remote {@link Device}
	 * @return A {@link RemoteDeviceKey} that represents the provided {@link Device}
	 * @deprecated The caller should utilize
	 * {@link RemoteDeviceDetailsHelper#generateDeviceKeyForDevice(Device)} instead.
	 */
	@Deprecated
	@Nonnull
	public static RemoteDeviceKey getDeviceKeyForDevice(@Nonnull final Device device) {
		// Same initialize() requirement as above. A null device throws NullPointerException.
		return getInstance().generateDeviceKeyForDevice(device);
	}

	private static final class SingletonHolder {
		public static RemoteDeviceDetailsHelper INSTANCE = new RemoteDeviceDetailsHelper();
	}
}
