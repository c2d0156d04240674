package com.amazon.atv.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;

import com.amazon.avod.util.json.JsonContractException;
import com.amazon.org.codehaus.jackson.JsonFactory;
import com.amazon.org.codehaus.jackson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Parses alone: Robolectric only gives the log a host, so the app's own Application is not started. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GetBrowsePageResponseParserTest {
    private static final String PAGE = "{\"browsePage\":{\"id\":\"browse\",\"text\":\"Movies\",\"unknown\":[1,2],"
            + "\"sorts\":[{\"order\":\"ascending\",\"text\":\"Title\"}],"
            + "\"sections\":{\"center\":{\"text\":\"Popular\",\"collections\":{\"numCollections\":1,\"collectionList\":["
            + "{\"type\":\"carousel\",\"text\":\"Top picks\",\"items\":{\"numItems\":2,\"itemList\":["
            + "{\"type\":\"textLink\",\"text\":\"Mountain Story\"},{\"type\":\"textLink\",\"text\":\"River Song\"}]}}]}}}}}";

    private static GetBrowsePageResponse parse(final String json) throws Exception {
        final JsonParser parser = new JsonFactory().createJsonParser(json);
        parser.nextToken();
        return new GetBrowsePageResponse.Parser().parse(parser);
    }

    @Test
    public void parsesSectionsCollectionsAndItemsByTheirType() throws Exception {
        final BrowsePage page = parse(PAGE).browsePage.get();

        assertEquals("browse", page.id.get());
        assertEquals("Movies", page.text.get());
        assertEquals(SortOrder.ASCENDING, page.sorts.get().get(0).order.get());
        final Collections collections = page.sections.get().get(SectionType.CENTER).collections.get();
        final Collection carousel = collections.collectionList.get().get(0);
        assertEquals(CollectionType.CAROUSEL, carousel.type.get());
        assertEquals("Top picks", carousel.text.get());
        final TextLink second = (TextLink) carousel.items.get().itemList.get().get(1);
        assertEquals("River Song", second.text.get());
        assertFalse(parse("{}").browsePage.isPresent());
    }

    @Test
    public void skipsUnknownFieldsHoldingObjects() throws Exception {
        final BrowsePage page = parse("{\"meta\":{\"browsePage\":null},"
                + "\"browsePage\":{\"extra\":{\"text\":\"Other\"},\"id\":\"browse\",\"text\":\"Movies\"}}").browsePage.get();

        assertEquals("browse", page.id.get());
        assertEquals("Movies", page.text.get());
    }

    @Test
    public void skipsNullElementsOfLists() throws Exception {
        final BrowsePage page = parse(PAGE.replace("\"sorts\":[", "\"sorts\":[null,")
                .replace("\"collectionList\":[", "\"collectionList\":[null,")
                .replace("\"itemList\":[", "\"itemList\":[null,")).browsePage.get();

        assertEquals(1, page.sorts.get().size());
        final Collection carousel = page.sections.get().get(SectionType.CENTER).collections.get().collectionList.get().get(0);
        assertEquals("Top picks", carousel.text.get());
        assertEquals(2, carousel.items.get().itemList.get().size());
    }

    @Test
    public void refusesAnItemOfAnUnknownType() throws Exception {
        try {
            parse(PAGE.replace("\"type\":\"textLink\",\"text\":\"River", "\"type\":\"banner\",\"text\":\"River"));
            fail("an unknown item type was read");
        } catch (final JsonContractException expected) {
            // the polymorphic parser knows no parser for "banner"
        }
    }
}
