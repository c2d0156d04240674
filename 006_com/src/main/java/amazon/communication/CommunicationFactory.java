package amazon.communication;

import amazon.communication.authentication.RequestSigner;
import amazon.communication.connection.Policy;
import amazon.communication.devicetodevice.DeviceToDeviceCommunicationManager;
import amazon.communication.identity.IdentityResolver;
import amazon.communication.rmr.DeviceRmrManager;
import amazon.communication.rmr.RmrInitializationFailedException;
import amazon.communication.rmr.RmrManager;
import amazon.communication.srr.DeviceTCommSrrManager;
import amazon.communication.srr.SrrManager;

import android.content.Context;
import android.os.Looper;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.client.metrics.NullMetricsFactory;
import com.amazon.communication.AndroidIdentityResolver;
import com.amazon.communication.AndroidTCommManager;
import com.amazon.communication.authentication.AbstractDcpRequestSigner;
import com.amazon.communication.authentication.DcpOAuthRequestSigner;
import com.amazon.communication.authentication.DcpRequestSigner;
import com.amazon.communication.devicetodevice.AndroidDeviceToDeviceCommunicationManager;
import com.amazon.communication.utils.StackTraceUtils;
import com.amazon.dp.logger.DPLogger;
import com.amazon.identity.auth.device.api.AuthenticationType;
import com.dp.framework.HexStreamCodec;
import com.dp.utils.FailFast;

/**
 * The main entry point for creating objects related to communication.
 * 
 * @see Context#getSystemService(String)
 */
public final class CommunicationFactory
{
    private static final DPLogger log = new DPLogger("TComm." + CommunicationFactory.class.getSimpleName());
    private static final String METRICS_SOURCE = "CommunicationFactory";

    /**
     * Checks if we are in the UI thread while executing the API. If yes, log a warning and record a metric.
     * 
     * @param apiName
     *            The name of the API. Expected value is like <i>getCommunicationManager<i/>
     * @param metricsFactory
     *            Initialized metrics factory instance to record the metric.
     */
    private static void checkAndHandleIfInUiThread(final String apiName, final MetricsFactory metricsFactory)
    {
        // This only warns and records a metric; the call still proceeds on the UI thread.
        if (inUIThread())
        {
            final String formattedStackTrace = StackTraceUtils.buildSingleLineFormattedStackTrace();
            log.warn(apiName, "client called getCommunicationManager in the UI thread", "stackTrace",
                    formattedStackTrace);

            // The counter is recorded under source "CommunicationFactory", with one event per
            // UI-thread call.
            final MetricEvent metricEvent = metricsFactory.createMetricEvent("TComm", METRICS_SOURCE);
            metricEvent.addCounter("CountUIThreadInvocation", 1.0);
            metricsFactory.record(metricEvent);
        }
    }

    /**
     * Get a {@link CommunicationManager} instance.
     * 
     * @param context
     *            Context of the invoking application
     * @return the system service CommunicationManager if available, otherwise a new standalone instance
     */
    public static CommunicationManager getCommunicationManager(final Context context)
    {
        // Without this check a null context would throw inside the try below, be logged as a
        // metrics failure, and then fail again at getSystemService.
        if (context == null)
        {
            throw new IllegalArgumentException("Context must not be null");
        }

        /* Setup metrics for use if possible */
        MetricsFactory metricsFactory = null;
        // Any exception or null result falls back to NullMetricsFactory, so a metrics failure
        // never stops the caller from getting a manager, and metricsFactory is never null after
        // this block.
        try
        {
            // The application context is used so that a long-lived metrics factory or manager does
            // not hold on to an Activity or other short-lived context.
            metricsFactory = AndroidMetricsFactoryImpl.getInstance(context.getApplicationContext());
        }
        catch (final Exception e)
        {
            log.warn("getCommunicationManager",
                    "failed to obtain MetricsFactory instance - will use NullMetricsFactory instead", e);
        }
        if (metricsFactory == null)
        {
            metricsFactory = new NullMetricsFactory();
        }

        /* Check if caller is calling this API from the UI thread. */
        checkAndHandleIfInUiThread("getCommunicationManager", metricsFactory);

        /* Return the system service CommunicationManager if available */
        final CommunicationManager communicationManagerImpl;
        // A null result means no service is registered under this name, and the local manager is
        // built instead. A service registered under this name with another type fails this cast
        // with ClassCastException.
        communicationManagerImpl = (CommunicationManager) context
                .getSystemService("com.amazon.CommunicationManager");
        if (communicationManagerImpl != null)
        {
            return communicationManagerImpl;
        }

        /* Otherwise return a new standalone implementation of TComm, the AndroidTCommManager. */
        return new AndroidTCommManager(context.getApplicationContext(), metricsFactory);
    }

    /**
     * Get a {@link DeviceToDeviceCommunicationManager} instance.<br/>
     * 
     * @param context
     *            The Android Context that this D2D Manager should be acquired in the context of.
     * 
     * @param deviceTypeDsn
     *            A string specifying the D2D Registration, used when a new local instance is created.
     * 
     * @return the system service DeviceToDeviceCommunicationManager if available, otherwise a new instance
     * 
     * @throws TCommServiceDownException
     *             if the TComm service is not available
     */
    public static DeviceToDeviceCommunicationManager getDeviceToDeviceCommunicationManager(final Context context,
            final String deviceTypeDsn) throws TCommServiceDownException
    {
        if (context == null)
        {
            throw new IllegalArgumentException("Context must not be null");
        }

        /* Setup metrics for use if possible */
        MetricsFactory metricsFactory = null;
        try
        {
            metricsFactory = AndroidMetricsFactoryImpl.getInstance(context.getApplicationContext());
        }
        catch (final Exception e)
        {
            log.warn("getDeviceToDeviceCommunicationManager",
                    "failed to obtain MetricsFactory instance - will use NullMetricsFactory instead", e);
        }
        if (metricsFactory == null)
        {
            metricsFactory = new NullMetricsFactory();
        }

        /* Check if caller is calling this API from the UI thread. */
        checkAndHandleIfInUiThread("getDeviceToDeviceCommunicationManager", metricsFactory);

        /* Return the system service DeviceToDeviceCommunicationManager if available */
        final DeviceToDeviceCommunicationManager deviceToDeviceCommunicationManagerImpl;
        deviceToDeviceCommunicationManagerImpl = (DeviceToDeviceCommunicationManager) context
                .getSystemService("com.amazon.devicetodevice.DeviceToDeviceCommunicationManager");
        if (deviceToDeviceCommunicationManagerImpl != null)
        {
            return deviceToDeviceCommunicationManagerImpl;
        }

        /* Otherwise return a new instance of AndroidDeviceToDeviceCommunicationManager */
        final AndroidDeviceToDeviceCommunicationManager androidD2DCMImpl;
        // deviceTypeDsn only matters here; a system D2D service ignores it. Each local instance
        // gets its own HexStreamCodec.
        androidD2DCMImpl = new AndroidDeviceToDeviceCommunicationManager(context.getApplicationContext(),
                deviceTypeDsn, metricsFactory, new HexStreamCodec());

        /* Give the new instance a CommunicationManager to work with */
        final CommunicationManager commManager = getCommunicationManager(context);
        androidD2DCMImpl.setCommunicationManager(commManager);

        return androidD2DCMImpl;
    }

    /**
     * Get a {@link GatewayConnectivity} object to determine Connectivity information about the gateway.
     * 
     * @return the GatewayConnectivity object.
     * @throws TCommServiceDownException
     *             Throws this exception when TComm is down.
     */
    public static GatewayConnectivity getGatewayConnectivity(final Context context) throws TCommServiceDownException
    {
        if (context == null)
        {
            throw new IllegalArgumentException("Context must not be null");
        }

        // re-use the comm manager connection
        final CommunicationManager communicationManager = getCommunicationManager(context);

        // getGatewayConnectivity is only available on AndroidTCommManager, so the manager must be
        // that class before the cast below.
        FailFast.expectTrue(communicationManager instanceof AndroidTCommManager,
                "Unable to get an AndroidTCommManager!");
        return ((AndroidTCommManager) communicationManager).getGatewayConnectivity();
    }

    /**
     * Get an {@link IdentityResolver} instance.
     * 
     * @param context
     *            a valid application context
     * @return an IdentityResolver instance
     */
    public static IdentityResolver getIdentityResolver(final Context context)
    {
        // When the service is absent, the local resolver is built directly, without creating an
        // AndroidTCommManager.
        if (context == null)
        {
            throw new IllegalArgumentException("Context must not be null");
        }

        /* Return the system service's resolver if available, or the local implementation */
        return isSystemServiceEnabled(context) ? getCommunicationManager(context).getIdentityResolver() : new AndroidIdentityResolver(
                context.getApplicationContext());
    }

    /**
     * Returns an appropriate implementation of the {@link RequestSigner} interface based on the
     * {@link AuthenticationType}.
     * 
     * Currently, the only supported authentication types are OAuth and ADPAuthenticator
     * 
     * @throws IllegalArgumentException
     *             if the authentication type is not supported
     */
    private static RequestSigner getRequestSigner(final Context context, final AuthenticationType authenticationType)
    {
        final AbstractDcpRequestSigner requestSigner;

        // Only ADPAuthenticator and OAuth map to signers; every other AuthenticationType value is
        // rejected. A new signer is created on every call.
        switch (authenticationType)
        {
            case ADPAuthenticator:
                requestSigner = new DcpRequestSigner(context);
                break;
            case OAuth:
                requestSigner = new DcpOAuthRequestSigner(context);
                break;
            default:
                throw new IllegalArgumentException("Unrecognized authentication type " + authenticationType);
        }

        return requestSigner;
    }

    /**
     * Returns a new {@link RequestSigner} using the provided authentication type.
     * 
     * @param context
     *            the Android context to use.
     * @param authenticationType
     *            the name of the {@link AuthenticationType} as specified in {@link Enum}.
     * @return a new AbstractDcpRequestSigner instance.
     * 
     * @see AuthenticationType
     */
    public static RequestSigner getRequestSigner(final Context context, final String authenticationType)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("Context must not be null");
        }

        // The name must match a constant of AuthenticationType exactly, including case. An unknown
        // name throws IllegalArgumentException, and a null name throws NullPointerException.
        final AuthenticationType type = Enum.valueOf(AuthenticationType.class, authenticationType);
        return getRequestSigner(context, type);
    }

    /**
     * Returns a new {@link RmrManager} instance.
     * 
     * @param context
     *            Context of the invoking application
     * @param managerId
     *            the managerId for the {@link RmrManager} instance.
     * @return a new {@link RmrManager} instance.
     * @throws RmrInitializationFailedException
     *             if the RmrManager cannot be initialized
     */
    public static RmrManager getRmrManager(final Context context, final int managerId)
            throws RmrInitializationFailedException
    {
        if (context == null)
        {
            throw new IllegalArgumentException("Context must not be null");
        }

        /* Get a CommunicationManager implementation (system service if available, Android TComm otherwise) */
        final CommunicationManager communicationManager = getCommunicationManager(context);
        // A new DeviceRmrManager is created on each call, and managerId is passed through
        // unchecked.
        return new DeviceRmrManager(communicationManager, managerId);
    }

    /**
     * Returns an {@link SrrManager} instance.
     * 
     * @param context
     *            Context of the invoking application
     * @return an SrrManager instance
     */
    public static SrrManager getSrrManager(final Context context)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("Context must not be null");
        }

        // find out if a service exists for SrrManager
        SrrManager srrManagerImpl = (SrrManager) context
                .getSystemService("com.amazon.SingleRequestResponseManager");

        // A registered SrrManager service is always preferred. The local fallback wraps the
        // current CommunicationManager with a ONE_SHOT policy.
        if (srrManagerImpl == null)
        {
            /* Get a CommunicationManager implementation (system service if available, Android TComm otherwise) */
            final CommunicationManager communicationManager = getCommunicationManager(context);
            // system service is not available, so will make a local-object with a discrete "Policy".
            srrManagerImpl = new DeviceTCommSrrManager(communicationManager, Policy.ONE_SHOT);
        }

        FailFast.expectNotNull(srrManagerImpl, "Unable to get SrrManager implementation");

        return srrManagerImpl;
    }

    /**
     * Determines if we are in the main UI thread or not.
     * 
     * @return true if in the UI thread, false if otherwise or if unable to determine.
     */
    private static boolean inUIThread()
    {
        final Looper looper = Looper.myLooper();
        // myLooper is null on threads that never prepared a Looper, which counts as not the UI
        // thread. The loopers are compared by identity.
        if ((looper != null) && (looper == Looper.getMainLooper()))
        {
            return true;
        }
        return false;
    }

    /**
     * Determines if the CommunicationManager system service is available.
     * 
     * @param context
     *            Context of the invoking application
     * @return true if the system service is available.
     */
    private static boolean isSystemServiceEnabled(final Context context)
    {
        // This name must stay identical to the one looked up in getCommunicationManager. Otherwise
        // getIdentityResolver could choose the system branch while getCommunicationManager returns
        // a local instance.
        return context.getSystemService("com.amazon.CommunicationManager") != null;
    }
}
