/*
 * Holds, for each fragment family, the JSON field that names its version and an immutable map from
 * version string to a lazily created parser for that version. The maps are built while the class
 * initializes, through supplierFor, which wraps a reflective no-argument construction in a
 * memoizing supplier. A parser is therefore created only when its supplier's get is first called,
 * and that one instance is then shared. The polymorphic parsers, such as ReviewsFragment.Parser,
 * hand a field name and its map to PolymorphicJsonParser.
 */
package com.amazon.atv.title.v1;

import com.amazon.atv.title.v1.fragment.accessibility.v1.AccessibilityFragmentV1;
import com.amazon.atv.title.v1.fragment.catalog.v1.CatalogFragmentV1;
import com.amazon.atv.title.v1.fragment.family.v0.FamilyFragmentV0;
import com.amazon.atv.title.v1.fragment.images.v1.ImagesFragmentV1;
import com.amazon.atv.title.v1.fragment.imdb.v1.ImdbFragmentV1;
import com.amazon.atv.title.v1.fragment.lists.v0.ListsFragmentV0;
import com.amazon.atv.title.v1.fragment.reviews.v1.ReviewsFragmentV1;
import com.amazon.avod.util.json.JacksonJsonParser;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableMap;

/**
 * Type field names and version-to-parser maps for the polymorphic fragment parsers.
 */
public class ParserConstants {
    /*************************************************************************
     * Typed Fragments.
     *************************************************************************/

    /// AccessibilityFragment constants

    public static final String ACCESSIBILITYFRAGMENT_TYPE_FIELD_NAME = "version";

    /**
     * asSubclass throws ClassCastException while this class initializes if the nested Parser does
     * not implement JacksonJsonParser, so a wrong class entry breaks every use of ParserConstants
     * rather than a single parse.
     */
    public static final ImmutableMap<String, Supplier<JacksonJsonParser<? extends AccessibilityFragment>>> ACCESSIBILITYFRAGMENT_TYPE_PARSER_MAP
        = ImmutableMap.<String, Supplier<JacksonJsonParser<? extends AccessibilityFragment>>>builder()
                      .put("1.0", ParserConstants.supplierFor(AccessibilityFragmentV1.Parser.class.asSubclass(JacksonJsonParser.class)))
                      .build();

    /// CatalogFragment constants

    public static final String CATALOGFRAGMENT_TYPE_FIELD_NAME = "version";

    public static final ImmutableMap<String, Supplier<JacksonJsonParser<? extends CatalogFragment>>> CATALOGFRAGMENT_TYPE_PARSER_MAP
        = ImmutableMap.<String, Supplier<JacksonJsonParser<? extends CatalogFragment>>>builder()
                      .put("1.0", ParserConstants.supplierFor(CatalogFragmentV1.Parser.class.asSubclass(JacksonJsonParser.class)))
                      .build();

    /// DetailsFragment constants

    public static final String DETAILSFRAGMENT_TYPE_FIELD_NAME = "";

    /**
     * Unlike the other families, no version string is mapped to a parser here, so
     * DetailsFragment.Parser receives an empty lookup table.
     */
    public static final ImmutableMap<String, Supplier<JacksonJsonParser<? extends DetailsFragment>>> DETAILSFRAGMENT_TYPE_PARSER_MAP
        = ImmutableMap.<String, Supplier<JacksonJsonParser<? extends DetailsFragment>>>of();

    /// FamilyFragment constants

    public static final String FAMILYFRAGMENT_TYPE_FIELD_NAME = "version";

    public static final ImmutableMap<String, Supplier<JacksonJsonParser<? extends FamilyFragment>>> FAMILYFRAGMENT_TYPE_PARSER_MAP
        = ImmutableMap.<String, Supplier<JacksonJsonParser<? extends FamilyFragment>>>builder()
                      .put("1.0", ParserConstants.supplierFor(FamilyFragmentV0.Parser.class.asSubclass(JacksonJsonParser.class)))
                      .build();

    /// ImagesFragment constants

    public static final String IMAGESFRAGMENT_TYPE_FIELD_NAME = "version";

    /**
     * Each map holds one entry per version string the family supports; a version string missing
     * from the map has no parser in this table.
     */
    public static final ImmutableMap<String, Supplier<JacksonJsonParser<? extends ImagesFragment>>> IMAGESFRAGMENT_TYPE_PARSER_MAP
        = ImmutableMap.<String, Supplier<JacksonJsonParser<? extends ImagesFragment>>>builder()
                      .put("1.0", ParserConstants.supplierFor(ImagesFragmentV1.Parser.class.asSubclass(JacksonJsonParser.class)))
                      .build();

    /// ImdbFragment constants

    public static final String IMDBFRAGMENT_TYPE_FIELD_NAME = "version";

    public static final ImmutableMap<String, Supplier<JacksonJsonParser<? extends ImdbFragment>>> IMDBFRAGMENT_TYPE_PARSER_MAP
        = ImmutableMap.<String, Supplier<JacksonJsonParser<? extends ImdbFragment>>>builder()
                      .put("1.0", ParserConstants.supplierFor(ImdbFragmentV1.Parser.class.asSubclass(JacksonJsonParser.class)))
                      .build();

    /// ListsFragment constants

    public static final String LISTSFRAGMENT_TYPE_FIELD_NAME = "version";

    public static final ImmutableMap<String, Supplier<JacksonJsonParser<? extends ListsFragment>>> LISTSFRAGMENT_TYPE_PARSER_MAP
        = ImmutableMap.<String, Supplier<JacksonJsonParser<? extends ListsFragment>>>builder()
                      .put("0.1", ParserConstants.supplierFor(ListsFragmentV0.Parser.class.asSubclass(JacksonJsonParser.class)))
                      .build();

    /// ReviewsFragment constants

    public static final String REVIEWSFRAGMENT_TYPE_FIELD_NAME = "version";

    /**
     * ImmutableMap.Builder.build throws IllegalArgumentException on a repeated key, so adding a
     * second entry for an existing version string fails during class initialization.
     */
    public static final ImmutableMap<String, Supplier<JacksonJsonParser<? extends ReviewsFragment>>> REVIEWSFRAGMENT_TYPE_PARSER_MAP
        = ImmutableMap.<String, Supplier<JacksonJsonParser<? extends ReviewsFragment>>>builder()
                      .put("1.0", ParserConstants.supplierFor(ReviewsFragmentV1.Parser.class.asSubclass(JacksonJsonParser.class)))
                      .build();

    /*************************************************************************
     * Internal implementation.
     *************************************************************************/

    private static final <T> Supplier<JacksonJsonParser<? extends T>> supplierFor(final Class<? extends JacksonJsonParser> parserClass) {
        // Suppliers.memoize runs the inner get on the first call and returns that same parser on
        // every later call, and it synchronizes the first call so concurrent callers share one
        // instance; if the inner get throws, nothing is cached and the next call tries again.
        return Suppliers.memoize(new Supplier<JacksonJsonParser<? extends T>>() {
            @Override
            public JacksonJsonParser<? extends T> get() {
                try {
                    // Class.newInstance needs an accessible constructor that takes no parameters
                    // on the registered parser class.
                    return (JacksonJsonParser<? extends T>) parserClass.newInstance();
                } catch (final InstantiationException e) {
                    // Both reflective failures become an unchecked IllegalStateException, which
                    // keeps the Supplier.get signature free of checked exceptions while the
                    // original exception is kept as the cause.
                    throw new IllegalStateException("should never happen; somehow the parser class was misconfigured to not instantiate without parameters", e);
                } catch (final IllegalAccessException e) {
                    throw new IllegalStateException("should never happen; somehow the parser class was misconfigured to not instantiate without parameters", e);
                }
            }
        });
    }
}
