package com.amazon.avod.qos.internal.metrics;

import com.amazon.avod.qos.QosReportingTag;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The metrics of one QoS event, as built by {@link MetricsBuilder}: every metric that was set,
 * by name. The custom reporting tags become metrics of their own, named after the tag (with
 * ":instanceId" appended for an instanced tag).
 */
@Immutable
public class Metrics {
    private static final String CUSTOM_TAGS_FIELD = "customTags";

    private final ImmutableMap<String, Object> mValues;

    Metrics(@Nonnull final MetricsBuilder builder) {
        Preconditions.checkNotNull(builder, "builder");
        final Map<String, Object> values = new TreeMap<String, Object>();
        for (final Field field : MetricsBuilder.class.getDeclaredFields()) {
            final int modifiers = field.getModifiers();
            // The builder's own collaborators are private; every metric field is package-private.
            if (Modifier.isStatic(modifiers) || Modifier.isPrivate(modifiers) || field.isSynthetic()) {
                continue;
            }
            final Object value;
            try {
                value = field.get(builder);
            } catch (final IllegalAccessException e) {
                DLog.warnf("Metric %s not accessible", field.getName());
                continue;
            }
            if (value == null) {
                continue;
            }
            if (CUSTOM_TAGS_FIELD.equals(field.getName())) {
                for (final QosReportingTag<?> tag : ((Map<String, QosReportingTag<?>>) value).values()) {
                    final String name = tag.isInstanced()
                            ? String.format("%s:%s", tag.getName(), tag.getInstanceId())
                            : tag.getName();
                    values.put(name, tag.getValue());
                }
            } else {
                values.put(field.getName(), value);
            }
        }
        mValues = ImmutableMap.copyOf(values);
    }

    /**
     * @return every metric that is set, by name.
     */
    @Nonnull
    public ImmutableMap<String, Object> getValues() {
        return mValues;
    }

    /**
     * @return the value of one metric, or null if it is not set.
     */
    public Object get(@Nonnull final String name) {
        return mValues.get(name);
    }

    /**
     * @return the metrics as one JSON object.
     */
    @Nonnull
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        for (final Map.Entry<String, Object> entry : mValues.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (final JSONException e) {
                DLog.warnf("Could not write metric %s: %s", entry.getKey(), e.getMessage());
            }
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
