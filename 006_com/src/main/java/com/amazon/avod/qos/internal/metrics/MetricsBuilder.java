/*
 * Collects QoS metric values on a mutable fluent builder and turns them into a Metrics object.
 * Callers chain setters, each storing one value in a package-private field and returning the
 * builder, optionally register metric-type annotations with verifyWith, and then call build. build
 * fills the device-derived fields from the DeviceProperties and DataConnection given to the
 * constructor. It then uses reflection to find every field marked with a registered annotation or
 * with CommonMetric, and logs the first one still null. It constructs Metrics either way, so a
 * missing value is reported but never stops a build.
 */
package com.amazon.avod.qos.internal.metrics;

import com.amazon.avod.identity.DeviceProperties;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.qos.QosReportingTag;
import com.amazon.avod.util.DLog;
import com.google.common.collect.ImmutableMap;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Builder used to describe QoS Metrics via java object.
 * Only set members that are not empty.
 */
public class MetricsBuilder {
    /** 
     * Members that can be added to a metric via this builder.
     */
    // Common Metrics
    @CommonMetric
    String chipset;
    /**
     * Not annotated, so validation never checks it, yet addCommonMetrics overwrites it from the
     * device properties on every build, as it does isp and ip below.
     */
    String connectionType;
    @CommonMetric
    String clientVersion;
    @CommonMetric
    String clientMode; // offline vs online
    @CommonMetric
    String firmwareVersion;
    String isp;
    String ip;
    @CommonMetric
    String manufacturer;
    @CommonMetric
    String modelName;
    @CommonMetric
    String operatingSystem;
    @CommonMetric
    String sourceSystem;
    /**
     * Annotated as common, but addCommonMetrics does not fill it, so the caller has to set it
     * through eventType(...) before build or validation finds it null.
     */
    @CommonMetric
    String eventType;
    /**
     * Overwritten with System.currentTimeMillis() on every build, so it records when build ran and
     * not any earlier time.
     */
    @CommonMetric
    Long eventTimestamp;
    
    // Session Metrics
    @DownloadMetric
    @PlaybackMetric
    String userWatchSessionId;
    /**
     * SessionMetric fields are checked only after SessionMetric.class has been passed to
     * verifyWith; sessionStartTime, sessionEndTime, fromTimecode and toTimecode carry it.
     */
    @SessionMetric
    Long sessionStartTime;
    @SessionMetric
    Long sessionEndTime;
    @DownloadMetric
    @PlaybackMetric
    String primitiveSessionId;
    @DownloadMetric
    @PlaybackMetric
    String urlSetId;
    @PlaybackMetric
    String newUrlSetId;
    Boolean asinOwned;
    Boolean xrayEnabledForTitle;
    Boolean timedTextAvailableForTitle;
    Boolean trickPlayAvailableForTitle;
    Boolean xrayEnabledForUser;
    /**
     * Carries no metric annotation, so validation never requires it.
     */
    ImmutableMap<String, QosReportingTag<?>> customTags;
    @DownloadMetric
    @PlaybackMetric
    Number avgBandwidth;
    @DownloadMetric
    @PlaybackMetric
    Number stddevBandwidth;
    @DownloadMetric
    @PlaybackMetric
    Number downloadBandwidth;
    // Device info
    Number clientWidth;
    Number clientHeight;
    Number screenWidth;
    Number screenHeight;
    Number signalStrength;
    Number avgFrameRate;
    Number stddevFrameRate;
    Number bufferSize;
    Number droppedFrames;
    
    // Download metrics
    @DownloadMetric
    @PlaybackMetric
    Number videoDuration;
    @DownloadMetric
    String downloadSessionId;
    @DownloadMetric
    @PlaybackMetric
    Number bytesStreamed;
    @DownloadMetric
    @PlaybackMetric
    String asin;
    @DownloadMetric
    @PlaybackMetric
    String serverId;

    // Playback Metrics
    @PlaybackMetric
    String playbackAuthorityId;
    /**
     * Unannotated values such as this one are optional: validation never inspects them, and they
     * stay null unless their setter runs.
     */
    Number millisecondsStreamed;
    Number avgStreamingFrameRate;
    @PlaybackMetric
    String streamingSessionId;
    Number droppedFrameCount;
    @PlaybackMetric
    Number streamingBitRate;
    @PlaybackMetric
    String sourceEventType;
    Number timeSpentBuffering;
    Number timeSpentPaused;
    
    // Error Metrics
    @ErrorMetric
    Number errorSeverity;
    String errorUserAction;
    @ErrorMetric
    String eventSubtype;
    
    Number eventDuration;
    @ErrorMetric
    String note;
    
    Number downshiftCount;
    Number upshiftCount;
    
    String url;
    
    Number errorCount;
    @ErrorMetric
    String errorMessage;
    
    Number bufferCount;
    Number playbackBufferFullTimeSec;
    
    Long currentTime;
    Number ffCount;
    Number rewCount;
    Number pauseCount;
    
    String deliveryType;
    String contentType;

    @SessionMetric
    Number fromTimecode;
    @SessionMetric
    Number toTimecode;
    
    String downloadParameters;
    String streamingParameters;
    String bitrateConsumption;
    String cdn;
    String downloadTimes;
    Number newBitrate;
    String bufferFullnesses;
    String fragments;
    String fragmentBandwidths;
    String maxBufferSizes;
    
    Number avgMaxBufferSize;
    Number stddevMaxBufferSize;
    Number avgFragmentBitrate;
    Number stddevFragmentBitrate;
    Number avgDownloadTime;
    Number stddevDownloadTime;
    Number avgBufferFullness;
    Number stddevBufferFullness;
    
    /**
     * Both are read only inside addCommonMetrics, so they must be non-null by the time build is
     * called, or the first dereference there throws a NullPointerException.
     */
    private final DeviceProperties mDeviceProperties;
    private final DataConnection mDataConnection;
    
    /**
     * Annotation classes registered through verifyWith. Duplicates are kept, and
     * getFieldsToValidate appends CommonMetric to this same list on every build.
     */
    private final List<Class<?>> metricTypes = new LinkedList<>();
    
    public MetricsBuilder(DeviceProperties deviceProperties, DataConnection dataConnection) {
        mDeviceProperties = deviceProperties;
        mDataConnection = dataConnection;
    }
    
    /**
     * Adds the common metrics, logs the first required metric that is not set,
     * and creates the metrics from this builder.
     */
    public Metrics build() {
        // Runs before validation so that the device-derived common fields are already filled when
        // they are checked; in the other order they would all read as null.
        addCommonMetrics();
        
        try {
            // validateFields stops at the first null field it meets, so at most one missing metric
            // is reported per build. Which one it is follows the order of getDeclaredFields, which
            // Java does not specify.
            validateFields(getFieldsToValidate(metricTypes));
        } catch (MetricNotSetException e) {
            // A missing metric is only logged, and the build goes on to create Metrics with that
            // value still null.
            DLog.dev(e.getMessage());
        }
        
        return new Metrics(this);
    }
    
    /**
     * Add a metricType to verify that certain values exist (that correspond to that metricType)
     * @param clazz Annotation class representing the metricType. Ex: pass in PlaybackMetric.class
     * 
     * @return This builder.
     */
    public MetricsBuilder verifyWith(final Class<?> clazz) {
        // Calls accumulate and nothing removes a registered type. Any Class is accepted, but only
        // annotation types that appear on this class's fields select anything; a class that
        // matches no field adds no checks beyond the common ones.
        metricTypes.add(clazz);
        
        return this;
    }
    
    // Collects the fields carrying one of the given annotations; common metrics are always included
    private List<Field> getFieldsToValidate(List<Class<?>> annotationClassList) {
        List<Field> fields = new LinkedList<Field>();
        // The list passed in is metricTypes itself, so CommonMetric is appended to it again on
        // each build; the repeats don't change which fields match, because matching only asks
        // whether any class fits.
        annotationClassList.add(CommonMetric.class);
        
        // Only fields declared directly on MetricsBuilder are scanned; the three private fields
        // carry no annotations and never match.
        final Field[] declaredFields = MetricsBuilder.class.getDeclaredFields();
        for (Field field : declaredFields) {
            final Annotation[] fieldAnnotations = field.getAnnotations();
            // A field qualifies if any one of its annotations is registered. For example, with
            // verifyWith(DownloadMetric.class), urlSetId (Download and Playback) and
            // downloadSessionId (Download only) are checked, while newUrlSetId (Playback only) is
            // not.
            if (matchAnnotationType(Arrays.asList(fieldAnnotations), annotationClassList)) {
                fields.add(field);
            }
        }
        return fields;
    }
    
    /**
     * Nested any-match: it returns true on the first field annotation whose type equals a
     * registered class. It returns false for a field with no annotations or when the class list is
     * empty.
     */
    private boolean matchAnnotationType(List<Annotation> annotations, List<Class<?>> annotationClasses) {
        for (Annotation annotation : annotations) {
            for (Class<?> clazz : annotationClasses) {
                if (annotation.annotationType().equals(clazz)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    private void validateFields(List<Field> fields) throws MetricNotSetException {
        for (Field field : fields) {
            try {
                // Only null counts as missing; a zero, false or empty-string value passes.
                if (field.get(this) == null) {
                    throw new MetricNotSetException("Metric not set:"
                            + field.getName());
                }
            } catch (IllegalAccessException e) {
                // Turns an access failure into the same exception type, so build logs it like a
                // missing value instead of failing.
                throw new MetricNotSetException("Metric not accesible"
                        + field.getName());
            }
        }
    }
    
    /**
     * Assigns every field here unconditionally, so anything stored there earlier is replaced. A
     * null returned by DeviceProperties leaves the field null, and for the annotated fields
     * validation then reports it.
     */
    private void addCommonMetrics() {
        chipset = mDeviceProperties.getChipSet();
        connectionType = mDeviceProperties.getConnectionType();
        clientVersion = mDeviceProperties.getATVClientVersion();
        // Reflects connectivity when build runs, not when the builder was created: a data
        // connection gives "online", no connection gives "offline".
        clientMode = (mDataConnection.hasDataConnection()) ? "online" : "offline";
        firmwareVersion = mDeviceProperties.getFirmwareVersion();
        isp = mDeviceProperties.getIsp();
        ip = mDeviceProperties.getIPAddress();
        manufacturer = mDeviceProperties.getManufacturer();
        modelName = mDeviceProperties.getModel();
        // Concatenated with no separator, so OS version "9" yields "Android9". A null version
        // yields "Androidnull", so this field is never null and never reported.
        operatingSystem = "Android" + mDeviceProperties.getOSVersion();
        sourceSystem = mDeviceProperties.getDeviceTypeId();
        // Stamped last, so it marks the moment of build even if the setters ran long before.
        eventTimestamp = System.currentTimeMillis();
    }
    
    /*  METRIC BUILDING METHOD IMPLEMENTATIONS */
    public MetricsBuilder userWatchSessionId(String sessionId) {
        this.userWatchSessionId = sessionId;
        return this;
    }
    
    public MetricsBuilder primitiveSessionId(String sessionId) {
        this.primitiveSessionId = sessionId;
        return this;
    }
    
    public MetricsBuilder urlSetId(String urlSetId) {
        this.urlSetId = urlSetId;
        return this;
    }
    
    public MetricsBuilder newUrlSetId(String urlSetId) {
        this.newUrlSetId = urlSetId;
        return this;
    }
    
    public MetricsBuilder customTags(ImmutableMap<String, QosReportingTag<?>> customTags) {
        this.customTags = customTags;
        return this;
    }

    /**
     * Each setter stores its argument unchanged and returns this for chaining. A later call
     * replaces an earlier value, and passing null clears it, which validation treats as missing
     * for annotated fields.
     */
    public MetricsBuilder asinOwned(Boolean isAsinOwned) {
        this.asinOwned = isAsinOwned;
        return this;
    }

    public MetricsBuilder xRayEnabledForTitle(Boolean isXRayEnabledForTitle) {
        this.xrayEnabledForTitle = isXRayEnabledForTitle;
        return this;
    }
    
    /**
     * Fills timedTextAvailableForTitle; trickPlayEnabledForTitle below likewise fills
     * trickPlayAvailableForTitle.
     */
    public MetricsBuilder timedTextEnabledForTitle(Boolean isTimedTextEnabledForTitle) {
        this.timedTextAvailableForTitle = isTimedTextEnabledForTitle;
        return this;
    }
    
    public MetricsBuilder trickPlayEnabledForTitle(Boolean isTrickPlayEnabledForTitle) {
        this.trickPlayAvailableForTitle = isTrickPlayEnabledForTitle;
        return this;
    }

    public MetricsBuilder xRayEnabledForUser(Boolean isXRayEnabledForUser) {
        this.xrayEnabledForUser = isXRayEnabledForUser;
        return this;
    }
    
    public MetricsBuilder downloadBandwidth(Number downloadBandwdith) {
        this.downloadBandwidth = downloadBandwdith;
        return this;
    }
 
    public MetricsBuilder avgBandwidth(Number avgBandwdith) {
        this.avgBandwidth = avgBandwdith;
        return this;
    }
    
    public MetricsBuilder stddevBandwidth(Number stddevBandwdith) {
        this.stddevBandwidth = stddevBandwdith;
        return this;
    }

    public MetricsBuilder sessionStartTime(Long startTime) {
        this.sessionStartTime = startTime;
        return this;
    }
    
    public MetricsBuilder sessionEndTime(Long endTime) {
        this.sessionEndTime = endTime;
        return this;
    }
    
    public MetricsBuilder errorCount(Number errorCount) {
        this.errorCount = errorCount;
        return this;
    }
    
    public MetricsBuilder errorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }
    
    public MetricsBuilder bufferCount(Number bufferCount) {
        this.bufferCount = bufferCount;
        return this;
    }
    
    /**
     * Sets the one common metric that addCommonMetrics leaves alone; sourceEventType below fills a
     * separate, Playback-annotated field.
     */
    public MetricsBuilder eventType(String eventType) {
        this.eventType = eventType;
        return this;
    }
    
    public MetricsBuilder sourceEventType(String eventType) {
        this.sourceEventType = eventType;
        return this;
    }
    
    /**
     * Takes a primitive long that is boxed into the Long field, so this setter can never clear the
     * value to null.
     */
    public MetricsBuilder currentTime(long startTime) {
        this.currentTime = startTime;
        return this;
    }
    
    /**
     * The primitive int is boxed to Integer and stored as a Number; like rewCount, pauseCount,
     * signalStrength and newBitrate, this setter cannot clear its field.
     */
    public MetricsBuilder ffCount(int ffCount) {
        this.ffCount = ffCount;
        return this;
    }
    
    public MetricsBuilder rewCount(int rewCount) {
        this.rewCount = rewCount;
        return this;
    }
    
    public MetricsBuilder pauseCount(int pauseCount) {
        this.pauseCount = pauseCount;
        return this;
    }
    
    public MetricsBuilder url(String url) {
        this.url = url;
        return this;
    }
    
    public MetricsBuilder playbackBufferFullTimeSec(Number playbackBufferFullTimeSec) {
        this.playbackBufferFullTimeSec = playbackBufferFullTimeSec;
        return this;
    }

    public MetricsBuilder asin(String asinId) {
        this.asin = asinId;
        return this;
    }
    
    public MetricsBuilder bytesStreamed(Number bytesStreamed) {
        this.bytesStreamed = bytesStreamed;
        return this;
    }

    
    public MetricsBuilder streamingBitRate(Number streamingBitRate) {
        this.streamingBitRate = streamingBitRate;
        return this;
    }
    
    public MetricsBuilder timeSpentBuffering(Number bufferingTime) {
        this.timeSpentBuffering = bufferingTime;
        return this;
    }
    
    public MetricsBuilder timeSpentPaused(Number pauseTime) {
        this.timeSpentPaused = pauseTime;
        return this;
    }

    public MetricsBuilder downshiftCount(Number count) {
        this.downshiftCount = count;
        return this;
    }
    
    public MetricsBuilder upshiftCount(Number count) {
        this.upshiftCount = count;
        return this;
    }
    
    public MetricsBuilder deliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
        return this;
    }
    
    public MetricsBuilder contentType(String contentType) {
        this.contentType = contentType;
        return this;
    }
    
    public MetricsBuilder clientWidth(Number clientWidth) {
        this.clientWidth = clientWidth;
        return this;
    }
    
    public MetricsBuilder clientHeight(Number clientHeight) {
        this.clientHeight = clientHeight;
        return this;
    }
    
    /**
     * Fills screenWidth; screenResolutionHeight likewise fills screenHeight.
     */
    public MetricsBuilder screenResolutionWidth(Number screenWidth) {
        this.screenWidth = screenWidth;
        return this;
    }
    
    public MetricsBuilder screenResolutionHeight(Number screenHeight) {
        this.screenHeight = screenHeight;
        return this;
    }
    
    public MetricsBuilder downloadSessionId(String downloadSessionId) {
        this.downloadSessionId = downloadSessionId;
        return this;
    }
    
    public MetricsBuilder signalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
        return this;
    }
    
    public MetricsBuilder avgFrameRate(Number avgFrameRate) {
        this.avgFrameRate = avgFrameRate;
        return this;
    }
    
    public MetricsBuilder stddevFrameRate(Number stddevFrameRate) {
        this.stddevFrameRate = stddevFrameRate;
        return this;
    }
    
    public MetricsBuilder avgStreamingFrameRate(Number avgStreamingFrameRate) {
        this.avgStreamingFrameRate = avgStreamingFrameRate;
        return this;
    }
    
    public MetricsBuilder bufferSize(Number bufferSize) {
        this.bufferSize = bufferSize;
        return this;
    }
    
    public MetricsBuilder droppedFrames(Number droppedFrames) {
        this.droppedFrames = droppedFrames;
        return this;
    }
    
    /**
     * droppedFrames and droppedFrameCount are separate unannotated fields; this setter fills only
     * droppedFrameCount.
     */
    public MetricsBuilder droppedFrameCount(Number droppedFrames) {
        this.droppedFrameCount = droppedFrames;
        return this;
    }
    
    public MetricsBuilder millisecondsStreamed(Number millisecondsStreamed) {
        this.millisecondsStreamed = millisecondsStreamed;
        return this;
    }
    
    public MetricsBuilder playbackAuthorityId(String playbackAuthId) {
        this.playbackAuthorityId = playbackAuthId;
        return this;
    }
    
    public MetricsBuilder streamingSessionId(String streamingSessionId) {
        this.streamingSessionId = streamingSessionId;
        return this;
    }
    
    public MetricsBuilder errorSeverity(Number errorSeverity) {
        this.errorSeverity = errorSeverity;
        return this;
    }
    
    public MetricsBuilder errorUserAction(String errorUserAction) {
        this.errorUserAction = errorUserAction;
        return this;
    }
    
    public MetricsBuilder eventSubtype(String eventSubtype) {
        this.eventSubtype = eventSubtype;
        return this;
    }
    
    public MetricsBuilder eventDuration(Number eventDuration) {
        this.eventDuration = eventDuration;
        return this;
    }
    
    public MetricsBuilder note(String note) {
        this.note = note;
        return this;
    }

    public MetricsBuilder fromTimecode(Number fromTimecode) {
        this.fromTimecode = fromTimecode;
        return this;
    }
    
    public MetricsBuilder serverId(String serverId) {
        this.serverId = serverId;
        return this;
    }
    
    public MetricsBuilder toTimecode(Number toTimecode) {
        this.toTimecode = toTimecode;
        return this;
    }
    
    public MetricsBuilder videoDuration(Number videoDuration) {
        this.videoDuration = videoDuration;
        return this;
    }
    
    public MetricsBuilder downloadParameters(final String downloadParameters) {
        this.downloadParameters = downloadParameters;
        return this;
    }
    
    public MetricsBuilder streamingParameters(final String streamingParameters) {
        this.streamingParameters = streamingParameters; 
        return this;
    }
    
    public MetricsBuilder newBitrate(final int newBitrate) {
        this.newBitrate = newBitrate;
        return this;
    }
    
    public MetricsBuilder bitrateConsumption(final String bitrateConsumption) {
        this.bitrateConsumption = bitrateConsumption;
        return this;
    }
    
    public MetricsBuilder downloadTimes(final String downloadTimes) {
        this.downloadTimes = downloadTimes;
        return this;
    }
    
    public MetricsBuilder bufferFullnesses(final String bufferFullnesses) {
        this.bufferFullnesses = bufferFullnesses;
        return this;
    }
    public MetricsBuilder maxBufferSizes(final String maxBufferSizes) {
        this.maxBufferSizes = maxBufferSizes;
        return this;
    }
    
    public MetricsBuilder fragments(final String fragments) {
        this.fragments = fragments;
        return this;
    }
    
    public MetricsBuilder fragmentBandwidths(final String fragmentBandwidths) {
        this.fragmentBandwidths = fragmentBandwidths;
        return this;
    }
    
    public MetricsBuilder cdn(final String cdn) {
        this.cdn = cdn;
        return this;
    }
    
    public MetricsBuilder avgFragmentBitrate(final Number avgFragmentBitrate) {
        this.avgFragmentBitrate = avgFragmentBitrate;
        return this;
    }
    
    public MetricsBuilder stddevFragmentBitrate(final Number stddevFragmentBitrate) {
        this.stddevFragmentBitrate = stddevFragmentBitrate;
        return this;
    }
    
    public MetricsBuilder avgBufferFullness(final Number avgBufferFullness) {
        this.avgBufferFullness = avgBufferFullness;
        return this;
    }
    
    public MetricsBuilder stddevBufferFullness(final Number stddevBufferFullness) {
        this.stddevBufferFullness = stddevBufferFullness;
        return this;
    }
    
    public MetricsBuilder avgDownloadTime(final Number avgDownloadTime) {
        this.avgDownloadTime = avgDownloadTime;
        return this;
    }
    
    public MetricsBuilder stddevDownloadTime(final Number stddevDownloadTime) {
        this.stddevDownloadTime = stddevDownloadTime;
        return this;
    }
    
    public MetricsBuilder avgMaxBufferSize(final Number avgMaxBufferSize) {
        this.avgMaxBufferSize = avgMaxBufferSize;
        return this;
    }
    
    public MetricsBuilder stddevMaxBufferSize(final Number stddevMaxBufferSize) {
        this.stddevMaxBufferSize = stddevMaxBufferSize;
        return this;
    }
    
    // Field markers: fields carrying a metric type's annotation must be set when
    // that type is passed to verifyWith.
    
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface CommonMetric {
    }
    
    /**
     * All the marker annotations are kept at runtime and limited to fields. Runtime retention is
     * what lets getAnnotations see them; without it no field would ever be selected for checking.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface SessionMetric {
    }
    
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface DownloadMetric {
    }
    
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface PlaybackMetric {
    }
    
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface ErrorMetric {
    }
    
    /**
     * No field of this class carries StatusMetric, so registering it adds no checks beyond the
     * common ones.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface StatusMetric {
    }
}
