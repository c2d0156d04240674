/*
 * Writes one Java value to a Jackson JsonGenerator per call, with a static method for each
 * supported type. Boxed variants write JSON null for a null argument and otherwise make the
 * matching write call; primitive variants have no null branch. Characters are written as
 * one-character strings, dates as seconds in a double, and ByteBuffers as binary. These are the
 * forms the matching readers in SimpleParsers expect. Each method writes only a value, so inside
 * an object the caller writes the field name first.
 */
package com.amazon.avod.util.json;

import com.amazon.org.codehaus.jackson.JsonGenerator;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Date;

import javax.annotation.CheckForNull;

/**
 * A very simple set of functions to make it even easier to write {@link JacksonJsonParser}s and
 * {@link JacksonJsonGenerator}s.  These are intended to capture the most basic boiler plate necessary
 * to write the complex generators used in {@link JacksonJsonParser}s and {@link JacksonJsonGenerator}s.
 */
public class SimpleGenerators {
    
    /**
     * Writes only the bytes between the buffer's position and its limit. In both branches the
     * caller's position, limit and contents are left untouched.
     */
    public static final void generateByteBuffer(@CheckForNull final ByteBuffer value,
                                                final JsonGenerator gen) throws IOException {
        if (value == null) {
            gen.writeNull();
        } else {
            if (value.hasArray()) {
                // A heap buffer may be a slice or may already have been partly read, so its start
                // in the backing array is arrayOffset plus position. For example, with arrayOffset
                // 4, position 2 and 10 bytes remaining, array elements 6 to 15 are written, with
                // no copy.
                gen.writeBinary(value.array(), value.arrayOffset() + value.position(), value.remaining());
            } else {
                // Direct and read-only buffers report no accessible array, so the remaining bytes
                // are copied into a new array of exactly that size.
                byte[] data = new byte[value.remaining()];
                //read the bytes in without mutating the internal position
                value.duplicate().get(data);
                gen.writeBinary(data);
            }
        }
    }
    
    public static final void generateString(@CheckForNull final String value,
                                            final JsonGenerator gen) throws IOException {
        if (value == null) {
            gen.writeNull();
        } else {
            gen.writeString(value);
        }
    }
    
    @SuppressWarnings("PMD.AvoidUsingShortType")
    public static final void generateShort(@CheckForNull final Short value,
                                           final JsonGenerator gen) throws IOException {
        if (value == null) {
            gen.writeNull();
        } else {
            gen.writeNumber(value.shortValue());
        }
    }
    
    public static final void generateInteger(@CheckForNull final Integer value,
                                             final JsonGenerator gen) throws IOException {
        if (value == null) {
            gen.writeNull();
        } else {
            gen.writeNumber(value.intValue());
        }
    }
    
    public static final void generateLong(@CheckForNull final Long value,
                                          final JsonGenerator gen) throws IOException {
        if (value == null) {
            gen.writeNull();
        } else {
            gen.writeNumber(value.longValue());
        }
    }
    
    public static final void generateFloat(@CheckForNull final Float value,
                                           final JsonGenerator gen) throws IOException {
        if (value == null) {
            gen.writeNull();
        } else {
            gen.writeNumber(value.floatValue());
        }
    }
    
    public static final void generateDouble(@CheckForNull final Double value,
                                            final JsonGenerator gen) throws IOException {
        if (value == null) {
            gen.writeNull();
        } else {
            gen.writeNumber(value.doubleValue());
        }
    }
    
    
    public static final void generateBoolean(@CheckForNull final Boolean value,
                                             final JsonGenerator gen) throws IOException {
        if (value == null) {
            gen.writeNull();
        } else {
            // The Boolean is unboxed only after the null check, so this call never sees a null.
            gen.writeBoolean(value);
        }
    }
    
    /**
     * A primitive can never be null, so this method and the other primitive variants always write
     * a value.
     */
    public static final void generatePrimitiveShort(@CheckForNull final short value,
                                                    final JsonGenerator gen) throws IOException {
        gen.writeNumber(value);
    }
    
    public static final void generatePrimitiveInteger(@CheckForNull final int value,
                                                      final JsonGenerator gen) throws IOException {
        gen.writeNumber(value);
    }
    
    
    public static final void generatePrimitiveLong(@CheckForNull final long value,
                                                   final JsonGenerator gen) throws IOException {
        gen.writeNumber(value);
    }

    public static final void generatePrimitiveFloat(@CheckForNull final float value,
                                                    final JsonGenerator gen) throws IOException {
       gen.writeNumber(value);
    }

    public static final void generatePrimitiveDouble(@CheckForNull final double value,
                                                     final JsonGenerator gen) throws IOException {
        gen.writeNumber(value);
    }

    public static final void generatePrimitiveBoolean(@CheckForNull final boolean value,
                                                      final JsonGenerator gen) throws IOException {
        gen.writeBoolean(value);
    }
    
    public static final void generatePrimitiveByte(@CheckForNull final byte value,
                                                   final JsonGenerator gen) throws IOException {
        gen.writeNumber(value);
    }
    
    public static final void generateByte(@CheckForNull final Byte value,
                                          final JsonGenerator gen) throws IOException {
        if (value == null) {
            gen.writeNull();
        } else {
            gen.writeNumber(value.byteValue());
        }
    }

    /**
     * A char becomes a one-character JSON string, which is the length that parsePrimitiveCharacter
     * and parseCharacter in SimpleParsers require when reading it back.
     */
    public static final void generatePrimitiveCharacter(@CheckForNull final char value,
                                                        final JsonGenerator gen) throws IOException {
        gen.writeString(String.valueOf(value));
    }
    
    public static final void generateCharacter(@CheckForNull final Character value,
                                               final JsonGenerator gen) throws IOException {
        if (value == null) {
            gen.writeNull();
        } else {
            gen.writeString(String.valueOf(value));
        }
    }

    /**
     * Generate a javatime to a double value in seconds.
     */
    public static final void generateDate(@CheckForNull final Date value,
                                          final JsonGenerator gen) throws IOException {
        if (value == null) {
            gen.writeNull();
        } else {
            //Divide by 1000 because JavaTimes are in milliseconds but representations elsewhere are in seconds.
            gen.writeNumber((double)value.getTime()/1000D);
        }
    }
    
    public static final void generateBigInteger(@CheckForNull final BigInteger value,
                                                final JsonGenerator gen) throws IOException {
        if (value == null) {
            gen.writeNull();
        } else {
            // The BigInteger is written as a number literal with all its digits, with no
            // conversion through long or double.
            gen.writeNumber(value);
        }
    }
    
    public static final void generateBigDecimal(@CheckForNull final BigDecimal value,
                                                final JsonGenerator gen) throws IOException {
        if (value == null) {
            gen.writeNull();
        } else {
            // The BigDecimal is written as a number literal directly, with no conversion through
            // double.
            gen.writeNumber(value);
        }
    }
}
