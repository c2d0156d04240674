package com.amazon.atv.discovery;

import com.amazon.avod.util.json.JacksonJsonParser;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableMap;

/**
 * This class contains the parser maps, which are lookup tables for item, action, collection and page type parsers.
 */
public class ParserConstants {

    /**
     * Name of the field that holds the item type.
     */
    public static final String ITEM_TYPE_FIELD_NAME = "type";
    /**
     * Name of the field that holds the action type.
     */
    public static final String ACTION_TYPE_FIELD_NAME = "type";
    /**
     * Name of the field that holds the collection type.
     */
    public static final String COLLECTION_TYPE_FIELD_NAME = "type";
    /**
     * Name of the field that holds the page type.
     */
    public static final String PAGE_TYPE_FIELD_NAME = "id";
    /**
     * Lookup table for instantiating item parsers based on the associated type.
     */
    public static final ImmutableMap<String, Supplier<JacksonJsonParser<? extends Item>>> ITEM_TYPE_PARSER_MAP =
            ImmutableMap.<String, Supplier<JacksonJsonParser<? extends Item>>>builder()
            .put("titleCard".toLowerCase(),
                    supplierFor(TitleCard.Parser.class.asSubclass(JacksonJsonParser.class)))
            .put("person".toLowerCase(),
                    supplierFor(Person.Parser.class.asSubclass(JacksonJsonParser.class)))
            .put("textLink".toLowerCase(),
                    supplierFor(TextLink.Parser.class.asSubclass(JacksonJsonParser.class)))
            .put("imageLink".toLowerCase(),
                    supplierFor(ImageLink.Parser.class.asSubclass(JacksonJsonParser.class)))
            .build();
    /**
     * Lookup table for instantiating action parsers based on the associated type.
     */
    public static final ImmutableMap<String, Supplier<JacksonJsonParser<? extends Action>>> ACTION_TYPE_PARSER_MAP =
            ImmutableMap.<String, Supplier<JacksonJsonParser<? extends Action>>>builder()
            .put("navigational".toLowerCase(),
                    supplierFor(NavigationalAction.Parser.class.asSubclass(JacksonJsonParser.class)))
            .put("remove".toLowerCase(),
                    supplierFor(RemoveAction.Parser.class.asSubclass(JacksonJsonParser.class)))
            .build();
    /**
     * Lookup table for instantiating collection parsers based on the associated type.
     */
    public static final ImmutableMap<String, Supplier<JacksonJsonParser<? extends Collection>>> COLLECTION_TYPE_PARSER_MAP =
            ImmutableMap.<String, Supplier<JacksonJsonParser<? extends Collection>>>builder()
            .put("gridPreview".toLowerCase(),
                    supplierFor(GridPreview.Parser.class.asSubclass(JacksonJsonParser.class)))
            .put("verticalList".toLowerCase(),
                    supplierFor(VerticalList.Parser.class.asSubclass(JacksonJsonParser.class)))
            .put("carousel".toLowerCase(),
                    supplierFor(Carousel.Parser.class.asSubclass(JacksonJsonParser.class)))
            .put("heroCarousel".toLowerCase(),
                    supplierFor(HeroCarousel.Parser.class.asSubclass(JacksonJsonParser.class)))
            .put("seededCarousel".toLowerCase(),
                    supplierFor(SeededCarousel.Parser.class.asSubclass(JacksonJsonParser.class)))
            .put("seededGridPreview".toLowerCase(),
                    supplierFor(SeededGridPreview.Parser.class.asSubclass(JacksonJsonParser.class)))
            .put("selectableTextLinks".toLowerCase(),
                    supplierFor(SelectableTextLinks.Parser.class.asSubclass(JacksonJsonParser.class)))
            .put("tile".toLowerCase(),
                    supplierFor(Tile.Parser.class.asSubclass(JacksonJsonParser.class)))
            .build();
    /**
     * Lookup table for instantiating page parsers based on the associated type.
     */
    public static final ImmutableMap<String, Supplier<JacksonJsonParser<? extends Page>>> PAGE_TYPE_PARSER_MAP =
            ImmutableMap.<String, Supplier<JacksonJsonParser<? extends Page>>>builder()
            .put(PageType.BROWSE_PAGE.getValue().toLowerCase(),
                    supplierFor(BrowsePage.Parser.class.asSubclass(JacksonJsonParser.class)))
            .build();

    // Lazily creates a single parser instance through the parser class's no-argument constructor.
    private static final <T> Supplier<JacksonJsonParser<? extends T>> supplierFor(final Class<? extends JacksonJsonParser> parserClass) {
        // Suppliers.memoize makes get() build the parser once and return that same instance on
        // later calls, across threads too. Each map entry has its own supplier, so all lookups of
        // one type share one parser. Lookups must use the lowercased type name, for example
        // "titlecard" for "titleCard", because the keys are stored lowercased.
        return Suppliers.memoize(new Supplier<JacksonJsonParser<? extends T>>() {
            @Override
            public JacksonJsonParser<? extends T> get() {
                try {
                    // Class.newInstance needs an accessible no-argument constructor. The generic
                    // cast is unchecked; asSubclass at map construction verifies only the raw
                    // JacksonJsonParser type.
                    return (JacksonJsonParser<? extends T>) parserClass.newInstance();
                } catch (final InstantiationException ex) {
                    // Reflection failures are rethrown as unchecked IllegalStateException, so
                    // get() declares no checked exceptions. Memoize caches only a successful
                    // result, so a later get() tries to construct the parser again.
                    throw new IllegalStateException("should never happen; somehow the parser class was misconfigured to not instantiate without parameters", ex);
                } catch (final IllegalAccessException ex) {
                    throw new IllegalStateException("should never happen; somehow the parser class was misconfigured to not instantiate without parameters", ex);
                }
            }
        });
    }
}
