package com.amazon.avod.util.json;

import com.amazon.org.codehaus.jackson.JsonParseException;
import com.amazon.org.codehaus.jackson.JsonParser;
import com.amazon.org.codehaus.jackson.JsonToken;
import com.amazon.org.codehaus.jackson.util.JsonParserDelegate;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A JsonParser which consumes one or more JsonParsers. All of the supplied JsonParser instances should be
 * at the start of the JSON token stream before {@link JsonParserChain} is created. {@link JsonParserChain}
 * starts from the first JsonParser, consuming its token stream until end, and then moves on to the next,
 * presenting an overall view of the underlying JsonParsers as a single concatenated token stream.
 */
public class JsonParserChain extends JsonParserDelegate {

    /**
     * Placeholder delegate, since the superclass takes one at construction; the first real parser
     * replaces it before the constructor returns.
     */
    private static final JsonParser NO_PARSER = null;

    private final ImmutableList<JsonParser> mParsers;
    private int mNextParserIndex;

    /**
     * Creates a new instance of {@link JsonParserChain}.
     *
     * @param parsers
     *          The Jackson JsonParsers to be chained into one. Should represent valid JSON token streams in
     *          their entirety (i.e. abide by the same rules as the Jackson API).
     */
    public JsonParserChain(@Nonnull final ImmutableList<JsonParser> parsers) {
        // start as a delegate for a non-existent parser: we'll load real parsers in the logic below
        super(NO_PARSER);

        // Checked after super() because nothing may run before it. With no parser, delegate would
        // stay null and the first nextToken() would fail.
        Preconditions.checkArgument(parsers != null && !parsers.isEmpty(), "chain must be built from at least one JsonParser");

        mParsers = parsers;
        mNextParserIndex = 0;
        // Loads the first parser, so delegate is set and every inherited call goes to it.
        nextParser();
    }

    @Override
    public JsonToken nextToken() throws IOException, JsonParseException {
        return nextTokenFromChain();
    }

    @Nullable
    private JsonToken nextTokenFromChain() throws IOException, JsonParseException {

        // A null token means the current parser's stream is finished.
        JsonToken nextToken = delegate.nextToken();
        if (nextToken == null) {
            // this one ended, close it and grab the next in line
            delegate.close();

            // Recursing passes over an empty parser, one whose first token is already null, with
            // one extra level per consecutive empty parser.
            final JsonParser nextParser = nextParser();
            if (nextParser == null) {
                nextToken = null;
            } else {
                // recursively request the next token from the new stream
                nextToken = nextTokenFromChain();
            }
        }

        return nextToken;
    }

    @Nullable
    private JsonParser nextParser() {
        JsonParser nextParser;

        if (mNextParserIndex >= mParsers.size()) {
            // don't blow up if there's no real parser to load, just set it to null
            nextParser = null;
        } else {
            nextParser = mParsers.get(mNextParserIndex);
            delegate = nextParser;
            // The index advances only when a parser is taken, so it never exceeds the list size.
            mNextParserIndex++;
        }

        return nextParser;
    }

    @Override
    public void close() throws IOException {
        // Closes every parser in the list, including those already closed when their stream ended.
        for (final JsonParser parser : mParsers) {
            parser.close();
        }
    }

}
