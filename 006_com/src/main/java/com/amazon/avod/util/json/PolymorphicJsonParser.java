package com.amazon.avod.util.json;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.org.codehaus.jackson.JsonNode;
import com.amazon.org.codehaus.jackson.JsonParseException;
import com.amazon.org.codehaus.jackson.JsonParser;
import com.amazon.org.codehaus.jackson.JsonToken;
import com.amazon.org.codehaus.jackson.map.ObjectMapper;
import com.amazon.org.codehaus.jackson.node.ObjectNode;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A base class for conversion via Jackson of JSON objects to Java objects where the (single) concrete
 * class used for the conversion depends on the value of some field of the JSON object.
 *
 * Note: sub-types must be JSON objects (they must start with {). Primitive-types aren't recommended
 * as the thing returned by the polymorphism -- and indeed Array-like/JsonNode based parsing is not supported
 * for them -- but instead result from these polymorphic parsers.
 * 
 * Conversion utilities are provided to aid the potential complexities of this.
 * @see SimpleParsers
 * @see SimpleGenerators
 *
 * Also note: this kind of polymorphism is not 100% symmetric-safe; i.e. if you parse JSON to POJO correctly,
 * generate from that POJO to JSON with the same generation mechanisms, and try to parse THAT JSON, the polymorphism will break.
 * It's up to the user, in most instances, to ensure symmetric-safeness when dealing with ambiguity.
 * Do this by making sure the "field name to match" + "field value to match" to class mappings are set up correctly as
 * registered in the builder and then the parser and generator can happily run symmetrically with respect to that.
 *
 * A helper class is provided to assist in building your PolymorphicJsonParser; see {@link Builder}.
 */
@SuppressWarnings("PMD.AvoidUsingShortType")
public class PolymorphicJsonParser<T> extends JacksonJsonParserBase<T> {
    private final String mFieldNameToMatch;
    private final Map<String, Supplier<JacksonJsonParser<? extends T>>> mParserMap;
    
    /**
     * Create a new polymorphic parser
     * @param objectMapper the object mapper to operate with
     * @param fieldNameToMatch the field name for which the value will determine which internal parser is used to parse
     *      the JSON object into Java.
     * @param parserClassMap a map of the field value in the JSON (case is IGNORED) to the JacksonJsonParserBase for converting
     *      to/from Java objects (objects must be subtypes of T)
     */
    protected PolymorphicJsonParser(@Nonnull final ObjectMapper objectMapper,
                                    @Nonnull final String fieldNameToMatch,
                                    @Nonnull final ImmutableMap<String, Class<? extends JacksonJsonParserBase<? extends T>>> parserClassMap) {
        super(objectMapper);
        mFieldNameToMatch = Preconditions.checkNotNull(fieldNameToMatch, "fieldNameToMatch");
        Preconditions.checkNotNull(parserClassMap, "parserClassMap");
        
        ImmutableMap.Builder<String, Supplier<JacksonJsonParser<? extends T>>> parserMapBuilder = ImmutableMap.builder();
        for (Map.Entry<String, Class<? extends JacksonJsonParserBase<? extends T>>> parserClassEntry : parserClassMap.entrySet()) {
            // A parser of this exact class, if chosen, would parse the same node, pick itself
            // again and recurse without end. Only exact class equality is checked, so a subclass
            // of this parser still passes.
            Preconditions.checkArgument(!parserClassEntry.getValue().equals(this.getClass()),
                    "Cannot register this Polymorphic Parser class to a field value; will stack overflow");
            // Keys are lowercased here and field values in parse with the same default-locale
            // rule, so "Movie", "MOVIE" and "movie" all select one parser. Two keys that lowercase
            // alike make build() throw IllegalArgumentException for a duplicate key.
            String fieldMatchValue = parserClassEntry.getKey().toLowerCase();
            // No subtype parser is built here, so a parser class without a suitable constructor
            // only fails when its value is first parsed.
            Supplier<JacksonJsonParser<? extends T>> parserSupplier = supplierFor(objectMapper, parserClassEntry.getValue());
            parserMapBuilder.put(fieldMatchValue, parserSupplier);
        }

        mParserMap = parserMapBuilder.build();
    }
    
    /**
     * Create a new polymorphic parser over parsers that are already set up, with an object mapper of its own
     * @param fieldNameToMatch the field name for which the value will determine which internal parser is used
     * @param parserMap a map of the field value in the JSON, in lower case, to the supplier of its parser
     */
    protected PolymorphicJsonParser(@Nonnull final String fieldNameToMatch,
                                    @Nonnull final ImmutableMap<String, Supplier<JacksonJsonParser<? extends T>>> parserMap) {
        super(new ObjectMapper());
        mFieldNameToMatch = Preconditions.checkNotNull(fieldNameToMatch, "fieldNameToMatch");
        mParserMap = Preconditions.checkNotNull(parserMap, "parserMap");
    }

    /**
     * The first get() builds the parser through its public constructor that takes exactly one
     * ObjectMapper. Later calls return that same instance, and Suppliers.memoize makes the first
     * build thread-safe.
     */
    private static <T> Supplier<JacksonJsonParser<? extends T>> supplierFor(final ObjectMapper objectMapper,
                                                                            final Class<? extends JacksonJsonParserBase<? extends T>> parserClass) {
        return Suppliers.memoize(new Supplier<JacksonJsonParser<? extends T>>() {
            @Override
            public JacksonJsonParser<? extends T> get() {
                try {
                    // getConstructor only sees public constructors, so a non-public one fails with
                    // NoSuchMethodException.
                    return parserClass.getConstructor(ObjectMapper.class).newInstance(objectMapper);
                } catch (InstantiationException e) {
                    throw new IllegalStateException("should never happen; somehow the JacksonJsonParserBase class was "
                            + "misconfigured to not instantiate with an ObjectMapper", e); 
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("should never happen; somehow the JacksonJsonParserBase class was "
                            + "misconfigured to not instantiate with an ObjectMapper", e);
                } catch (IllegalArgumentException e) {
                    throw new IllegalStateException("should never happen; somehow the JacksonJsonParserBase class was "
                            + "misconfigured to not instantiate with an ObjectMapper", e);
                } catch (InvocationTargetException e) {
                    // Any exception thrown inside the parser's constructor arrives wrapped here
                    // and stays as the cause of the IllegalStateException.
                    throw new IllegalStateException("should never happen; somehow the JacksonJsonParserBase class was "
                            + "misconfigured to not instantiate with an ObjectMapper", e);
                } catch (NoSuchMethodException e) {
                    throw new IllegalStateException("should never happen; somehow the JacksonJsonParserBase class was "
                            + "misconfigured to not instantiate with an ObjectMapper", e);
                } catch (SecurityException e) {
                    throw new IllegalStateException("should never happen; somehow the JacksonJsonParserBase class was "
                            + "misconfigured to not instantiate with an ObjectMapper", e);
                }
            }
        });
    }
    
    @Override @Nonnull
    public final T parse(@Nonnull final ObjectNode node)
            throws IOException, JsonParseException, JsonContractException {
        // A missing discriminator is a contract error, not a syntax error, so callers can tell the
        // two apart.
        if (!node.has(mFieldNameToMatch)) {
            throw new JsonContractException(String.format("couldn't find the match field name %s", mFieldNameToMatch));
        }
        String fieldValueToMatch = node.get(mFieldNameToMatch).getTextValue().toLowerCase();
        // The message shows the lowercased value, not the text as written in the JSON.
        if (!mParserMap.containsKey(fieldValueToMatch)) {
            throw new JsonContractException(String.format("found unexpected value %s for match field name %s", fieldValueToMatch, mFieldNameToMatch));
        }
        
        // The first object with a given value builds its parser; every later object with that
        // value reuses it.
        JacksonJsonParser<? extends T> subtypeParser = mParserMap.get(fieldValueToMatch).get();
        
        // The whole node, discriminator field included, goes to the subtype parser.
        return subtypeParser.parse(node);
    }
    
    @Override
    @Nonnull
    public final T parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
        // The trace is named after the runtime class, so a subclass is traced under its own name.
        TraceKey parseKey = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "%s:Parse", this.getClass().getCanonicalName());
        try {
            // Only a JSON object can carry the discriminator field, so the parser must already sit
            // on its opening brace.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // The whole object is buffered into a tree, so the discriminator may come after fields
            // the subtype needs.
            JsonNode asTree = mObjectMapper.readTree(parser);
            // The cast holds because the current token was START_OBJECT before the tree was read.
            return this.parse((ObjectNode)asTree);
        } finally {
            // Runs on success and on every exception, so no trace is left open.
            Profiler.endTrace(parseKey);
        }
    }
    
    /**
     * Convenience factory for building PolymorphicJsonParsers for given types and field names.
     *
     * @param <T> the superclass of all the values that can be polymorphised into
     */
    public static class Builder<T> {
        
        /**
         * Keys are stored lowercased, and insertion order is not kept.
         */
        private final Map<String, Class<? extends JacksonJsonParserBase<? extends T>>> mParserClassMap =
                Maps.newHashMap();
        private final ObjectMapper mObjectMapper;
        private final String mFieldNameToMatch;
        
        /**
         * Private, so a Builder can only be made through newPolymorphicOn, which null-checks both
         * arguments.
         */
        private Builder(final ObjectMapper objectMapper, final String fieldNameToMatch) {
            mObjectMapper = objectMapper;
            mFieldNameToMatch = fieldNameToMatch;
        }
        
        /**
         * Begin building a new PolymorphicJsonParser.Builder that will parse objects into values of type T, using the fieldNameToMatch
         * to determine which parser to use.
         * 
         * @param objectMapper the object mapper to work with
         * @param fieldNameToMatch the field for which the value will ultimately determine the parser to use
         * @return a new builder on which you can call {@link #register(String, Class)} to set up supported values of the field
         *         @see {@link #register(String, Class)} and {@link #build()} for more details
         */
        public static <T> Builder<T> newPolymorphicOn(@Nonnull final ObjectMapper objectMapper,
                                                      @Nonnull final String fieldNameToMatch) {
            Preconditions.checkNotNull(objectMapper, "objectMapper");
            Preconditions.checkNotNull(fieldNameToMatch, "fieldNameToMatch");
            return new Builder<T>(objectMapper, fieldNameToMatch);
        }
        
        /**
         * Note: the value is case-insensitive when registered; therefore, during reverse-lookup, the value registered for will be lowercased. 
         * @param value the value of this.fieldToMatch that will cause the below parserClass to be used
         * @param parserClass the parser that can handle the above value: must be both generifiable to T and generifiable to Java
         *        representation of the above value
         * @return this builder upon which further registrations can occur
         */
        public Builder<T> register(@Nonnull final String value,
                                   @Nonnull final Class<? extends JacksonJsonParserBase<? extends T>> parserClass) {
            Preconditions.checkNotNull(value, "value");
            Preconditions.checkNotNull(parserClass, "parserClass");
            // Duplicates are compared after lowercasing, so registering "A" and then "a" fails
            // here with IllegalArgumentException.
            Preconditions.checkArgument(!mParserClassMap.containsKey(value.toLowerCase()), "Cannot register this value; already registered");
            mParserClassMap.put(value.toLowerCase(), parserClass);
            return this;
        }
        
        /**
         * Perform the build of the PolymorphicJsonParser that will be able to parse to subclasses of the given T.
         * @return a parser that switches between the registered subtype parsers based on the matched field value.
         */
        public JacksonJsonParser<T> build() {
            // The map is copied, so later register calls don't change a parser already built. With
            // nothing registered, every parse fails with JsonContractException.
            return new PolymorphicJsonParser<T>(mObjectMapper, mFieldNameToMatch, ImmutableMap.copyOf(mParserClassMap));
        }
    }
}
