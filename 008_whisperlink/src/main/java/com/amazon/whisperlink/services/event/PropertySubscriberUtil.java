package com.amazon.whisperlink.services.event;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.event.PropertySubscriptionInfo;
import com.amazon.whisperlink.service.event.PropertySubscriptionManager;
import com.amazon.whisperlink.service.event.ResultCode;
import com.amazon.whisperlink.service.event.SubscriptionReply;
import com.amazon.whisperlink.service.event.SubscriptionResult;
import com.amazon.whisperlink.service.event.SubscriptionResultReason;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WPENValidationUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;

/**
 * A helper class for a WPEN Subscriber, that abstracts out the process of
 * subscribing to Publishers.
 * 
 */
public class PropertySubscriberUtil {

	private static final String TAG = "WPEN.PropertySubscriberUtil";

	/**
	 * Subscribes to a Publishing device for given properties represented by the
	 * <i>propertySubsInfo</i> parameter.
	 * <p>
	 * Initializes and starts periodic reviews of the subscription.
	 * 
	 * @param callback
	 *            A callback that the Publisher will use for delivering
	 *            notifications. Required.
	 * @param publishingDevice
	 *            The publishing device. Required.
	 * @param publisher
	 *            The publisher. Required.
	 * @param propertySubsInfo
	 *            Details of the properties that the Subscriber wishes to
	 *            subscribe to. Required.
	 * @param setUpAutoRenewalOnSuccess
	 *            Boolean that decided whether to automatically renew the
	 *            subscription until unsubscribe is called. Recommended. true:
	 *            enables auto renewal. false: to not auto renew
	 *            subscriptionwhen all properties are available.
	 * @return Subscription object containing subscription result, reason and the
	 *         Subscription Renewal Manager that is used for initiating the
	 *         reviews.
	 */
	public static Subscription subscribe(DeviceCallback callback,
			Device publishingDevice, Description publisher,
			List<PropertySubscriptionInfo> propertySubsInfo,
			boolean setUpAutoRenewalOnSuccess) {

		Log.info(TAG, "Subscribing to publisher :" + publisher + ": callback :"
				+ WhisperLinkUtil.printDeviceCallback(callback)
				+ ": publisher Device :"
				+ WhisperLinkUtil.printDeviceUuid(publishingDevice)
				+ ": properties :" + propertySubsInfo);

		// The reply is pre-seeded with NO_PROPERTIES_SUBSCRIBED. Error paths that set only a
		// reason still report a result.
		SubscriptionReply reply = new SubscriptionReply();
		reply.setResult(SubscriptionResult.NO_PROPERTIES_SUBSCRIBED);

		// All four parameters are checked before any connection is opened. Invalid input returns a
		// Subscription with INVALID_PARAMS and no renewer; it never throws.
		if (!WPENValidationUtil.isDeviceValid(publishingDevice)
				|| !WPENValidationUtil.isPublisherValid(publisher)
				|| !WPENValidationUtil.arePropertiesInfoValid(propertySubsInfo)
				|| !WPENValidationUtil.isCallbackValid(callback)) {

			Log.error(TAG, "subscribe: Invalid parameter(s). All Params : "
					+ "Device :" + WhisperLinkUtil.printDeviceUuid(publishingDevice) + ": "
					+ "Publisher :" + publisher + ": "
					+ "Properties Info :" + propertySubsInfo + ": "
					+ "callback :" + WhisperLinkUtil.printDeviceCallback(callback));

			// The Subscription still records the given device and publisher, even when they failed
			// validation.
			reply.setReason(SubscriptionResultReason.INVALID_PARAMS);
			WPENSubscriptionRenewer subscriptionRenewer = null;
			Subscription theSubscription = new Subscription(reply,
					subscriptionRenewer, publishingDevice, publisher);

			return theSubscription;
		}

		// Each call opens its own connection to the publisher device's subscription manager. The
		// finally block closes it for every outcome.
		Connection<PropertySubscriptionManager.Iface, PropertySubscriptionManager.Client> connection = new Connection<PropertySubscriptionManager.Iface, PropertySubscriptionManager.Client>(
				publishingDevice,
				PropertySubscriberUtil
						.getPropertySubscriptionManagerDescription(),
				new PropertySubscriptionManager.Client.Factory());

		try {
			PropertySubscriptionManager.Iface psm = connection.connect();
			// On success the remote reply replaces the pre-seeded one entirely. On a transport
			// failure the pre-seeded reply keeps NO_PROPERTIES_SUBSCRIBED and gets
			// DEVICE_UNREACHABLE.
			reply = psm.subscribeListener(publisher, callback,
					propertySubsInfo);
		} catch (WPTException wpte) {
			// Both failure kinds map to DEVICE_UNREACHABLE. Only the log line differs: the
			// WPTException type versus the full TException.
			Log.error(TAG, "Failed to subscribe callback, reason="
					+ wpte.getType());
			reply.setReason(SubscriptionResultReason.DEVICE_UNREACHABLE);
		} catch (TException te) {
			Log.error(TAG, "Failed to subscribe callback", te);
			reply.setReason(SubscriptionResultReason.DEVICE_UNREACHABLE);
		} finally {
			// This will take care of closing the transport appropriately
			if (connection != null) {
				connection.close();

			}
		}

        // Result and reason are logged as their numeric values, or null when the reply leaves them
        // unset.
        Log.info(TAG, "Obtained Subscription reply :"
                + reply
                + ": result :"
                + ((reply.result != null) ? Integer.valueOf(reply.result.getValue()) : null)

                + ": reason :"

                + ((reply.reason != null) ? Integer.valueOf(reply.reason.getValue()) : null));

		WPENSubscriptionRenewer subscriptionRenewer = null;

		// Auto renewal starts only when requested and the reply is both ALL_PROPERTIES_SUBSCRIBED
		// and ALL_PROPERTIES_AVAILABLE. Calling equals on the constants makes a null result or
		// reason simply fail the test. A partial subscription gets no renewer, so the caller must
		// renew it with renewSubscription.
		if (setUpAutoRenewalOnSuccess && (reply != null)
				&& SubscriptionResult.ALL_PROPERTIES_SUBSCRIBED
						.equals(reply.result)
				&& SubscriptionResultReason.ALL_PROPERTIES_AVAILABLE
						.equals(reply.reason)) {

			Log.info(TAG, "Settting up subscription manager automatically");

			// Initialize the subscription manager right away

			subscriptionRenewer = new WPENSubscriptionRenewer(
					reply.subscriptionId, reply.expirationTimeInMillis,
					publishingDevice, true);
		}

		// A Subscription is returned on every path. Its renewer is null unless auto renewal was
		// set up above.
		Subscription theSubscription = new Subscription(reply,
				subscriptionRenewer, publishingDevice, publisher);

		return theSubscription;
	}

	/**
	 * Subscribes to a Publisher for given properties represented by the
	 * <i>propertySubsInfo</i> parameter.
	 * <p>
	 * Initializes and starts periodic reviews of the subscription.
	 * 
	 * @param callback
	 *            A callback that the Publisher will use for delivering
	 *            notifications. Required.
	 * @param publishingDevice
	 *            The publishing device. Required.
	 * @param publisher
	 *            The publisher. Required.
	 * @param activityId
	 *            Optional.
	 * @param propertySubsInfo
	 *            Details of the properties that the Subscriber wishes to
	 *            subscribe to. Required.
	 * @param setUpAutoRenewalOnSuccess
	 *            Boolean that decided whether to automatically renew the
	 *            subscription until unsubscribe is called. Recommended. true:
	 *            enables auto renewal. false: to not auto renew subscription
	 *            when all properties are available.
	 * @return Subscription object containing subscription result, reason and the
	 *         Subscription Renewal Manager that is used for initiating the
	 *         reviews.
	 */
	public static Subscription subscribe(DeviceCallback callback,
			Device publishingDevice, Description publisher, String activityId,
			List<PropertySubscriptionInfo> propertySubsInfo,
			boolean setUpAutoRenewalOnSuccess) {

		// The publisher is checked here because its sid is read and rewritten before delegating.
		// The delegated call then validates all parameters again.
		if (!WPENValidationUtil.isPublisherValid(publisher)) {
			Log.error(TAG, "subscribe: Invalid Publisher :" + publisher);
			SubscriptionReply reply = new SubscriptionReply();
			reply.setResult(SubscriptionResult.NO_PROPERTIES_SUBSCRIBED);
			reply.setReason(SubscriptionResultReason.INVALID_PARAMS);
			WPENSubscriptionRenewer subscriptionRenewer = null;
			Subscription theSubscription = new Subscription(reply,
					subscriptionRenewer, publishingDevice, publisher);
			return theSubscription;
		}

		// The sid is rewritten on a new Description built from publisher, not on the caller's
		// object.
		Description theDescription = new Description(publisher);
		// The subscription is requested under the id getWPENId derives from the publisher's sid
		// and activityId.
		theDescription.sid = WhisperLinkUtil.getWPENId(theDescription.sid,
				activityId);

		return subscribe(callback, publishingDevice, theDescription,
				propertySubsInfo, setUpAutoRenewalOnSuccess);
	}

	/**
	 * Subscribes to a Publisher for given properties represented by the
	 * <i>propertySubsInfo</i> parameter.
	 * <p>
	 * Initializes and starts periodic reviews of the subscription.
	 * 
	 * @param callback
	 *            A callback that the Publisher will use for delivering
	 *            notifications. Required.
	 * @param publishingDevice
	 *            The publishing device. Required.
	 * @param publisher
	 *            The publisher. Required.
	 * @param propertySubsInfo
	 *            the properties that the Subscriber wishes to subscribe to.
	 *            Required.
	 * @param setUpAutoRenewalOnSuccess
	 *            Boolean that decided whether to automatically renew the
	 *            subscription until unsubscribe is called. Recommended. true:
	 *            enables auto renewal. false: to not auto renew subscription
	 *            when all properties are available.
	 * @return Subscription object containing subscription result, reason and the
	 *         Subscription Renewal Manager that is used for initiating the
	 *         reviews.
	 */
	public static Subscription subscribe(DeviceCallback callback,
			Device publishingDevice, Description publisher,
			PropertySubscriptionInfo propertySubsInfo,
			boolean setUpAutoRenewalOnSuccess) {

		// A single info becomes a one-element list. A null info becomes a list holding null and is
		// left to arePropertiesInfoValid to judge.
		List<PropertySubscriptionInfo> propSubsInfoList = new ArrayList<PropertySubscriptionInfo>();
		propSubsInfoList.add(propertySubsInfo);

		return subscribe(callback, publishingDevice, publisher,
				propSubsInfoList, setUpAutoRenewalOnSuccess);
	}

	/**
	 * Subscribes to a Publisher for given properties represented by the
	 * <i>propertySubsInfo</i> parameter.
	 * <p>
	 * Initializes and starts periodic reviews of the subscription.
	 * 
	 * @param callback
	 *            A callback that the Publisher will use for delivering
	 *            notifications. Required.
	 * @param publishingDevice
	 *            The publishing device. Required.
	 * @param publisher
	 *            The publisher. Required.
	 * @param activityId
	 *            Optional.
	 * @param propertySubsInfo
	 *            the properties that the Subscriber wishes to subscribe to.
	 *            Required.
	 * @param setUpAutoRenewalOnSuccess
	 *            Boolean that decided whether to automatically renew the
	 *            subscription until unsubscribe is called. Recommended. true:
	 *            enables auto renewal. false: to not auto renew subscription
	 *            when all properties are available.
	 * @return Subscription object containing subscription result, reason and the
	 *         Subscription Renewal Manager that is used for initiating the
	 *         reviews.
	 */
	public static Subscription subscribe(DeviceCallback callback,
			Device publishingDevice, Description publisher, String activityId,
			PropertySubscriptionInfo propertySubsInfo,
			boolean setUpAutoRenewalOnSuccess) {

		// Same publisher pre-check and sid rewrite as the list variant, applied before wrapping
		// the single info.
		if (!WPENValidationUtil.isPublisherValid(publisher)) {
			Log.error(TAG, "subscribe: Invalid Publisher :" + publisher);
			SubscriptionReply reply = new SubscriptionReply();
			reply.setResult(SubscriptionResult.NO_PROPERTIES_SUBSCRIBED);
			reply.setReason(SubscriptionResultReason.INVALID_PARAMS);
			WPENSubscriptionRenewer subscriptionRenewer = null;
			Subscription theSubscription = new Subscription(reply,
					subscriptionRenewer, publishingDevice, publisher);

			return theSubscription;
		}

		Description theDescription = new Description(publisher);
		theDescription.sid = WhisperLinkUtil.getWPENId(theDescription.sid,
				activityId);

		return subscribe(callback, publishingDevice, theDescription,
				propertySubsInfo, setUpAutoRenewalOnSuccess);
	}

	/**
	 * Subscribes to ALL available properties.
	 * 
	 * @param callback
	 *            A callback that the Publisher will use for delivering
	 *            notifications. Required.
	 * @param publishingDevice
	 *            The publishing device. Required.
	 * @param publisher
	 *            The publisher. Required.
	 * @param setUpAutoRenewalOnSuccess
	 *            Boolean that decided whether to automatically renew the
	 *            subscription until unsubscribe is called. Recommended. true:
	 *            enables auto renewal. false: to not auto renew subscription
	 *            when all properties are available.
	 * @return Subscription object containing subscription result, reason and the
	 *         Subscription Renewal Manager that is used for initiating the
	 *         reviews.
	 */
	public static Subscription subscribeToAllProperties(
			DeviceCallback callback, Device publishingDevice,
			Description publisher, boolean setUpAutoRenewalOnSuccess) {
		// A single PropertySubscriptionInfo carrying this reserved name requests every available
		// property.
		return subscribe(callback, publishingDevice, publisher,
				new PropertySubscriptionInfo(
						"com.amzn.whisperlink.ALL_AVAILABLE_PROPERTIES"),
				setUpAutoRenewalOnSuccess);
	}

	/**
	 * Subscribes to ALL available properties.
	 * 
	 * @param callback
	 *            A callback that the Publisher will use for delivering
	 *            notifications. Required.
	 * @param publishingDevice
	 *            The publishing device. Required.
	 * @param publisher
	 *            The publisher. Required.
	 * @param activityId
	 *            Optional.
	 * @param setUpAutoRenewalOnSuccess
	 *            Boolean that decided whether to automatically renew the
	 *            subscription until unsubscribe is called. Recommended. true:
	 *            enables auto renewal. false: to not auto renew subscription
	 *            when all properties are available.
	 * @return Subscription object containing subscription result, reason and the
	 *         Subscription Renewal Manager that is used for initiating the
	 *         reviews.
	 */
	public static Subscription subscribeToAllProperties(
			DeviceCallback callback, Device publishingDevice,
			Description publisher, String activityId,
			boolean setUpAutoRenewalOnSuccess) {
		// Delegates to the activityId variant, so the sid is combined with activityId before
		// subscribing.
		return subscribe(callback, publishingDevice, publisher, activityId,
				new PropertySubscriptionInfo(
						"com.amzn.whisperlink.ALL_AVAILABLE_PROPERTIES"),
				setUpAutoRenewalOnSuccess);
	}

	/**
	 * Reviews a subscription and refreshes the expiration time of the
	 * subscription.
	 * 
	 * @param publishingDevice
	 *            The publishing Device. Required
	 * @param subscriptionId
	 *            The ID of the subscription. Required
	 * @return SubscriptionReply containing new expiration
	 *         time of the subscription.
	 */
	public static SubscriptionReply renewSubscription(Device publishingDevice,
			String subscriptionId) {

		// Unlike subscribe, this returns null when the connection or the call fails. Callers must
		// null-check before reading the new expiration.
		SubscriptionReply reply = null;

		Connection<PropertySubscriptionManager.Iface, PropertySubscriptionManager.Client> connection = new Connection<PropertySubscriptionManager.Iface, PropertySubscriptionManager.Client>(
				publishingDevice,
				PropertySubscriberUtil
						.getPropertySubscriptionManagerDescription(),
				new PropertySubscriptionManager.Client.Factory());

		try {
			PropertySubscriptionManager.Iface psm = connection.connect();

			reply = psm.renewSubscription(subscriptionId);
		} catch (WPTException wpte) {
			Log.error(TAG, "Failed to subscription, reason=" + wpte.getType());
		} catch (TException te) {
			Log.error(TAG, "Failed to review subscription", te);
		} finally {
			// This will take care of closing the transport appropriately
			if (connection != null) {
				connection.close();

			}
		}

		return reply;
	}

	/**
	 * Cancels a subscription with the associated publisher.
	 * 
	 * @param publishingDevice
	 *            The publishing device. Required.
	 * @param subscriptionId
	 *            The ID of the subscription. Required.
	 * @return ResultCode of the cancellation.
	 */
	public static ResultCode cancelSubscription(Device publishingDevice,
			String subscriptionId) {
		// UNSUCCESSFUL is returned unchanged when connecting or the remote call fails.
		ResultCode reply = ResultCode.UNSUCCESSFUL;

		Connection<PropertySubscriptionManager.Iface, PropertySubscriptionManager.Client> connection = new Connection<PropertySubscriptionManager.Iface, PropertySubscriptionManager.Client>(
				publishingDevice,
				PropertySubscriberUtil
						.getPropertySubscriptionManagerDescription(),
				new PropertySubscriptionManager.Client.Factory());

		try {
			PropertySubscriptionManager.Iface psm = connection.connect();
			reply = psm.cancelSubscription(subscriptionId);
		} catch (WPTException wpte) {
			Log.error(TAG, "Failed to cancel subscription, reason="
					+ wpte.getType());
		} catch (TException te) {
			Log.error(TAG, "Failed to cancel subscription", te);
		} finally {
			// This will take care of closing the transport appropriately
			if (connection != null) {
				connection.close();
			}
		}

		return reply;
	}

	/**
	 * A new Description is built on every call. It targets the "amzn.wpen.sub" service with access
	 * level ALL for subscribe, renew and cancel alike.
	 */
	public static Description getPropertySubscriptionManagerDescription() {
		Description sd = new Description();
		sd.sid = "amzn.wpen.sub";
		sd.accessLevel = AccessLevel.ALL.getValue();
		return sd;
	}
}
