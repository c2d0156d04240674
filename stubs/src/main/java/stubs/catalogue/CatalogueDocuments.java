/*
 * Stands in for the catalogue and account web services that the app's service clients call (they
 * can't be had here): the larger documents of those services, computed from the catalogue data
 * (category list, IMDb and X-Ray documents, the right panel's sections, reviews).
 */
package stubs.catalogue;

import static stubs.catalogue.Catalogue.arr;
import static stubs.catalogue.Catalogue.imageUrl;
import static stubs.catalogue.Catalogue.obj;

import com.amazon.org.codehaus.jackson.JsonNode;
import com.amazon.org.codehaus.jackson.node.ArrayNode;
import com.amazon.org.codehaus.jackson.node.ObjectNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds the documents whose shape is more than a page of titles, each in the form the app's own
 * parser reads (named at each method).
 */
final class CatalogueDocuments {
    private final Catalogue mCatalogue;

    CatalogueDocuments(final Catalogue catalogue) {
        mCatalogue = catalogue;
    }

    private static ObjectNode link(final String type, final String linkId, final String text, final String... params) {
        final ArrayNode destination = arr();
        for (int i = 0; i < params.length; i += 2) {
            destination.add(obj("key", params[i], "value", params[i + 1]));
        }
        return obj("type", type, "id", linkId == null ? type : linkId, "linkId", linkId, "linkText", text,
                "linkDestinationParameters", destination);
    }

    /**
     * The category list (util.config.categories.jsonreader.CategoryConfigParser): the home screen's
     * hero, browse and watchlist carousels, the movie and TV browse trees and the navigation panel.
     */
    ObjectNode categoryList(final String base) {
        final JsonNode root = mCatalogue.root();
        final ArrayNode home = arr();
        final ArrayNode heroTiles = arr();
        for (final JsonNode asin : root.path("home").path("hero")) {
            final Catalogue.Title t = mCatalogue.get(asin.asText());
            final boolean watch = t.playable() && mCatalogue.entitled(t);
            heroTiles.add(obj("type", "heroCarouselContentItem", "id", "hero_" + t.asin, "title", t.title,
                    "description", t.data.path("synopsis").asText(), "uri", "catalog/GetAsinDetails",
                    "query", "ASINList=" + t.asin, "refTag", "hero_" + t.asin,
                    "imageLinks", obj("imageLink", arr(obj("uri", imageUrl(base, "hero_" + t.asin)))),
                    "linkActions", arr(link("toDetailPage", "tap_press", null, "asin", t.asin),
                            link(watch ? "watchAsin" : "toDetailPage", "main_button", watch ? "Watch now" : "More details",
                                    "asin", t.asin),
                            link("displayAsinOptions", "long_press", null, "asin", t.asin))));
        }
        home.add(obj("type", "heroCarousel", "id", "hero", "title", "Featured", "refTag", "hero", "categories", heroTiles));
        for (final JsonNode c : root.path("home").path("carousels")) {
            home.add(obj("type", "browseCarousel", "id", c.path(0).asText(), "title", c.path(1).asText(),
                    "query", c.path(2).asText(), "linkActions", arr(link("toStaticCategoryBrowseNode", null, "See all",
                            "contentType", c.path(3).asText(), "sectionNodeTitle", c.path(4).asText()))));
        }
        home.add(obj("type", "watchlistCarousel", "id", "watchlist", "title", "Your Watchlist",
                "linkActions", arr(link("toWatchlistActivity", null, "See all"))));

        final ArrayNode categories = arr(obj("id", "home_root_sections",
                "categories", arr(obj("id", "home", "categories", home))));
        final Iterator<Map.Entry<String, JsonNode>> trees = root.path("browse").getFields();
        while (trees.hasNext()) {
            final Map.Entry<String, JsonNode> tree = trees.next();
            final ArrayNode all = arr();
            final ArrayNode prime = arr();
            for (final JsonNode section : tree.getValue().path(2)) {
                final String query = tree.getValue().path(1).asText() + "&" + section.path(1).asText();
                final String id = tree.getKey() + "_" + section.path(0).asText().replaceAll("\\W", "").toLowerCase();
                all.add(obj("id", id, "title", section.path(0).asText(), "query", query));
                prime.add(obj("id", id + "_prime", "title", section.path(0).asText(),
                        "query", query + "&OfferGroups=" + Catalogue.PRIME_OFFER_ASIN));
            }
            categories.add(obj("id", tree.getKey(), "title", tree.getValue().path(0).asText(),
                    "categories", arr(obj("id", "all", "categories", all), obj("id", "prime", "categories", prime))));
        }
        final ArrayNode nav = arr(
                obj("type", "normal", "id", "nav_home", "title", "Home", "linkActions", arr(link("toHomePage", null, "Home"))),
                obj("type", "normal", "id", "nav_movies", "title", "Movies",
                        "linkActions", arr(link("toStaticCategoryBrowseNode", null, "Movies", "contentType", "MOVIE"))),
                obj("type", "normal", "id", "nav_tv", "title", "TV",
                        "linkActions", arr(link("toStaticCategoryBrowseNode", null, "TV", "contentType", "SEASON"))),
                obj("type", "normal", "id", "nav_watchlist", "title", "Watchlist",
                        "linkActions", arr(link("toWatchlistActivity", null, "Watchlist"))),
                obj("type", "your_video_library", "id", "nav_library", "title", "Your Video Library",
                        "linkActions", arr(link("toYvlActivity", null, "Your Video Library", "useCloudToggle", "true"))),
                obj("type", "normal", "id", "nav_help", "title", "Help", "linkActions", arr(link("toHelpPage", null, "Help"))));
        categories.add(obj("id", "left_panel_root", "categories", arr(obj("id", "left_panel", "categories", nav))));
        return obj("categories", categories);
    }

    private static String nameId(final String nameConstant) {
        return "/name/" + nameConstant + "/";
    }

    private static String imdbId(final Catalogue.Title t) {
        return "tt9" + t.asin.replaceAll("\\D", "");
    }

    private static String year(final JsonNode title) {
        return title.path("released").asText().split("-")[0];
    }

    /** A person as IMDb and X-Ray documents hold it (IMDbItemImpl, XrayIndexJsonParsingImpl.XrayActorParser). */
    private ObjectNode name(final String nameConstant, final String job, final String base) {
        final JsonNode person = mCatalogue.person(nameConstant);
        final ArrayNode knownFor = arr();
        for (final Catalogue.Title t : mCatalogue.titles()) {
            if ((t.is("MOVIE") || t.is("SERIES")) && (t.data.path("cast").toString().contains(nameConstant)
                    || t.data.path("director").toString().contains(nameConstant))) {
                knownFor.add(obj("title", t.title, "year", Integer.parseInt(year(t.data))));
            }
        }
        return obj("id", nameId(nameConstant), "jobs", arr(job), "knownFor", knownFor, "trivia", arr(), "quotes", arr(),
                "base", obj("name", person.path(0).asText(), "birthDate", person.path(1).asText(),
                        "birthPlace", person.path(2).asText(), "miniBios", arr(obj("text", person.path(3).asText())),
                        "image", obj("url", imageUrl(base, "person"), "width", 200, "height", 280)));
    }

    /** The IMDb document of a title (imdb.IMDbItemImpl.fromJson): plot, trivia, cast, director, rating. */
    ObjectNode imdb(final Catalogue.Title t, final String base) {
        final ObjectNode names = obj();
        final ArrayNode principals = arr();
        for (final JsonNode credit : t.inherited("cast")) {
            principals.add(obj("id", nameId(credit.path(0).asText())));
            names.put(nameId(credit.path(0).asText()), name(credit.path(0).asText(), "actor", base));
        }
        final ArrayNode directors = arr();
        for (final JsonNode director : t.inherited("director")) {
            directors.add(obj("id", nameId(director.asText())));
            names.put(nameId(director.asText()), name(director.asText(), "director", base));
        }
        final ArrayNode trivia = arr();
        for (final JsonNode fact : t.data.path("xray").path("trivia")) {
            trivia.add(obj("text", fact.path(0).asText()));
        }
        final JsonNode rating = t.inherited("imdb");
        final String synopsis = t.data.path("synopsis").asText();
        return obj("resource", obj("base", obj("id", imdbId(t), "title", t.title, "year", year(t.data)),
                "plot", obj("summaries", arr(obj("text", synopsis)), "outline", obj("text", synopsis)),
                "trivia", trivia, "goofs", arr(), "quotes", arr(), "principals", principals, "names", names,
                "credits", obj("director", directors), "supportsExplore", false,
                "rating", rating.isArray() ? rating.path(0).asText() : null,
                "ratingCount", rating.isArray() ? rating.path(1).asInt() : null));
    }

    /**
     * The X-Ray document of a title (imdb.xray.XrayIndexJsonParsingImpl): cast, characters,
     * scenes, music and trivia with the playback times (seconds) at which they appear.
     */
    ObjectNode xray(final Catalogue.Title t, final String base) {
        final JsonNode x = t.data.path("xray");
        final ObjectNode names = obj();
        final ObjectNode characters = obj();
        final ArrayNode nameOrdering = arr();
        final ArrayNode characterOrdering = arr();
        final ArrayNode events = arr();
        for (final JsonNode credit : t.inherited("cast")) {
            final String nm = credit.path(0).asText();
            final String ch = "/character/ch" + nm.substring(2) + "/";
            names.put(nameId(nm), name(nm, "actor", base));
            nameOrdering.add(nameId(nm));
            characters.put(ch, obj("id", ch, "character", credit.path(1).asText(), "story",
                    x.path("stories").path(nm).asText(), "image", obj("url", imageUrl(base, "person"), "width", 200, "height", 280)));
            characterOrdering.add(ch);
            for (final JsonNode a : x.path("appear")) {
                if (a.path(0).asText().equals(nm)) {
                    events.add(obj("actor", nameId(nm), "character", credit.path(1).asText(), "characterId", ch,
                            "when", when(a.path(1), a.path(2))));
                }
            }
        }
        final ObjectNode music = obj();
        int i = 0;
        for (final JsonNode m : x.path("music")) {
            final String id = "music" + (++i);
            music.put(id, obj("id", id, "name", m.path(0).asText(), "relatedNames", arr(), "products", arr(obj(
                    "format", "digital", "artist", m.path(1).asText(), "albumTitle", m.path(2).asText(),
                    "image", obj("url", imageUrl(base, t.image), "width", 300, "height", 400),
                    "productId", obj("key", "B0MUS" + t.asin.substring(t.asin.length() - 4) + i, "keyType", "ASIN",
                            "amazonMarketplaceId", "ATVPDKIKX0DER")))));
            events.add(obj("soundtrackItemId", id, "when", when(m.path(3), m.path(4))));
        }
        final ObjectNode facts = obj();
        i = 0;
        for (final JsonNode f : x.path("trivia")) {
            final String id = "fact" + (++i);
            facts.put(id, obj("id", id, "text", f.path(0).asText(), "factType", "trivia", "spoiler", false,
                    "relatedNames", arr()));
            events.add(obj("factId", id, "when", when(f.path(1), f.path(2))));
        }
        final ArrayNode scenes = arr();
        for (final JsonNode s : x.path("scenes")) {
            scenes.add(obj("scene", s.path(2).asText(), "when", when(s.path(0), s.path(1))));
        }
        return obj("resource", obj("id", t.asin, "externalId", imdbId(t), "provider", "catalogue",
                "names", names, "characters", characters, "facts", facts, "soundtrackItems", music,
                "scenes", scenes, "events", events, "nameOrdering", nameOrdering, "characterOrdering", characterOrdering));
    }

    private static ArrayNode when(final JsonNode start, final JsonNode end) {
        final ArrayNode when = arr();
        when.add(start.asInt());
        when.add(end.asInt());
        return when;
    }

    /**
     * The right panel (sections.RightPanelParser, 003's GetSectionsResponse): the watchlist, whose
     * titles can be removed, and the most popular titles.
     */
    ObjectNode sections(final String base) {
        final ArrayNode collections = arr();
        final List<Catalogue.Title> watchlist = new ArrayList<>();
        for (final String asin : mCatalogue.watchlist().keySet()) {
            watchlist.add(mCatalogue.get(asin));
        }
        if (!watchlist.isEmpty()) {
            final ObjectNode collection = gridPreview("Your Watchlist", watchlist, base);
            collection.put("itemTypeToActionMap", obj("titleCard", arr(obj("type", "remove",
                    "api", "discovery/RemoveTitleFromList", "parameters", obj("version", "2"), "text", "Remove from Watchlist",
                    "substitutionParameters", arr(obj("paramKey", "titleId", "paramValueType", "asin"))))));
            collections.add(collection);
        }
        final List<Catalogue.Title> popular = mCatalogue.select(mCatalogue.titles(),
                new java.util.TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER), null);
        collections.add(gridPreview("Popular", popular.subList(0, Math.min(6, popular.size())), base));
        return obj("sections", obj("right", obj("text", "For you", "cache", obj("maxAgeSeconds", 300),
                "collections", obj("collectionList", collections))));
    }

    private ObjectNode gridPreview(final String text, final List<Catalogue.Title> titles, final String base) {
        final ArrayNode items = arr();
        for (final Catalogue.Title t : titles) {
            items.add(obj("type", "titleCard", "analytics", obj("ref", "rp_" + t.asin), "decoratedTitle", obj(
                    "catalog", obj("version", "1.0", "type", t.is("MOVIE") ? "MOVIE" : "SEASON", "id", t.asin, "title", t.title),
                    "images", obj("version", "1.0", "imageUrls", obj("title", imageUrl(base, t.image))))));
        }
        return obj("type", "gridPreview", "text", text, "items", obj("itemList", items));
    }

    /** Reviews of a title (net.CustomerReviewCollectionParser): the rating summary and the written reviews. */
    ObjectNode reviews(final Catalogue.Title t) {
        final ArrayNode reviews = arr();
        for (final JsonNode r : t.data.path("reviews")) {
            reviews.add(obj("overallRating", r.path(0).asDouble(), "title", r.path(1).asText(), "text", r.path(2).asText(),
                    "authorName", r.path(3).asText(), "authorDisplayName", r.path(3).asText(), "helpfulVotes", 0, "totalVotes", 0));
        }
        final JsonNode stars = t.inherited("stars");
        return obj("customerReviewSummary", obj("totalReviewCount", stars.path(1).asInt(),
                "averageOverallRating", stars.path(0).asDouble()), "customerReviews", reviews);
    }
}
