package com.amazon.avod.qos;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * A reporting tag, consisting of a name and a value, but possibly being a specific instance
 * of the name/value pair.
 * <br>
 * For example, name=SomeEvent, value=Foo might have many instances, each with a unique
 * instanceId that might look something like {driverName}:{rowName}.
 */
public class QosReportingTag<T> {
    private final String mName;
    private final T mValue;
    
    /** The instance ID, if this tag is an instance. Otherwise null. */
    private final String mInstanceId;

    /**
     * Name and value must be non-null; a null instanceId marks a tag that is not an instance.
     */
    private QosReportingTag(final String name, final T value, final String instanceId) {
        mName = Preconditions.checkNotNull(name);
        mValue = Preconditions.checkNotNull(value);
        mInstanceId = instanceId;
    }

    /** Constructs a String-valued tag, which may or may not be an instance. */
    public static QosReportingTag<String> newStringTag(final String tagName, final String tagValue, @Nullable final String instanceId) {
        // All factories go through the private constructor, which limits T to String, Number or
        // Boolean.
        return new QosReportingTag<>(tagName, tagValue, instanceId);
    }

    /** Constructs a Number-valued tag, which may or may not be an instance. */
    public static QosReportingTag<Number> newNumberTag(final String tagName, final Number tagValue, @Nullable final String instanceId) {
        return new QosReportingTag<>(tagName, tagValue, instanceId);
    }

    /** Constructs a Boolean-valued tag, which may or may not be an instance. */
    public static QosReportingTag<Boolean> newBooleanTag(final String tagName, final Boolean tagValue, @Nullable final String instanceId) {
        return new QosReportingTag<>(tagName, tagValue, instanceId);
    }

    /**
     * @return the name of the tag (ie. category).
     */
    public String getName() {
        return mName;
    }

    /** 
     * @return Whether or not this tag is an instance. 
     */
    public boolean isInstanced() {
        return mInstanceId != null;
    }

    /**
     * Gets the instance ID on this tag, or null if its not an instance.
     * @return The instance ID for this tag, or null if its not an instance.
     */
    @Nullable
    public String getInstanceId() {
        return mInstanceId;
    }

    /**
     * @return the value of the tag (ie. dimension within its category).
     */
    public T getValue() {
        return mValue;
    }

    @Override
    public boolean equals(final Object other) {
        if (other instanceof QosReportingTag<?>) {
            final QosReportingTag<?> tag = (QosReportingTag<?>) other;
            // The instance id takes part in equality, so two instances of one name/value pair
            // differ, while two tags without an instance id compare equal. Values compare with
            // their own equals, so an Integer 1 and a Long 1 do not match.
            return Objects.equal(mValue, tag.mValue)
                    && Objects.equal(mName, tag.mName)
                    && Objects.equal(mInstanceId, tag.mInstanceId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares.
        return Objects.hashCode(mName, mValue, mInstanceId);
    }
}
