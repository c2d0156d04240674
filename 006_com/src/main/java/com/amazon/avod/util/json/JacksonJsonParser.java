package com.amazon.avod.util.json;

import com.amazon.org.codehaus.jackson.JsonParseException;
import com.amazon.org.codehaus.jackson.JsonParser;
import com.amazon.org.codehaus.jackson.node.ObjectNode;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * <p>
 * Interface that all Jackson-streaming JSON parsing classes must implement in order to read a well
 * formed JSON stream.
 * </p>
 *
 * <p>
 * Implementations of this interface
 * </p>
 * <ul>
 * <li>Consume any number of tokens from the parser. Assume you can't call nextToken() at least twice
 * to go into a nested object level in implementations (you must call
 * parser.nextToken()==JsonToken.START_OBJECT to do so then immediately
 * parser.nextToken()==JsonToken.FIELD_NAME) in order to dig in once</li>
 * </ul>
 */
public interface JacksonJsonParser<T> {
    /**
     * Parse json from a native JsonParser
     *
     * @param parser an open JsonParser with the next byte set to the start of the JSON content that
     *            matches this parser's type
     */
    @Nonnull
    T parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException;

    /**
     * Parse json from a Jackson {@link ObjectNode}
     *
     * @param rootNode an ObjectNode produced by the ObjectMapper corresponding to the root element of
     *            the json being parsed (the first level of the tree containing all meaningful data for
     *            the thing being parsed)
     *            A parser that reads only streams gets the node as a stream, set on its opening token.
     */
    @Nonnull
    default T parse(@Nonnull final ObjectNode rootNode) throws IOException, JsonParseException, JsonContractException {
        final JsonParser nodeParser = rootNode.traverse();
        nodeParser.nextToken();
        return parse(nodeParser);
    }
}
