package com.amazon.avod.util.json;

import com.amazon.org.codehaus.jackson.JsonGenerator;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * <p>
 * Interface that all Jackson-streaming JSON generator classes must implement in order to produce well
 * formed JSON.
 * </p>
 *
 * <p>
 * Implementations of this interface
 * </p>
 * <ul>
 * <li>Write all necessary prefixes by calling {@link JsonGenerator#writeStartObject()} when beginning
 * the root object (and any other necessary objects)</li>
 * <li>Write any necessary JSON fields by calling {@link JsonGenerator#writeFieldName(String)}</li>
 * <li>Write any necessary JSON data into the underlying stream with calls to default primitive write*
 * methods in {@link JsonGenerator}</li>
 * <li>Close any open objects or fields by calling {@link JsonGenerator#writeEndObject()}</li>
 * <li>Close the {@link JsonGenerator} with a call to {@link JsonGenerator#close()} when finished</li>
 * </ul>
 */
public interface JacksonJsonGenerator<T> {
    /**
     * Implementations write the whole value, from its start object through its end object, into
     * the given generator; the steps listed above, including close(), fall to the implementation.
     */
    @Nonnull
    void generate(T thingToGenerateJsonFor, JsonGenerator generator) throws IOException;
}
