/*
 * Wraps a Jackson JsonGenerator behind a fluent API in which every write method forwards to
 * Jackson and returns this, so calls can be chained. The constructors build the generator from a
 * Writer or OutputStream through a JsonFactory and remember that sink. Two flags, set by
 * skipNulls/skipNegatives and cleared by includeNulls/includeAllNumbers, make the value writers
 * drop null strings or objects and negative numbers with only a debug log. A caller writes the
 * structure and then calls generate(), which closes the generator and returns the sink's
 * toString().
 */
package com.amazon.avod.util.json;

import com.amazon.avod.util.DLog;
import com.amazon.org.codehaus.jackson.JsonFactory;
import com.amazon.org.codehaus.jackson.JsonGenerationException;
import com.amazon.org.codehaus.jackson.JsonGenerator;
import com.amazon.org.codehaus.jackson.JsonProcessingException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * NOTE: use this class ONLY if you're doing anything but streaming into a file or to a networked
 * endpoint.
 * 
 * Wraps the Jackson {@link JsonGenerator} and can optionally skip null objects and negative numbers.
 */
public class ATVAndroidJsonGenerator {
    /**
     * Every constructor ends up assigning this through the JsonGenerator-only constructor, so it
     * is never null after construction.
     */
    private final JsonGenerator mJsonGenerator;
    /**
     * Set only by the Writer-based constructors. It stays null when the instance is built straight
     * from a JsonGenerator, and generate() then falls back to mOutputStream.
     */
    private Writer mWriter;
    /**
     * Set only by the OutputStream-based constructors. When both sinks are null, generate()
     * returns null.
     */
    private OutputStream mOutputStream;
    
    /**
     * Both flags default to false, so a new instance writes nulls and negatives until a skip
     * method is called.
     */
    private boolean mWriteOnlyNonnullObjects;
    private boolean mWriteOnlyNonnegatives;
    
    /**
     * Generates the serialized string of a JSON object into the Writer passed to this
     * class. Do not use this class for parsing file output streams.
     */
    public ATVAndroidJsonGenerator(@Nonnull final Writer writer) throws IOException {
        // The null check runs before the factory sees the writer, so a null fails here with this
        // message. Each instance gets its own new JsonFactory.
        this (Preconditions.checkNotNull(writer, "Writer cannot be null"), new JsonFactory());
    }
    
    /**
     * Don't use this class for parsing file output streams. It is okay to use it with an in-memory byte
     * array though.
     */
    public ATVAndroidJsonGenerator(@Nonnull final OutputStream outputStream) throws IOException {
        this (Preconditions.checkNotNull(outputStream, "OutputStream cannot be null"), new JsonFactory());
    }
    
    /** For testing use only. */
    @VisibleForTesting
    ATVAndroidJsonGenerator(@Nonnull final JsonGenerator jsonGenerator) {
        // Each other constructor delegates here.
        mJsonGenerator = Preconditions.checkNotNull(jsonGenerator, "JsonGenerator cannot be null");
    }
    
    /** For testing use only. */
    ATVAndroidJsonGenerator(@Nonnull final Writer writer, @Nonnull final JsonFactory jsonFactory) throws IOException {
        // The generator must be created in the this(...) call because it has to be the first
        // statement, so the sink can only be recorded on the next line.
        this (jsonFactory.createJsonGenerator(writer));
        mWriter = writer;
    }
    
    /** For testing use only. */
    ATVAndroidJsonGenerator(@Nonnull final OutputStream outputStream, @Nonnull final JsonFactory jsonFactory) throws IOException {
        this (jsonFactory.createJsonGenerator(outputStream));
        mOutputStream = outputStream;
    }
    
    /**
     * The flag setters only affect later write calls, so filtering can be switched on and off
     * between writes of the same document.
     */
    public ATVAndroidJsonGenerator includeNulls() {
        this.mWriteOnlyNonnullObjects = false;
        return this;
    }
    
    public ATVAndroidJsonGenerator skipNulls() {
        this.mWriteOnlyNonnullObjects = true;
        return this;
    }
    
    public ATVAndroidJsonGenerator includeAllNumbers() {
        this.mWriteOnlyNonnegatives = false;
        return this;
    }
    
    public ATVAndroidJsonGenerator skipNegatives() {
        this.mWriteOnlyNonnegatives = true;
        return this;
    }
    
    /**
     * A null field name fails with a NullPointerException from Preconditions before anything is
     * written. The other field-writing methods below behave the same way, except
     * writeBooleanField.
     */
    public ATVAndroidJsonGenerator writeArrayFieldStart(@Nonnull final String fieldName) throws JsonProcessingException, IOException {
        Preconditions.checkNotNull(fieldName, "Cannot have a null fieldname");
        
        mJsonGenerator.writeArrayFieldStart(fieldName);
        
        return this;
    }
    
    /**
     * Structural tokens are never filtered by either flag.
     */
    public ATVAndroidJsonGenerator writeStartArray() throws JsonProcessingException, IOException {
        mJsonGenerator.writeStartArray();
        
        return this;
    }
    
    public ATVAndroidJsonGenerator writeEndArray() throws JsonProcessingException, IOException {
        mJsonGenerator.writeEndArray();
        
        return this;
    }
    
    public ATVAndroidJsonGenerator writeObjectFieldStart(@Nonnull final String fieldName) throws JsonProcessingException, IOException {
        Preconditions.checkNotNull(fieldName, "Cannot have a null fieldname");
        
        mJsonGenerator.writeObjectFieldStart(fieldName);
        
        return this;
    }
    
    public ATVAndroidJsonGenerator writeStartObject() throws JsonProcessingException, IOException {
        mJsonGenerator.writeStartObject();
        
        return this;
    }
    
    public ATVAndroidJsonGenerator writeEndObject() throws JsonProcessingException, IOException {
        mJsonGenerator.writeEndObject();
        
        return this;
    }
    
    public ATVAndroidJsonGenerator writeFieldName(@Nonnull final String fieldName) throws JsonProcessingException, IOException {
        Preconditions.checkNotNull(fieldName, "Cannot have a null fieldname");
        
        mJsonGenerator.writeFieldName(fieldName);
        
        return this;
    }
    
    /**
     * Only values strictly below zero are skipped. With skipNegatives set, writeNumber(-1.5) logs
     * and writes nothing, while writeNumber(0.0) writes 0.0. Because -0.0 < 0 and NaN < 0 are both
     * false, those two values are still written.
     */
    public ATVAndroidJsonGenerator writeNumber(final double number) throws JsonGenerationException, IOException {
        if (mWriteOnlyNonnegatives && (number < 0)) {
            DLog.dev("Did not write value because nonnegative flag was set");
        } else {
            mJsonGenerator.writeNumber(number);
        }
        
        return this;
    }
    
    public ATVAndroidJsonGenerator writeNumber(final float number) throws JsonGenerationException, IOException {
        if (mWriteOnlyNonnegatives && (number < 0)) {
            DLog.dev("Did not write value because nonnegative flag was set");
        } else {
            mJsonGenerator.writeNumber(number);
        }
        
        return this;
    }
    
    /**
     * For integral types the same rule holds: with skipNegatives set, -1 is dropped and 0 is
     * written.
     */
    public ATVAndroidJsonGenerator writeNumber(final int number) throws JsonGenerationException, IOException {
        if (mWriteOnlyNonnegatives && (number < 0)) {
            DLog.dev("Did not write value because nonnegative flag was set");
        } else {
            mJsonGenerator.writeNumber(number);
        }
        
        return this;
    }
    
    public ATVAndroidJsonGenerator writeNumber(final long number) throws JsonGenerationException, IOException {
        if (mWriteOnlyNonnegatives && (number < 0)) {
            DLog.dev("Did not write value because nonnegative flag was set");
        } else {
            mJsonGenerator.writeNumber(number);
        }
    
        return this;
    }
    
    /**
     * When the value is skipped, the field name is not written either, because both go out in a
     * single Jackson call. The enclosing object simply lacks the field.
     */
    public ATVAndroidJsonGenerator writeNumberField(@Nonnull final String fieldName, final double number) throws JsonGenerationException, IOException {
        Preconditions.checkNotNull(fieldName, "Cannot have a null fieldname");
        
        if (mWriteOnlyNonnegatives && (number < 0)) {
            DLog.dev("Did not write value because nonnegative flag was set");
        } else {
            mJsonGenerator.writeNumberField(fieldName, number);
        }
        
        return this;
    }
    
    public ATVAndroidJsonGenerator writeNumberField(@Nonnull final String fieldName, final float number) throws JsonGenerationException, IOException {
        Preconditions.checkNotNull(fieldName, "Cannot have a null fieldname");
        
        if (mWriteOnlyNonnegatives && (number < 0)) {
            DLog.dev("Did not write value because nonnegative flag was set");
        } else {
            mJsonGenerator.writeNumberField(fieldName, number);
        }
        
        return this;
    }
    
    public ATVAndroidJsonGenerator writeNumberField(@Nonnull final String fieldName, final int number) throws JsonGenerationException, IOException {
        Preconditions.checkNotNull(fieldName, "Cannot have a null fieldname");
        
        if (mWriteOnlyNonnegatives && (number < 0)) {
            DLog.dev("Did not write value because nonnegative flag was set");
        } else {
            mJsonGenerator.writeNumberField(fieldName, number);
        }
    
        return this;
    }
    
    public ATVAndroidJsonGenerator writeNumberField(@Nonnull final String fieldName, final long number) throws JsonGenerationException, IOException {
        Preconditions.checkNotNull(fieldName, "Cannot have a null fieldname");
        
        if (mWriteOnlyNonnegatives && (number < 0)) {
            DLog.dev("Did not write value because nonnegative flag was set");
        } else {
            mJsonGenerator.writeNumberField(fieldName, number);
        }
        
        return this;
    }
    
    /**
     * With skipNulls set, a null pojo is dropped. Otherwise the null is handed to Jackson as is.
     */
    public ATVAndroidJsonGenerator writeObject(final Object pojo) throws JsonGenerationException, IOException {
        if (mWriteOnlyNonnullObjects && (pojo == null)) {
            DLog.dev("Did not write value because nonnull flag was set");
        } else {
            mJsonGenerator.writeObject(pojo);
        }
        
        return this;
    }
    
    /**
     * As with writeNumberField, a skipped null drops both the field name and its value.
     */
    public ATVAndroidJsonGenerator writeObjectField(@Nonnull final String fieldName, final Object pojo) throws JsonGenerationException, IOException {
        Preconditions.checkNotNull(fieldName, "Cannot have a null fieldname");
        
        if (mWriteOnlyNonnullObjects && (pojo == null)) {
            DLog.dev("Did not write value because nonnull flag was set");
        } else {
            mJsonGenerator.writeObjectField(fieldName, pojo);
        }
        
        return this;
    }
    
    /**
     * Only a null text is filtered. An empty string is still written.
     */
    public ATVAndroidJsonGenerator writeString(final String text) throws JsonGenerationException, IOException {
        if (mWriteOnlyNonnullObjects && (text == null)) {
            DLog.dev("Did not write value because nonnull flag was set");
        } else {
            mJsonGenerator.writeString(text);
        }
        
        return this;
    }
    
    public ATVAndroidJsonGenerator writeStringField(@Nonnull final String fieldName, final String text) throws JsonGenerationException, IOException {
        Preconditions.checkNotNull(fieldName, "Cannot have a null fieldname");
        
        if (mWriteOnlyNonnullObjects && (text == null)) {
            DLog.dev("Did not write value because nonnull flag was set");
        } else {
            mJsonGenerator.writeStringField(fieldName, text);
        }
        
        return this;
    }
    
    /**
     * Booleans are never filtered by either flag.
     */
    public ATVAndroidJsonGenerator writeBoolean(final boolean state) throws JsonGenerationException, IOException {
        mJsonGenerator.writeBoolean(state);
        
        return this;
    }
    
    /**
     * The field name goes straight to Jackson, with no Preconditions check here.
     */
    public ATVAndroidJsonGenerator writeBooleanField(@Nonnull final String fieldName, final boolean value) throws JsonGenerationException, IOException {
        mJsonGenerator.writeBooleanField(fieldName, value);
        
        return this;
    }
    
    /**
     * This method must be invoked for the serialized string representation to be available and properly
     * compact (i.e.: with no extra lines or tabulation).
     */
    @Nullable
    public String generate() throws IOException {
        // Closing the generator flushes Jackson's buffered output into the sink. Without this
        // step, the sink's toString() could miss the last part of the JSON.
        mJsonGenerator.close();
        
        // The Writer is checked first, then the OutputStream. The result is the sink's own
        // toString(), so it holds the JSON only when that sink's toString() returns its content.
        return (mWriter != null ? mWriter.toString() : (mOutputStream != null ? mOutputStream.toString() : null));
    }
}
