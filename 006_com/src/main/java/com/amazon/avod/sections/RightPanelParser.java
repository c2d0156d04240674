/*
 * Turns a GetSections response body into a RightSectionModel. It creates a Jackson token stream
 * over the bytes and hands it to GetSectionsResponse.Parser. From the parsed response it takes the
 * RIGHT entry of the sections map and converts it with SectionTransformer. A result with no
 * collections is rejected. The response headers are not read.
 */
package com.amazon.avod.sections;

import com.amazon.atv.discovery.GetSectionsResponse;
import com.amazon.atv.discovery.Section;
import com.amazon.atv.discovery.SectionType;
import com.amazon.avod.http.ATVRequestBuilder;
import com.amazon.avod.servicetypes.transformers.SectionTransformer;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.org.codehaus.jackson.JsonFactory;
import com.amazon.org.codehaus.jackson.JsonParser;
import com.google.common.base.Preconditions;
import com.squareup.okhttp.internal.http.Headers;

import javax.annotation.Nonnull;

/**
 * Parser for Right Panel entities.
 *
 */
public class RightPanelParser implements ATVRequestBuilder.Parser<RightSectionModel> {

    private final JsonFactory mJsonFactory;
    private final GetSectionsResponse.Parser mGetSectionsResponseParser;
    private final SectionTransformer mSectionTransformer = new SectionTransformer();

    /**
     * Constructor for the RightPanelParser.
     *
     * @param jsonFactory - The JsonFactory to utilize when parsing the response.
     */
    public RightPanelParser(@Nonnull final JsonFactory jsonFactory) {
        this.mJsonFactory = Preconditions.checkNotNull(jsonFactory, "JsonFactory");
        // The token parser that parse() hands to it is created from the same JsonFactory.
        mGetSectionsResponseParser = new GetSectionsResponse.Parser();
    }

    @Override
    @Nonnull
    public RightSectionModel parse(final Headers headers, final byte[] body) throws Exception {
        final JsonParser parser = mJsonFactory.createJsonParser(body);
        // Advances to the first token, the opening of the JSON object, so the response parser
        // starts on a current token rather than before the stream.
        parser.nextToken();
        final GetSectionsResponse sectionsResponse = mGetSectionsResponseParser.parse(parser);
        final Section section = sectionsResponse.sections.get().get(SectionType.RIGHT);
        final RightSectionModel rightSectionModel = this.mSectionTransformer.transform(section);
        // An empty collection list throws JsonContractException instead of returning, so callers
        // never receive a right panel with nothing to show.
        if (rightSectionModel.getCollectionModels().isEmpty()) {
            throw new JsonContractException(
                    "We expected the right panel model to have at least 1 collection and it doesn't.");
        }
        return rightSectionModel;
    }
}
