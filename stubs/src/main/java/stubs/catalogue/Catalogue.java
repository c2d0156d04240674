/*
 * Stands in for the catalogue and account web services that the app's service clients call (they
 * can't be had here): the catalogue, the account's library, watchlist and bookmarks, loaded from
 * catalogue/catalogue.json on the class path. Every answer is computed from this data.
 */
package stubs.catalogue;

import com.amazon.org.codehaus.jackson.JsonNode;
import com.amazon.org.codehaus.jackson.map.ObjectMapper;
import com.amazon.org.codehaus.jackson.node.ArrayNode;
import com.amazon.org.codehaus.jackson.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The catalogue data and the account state of one server. The watchlist and the bookmarks change
 * in memory; the data file is never written.
 */
final class Catalogue {
    static final ObjectMapper MAPPER = new ObjectMapper();
    static final String PRIME_OFFER_ASIN = "B0043YVHMY";
    static final String RESOURCE_ROOT = "/catalogue/";
    private static final String WATCHLIST_ID = "watchlist";

    /** One title of the data file, joined to its parent (season or series) and children. */
    static final class Title {
        final JsonNode data;
        final String asin;
        final String type;
        final String title;
        final int number;
        Title parent;
        final List<Title> children = new ArrayList<>();
        String image;

        Title(final JsonNode node) {
            data = node;
            asin = node.path("asin").asText();
            type = node.path("type").asText();
            title = node.path("title").asText();
            number = node.path("number").asInt();
        }

        /** @return the field of this title, else of its season or series. */
        JsonNode inherited(final String field) {
            for (Title t = this; t != null; t = t.parent) {
                if (t.data.has(field)) {
                    return t.data.get(field);
                }
            }
            return MAPPER.createObjectNode().path(field);
        }

        boolean is(final String contentType) {
            return type.equals(contentType);
        }

        long date(final String field) {
            final String value = data.has(field) ? data.path(field).asText() : data.path("released").asText();
            return value.isEmpty() ? 0L : LocalDate.parse(value).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        }

        int rank() {
            return data.path("rank").asInt(Integer.MAX_VALUE);
        }

        boolean playable() {
            return is("MOVIE") || is("EPISODE");
        }
    }

    private final JsonNode mRoot;
    private final Map<String, Title> mTitles = new LinkedHashMap<>();
    private final Map<String, String[]> mOwned = new LinkedHashMap<>();
    private final Map<String, Long> mWatchlist = Collections.synchronizedMap(new LinkedHashMap<String, Long>());
    private final Map<String, Integer> mBookmarks = new ConcurrentHashMap<>();

    Catalogue() throws IOException {
        try (InputStream in = Catalogue.class.getResourceAsStream(RESOURCE_ROOT + "catalogue.json")) {
            if (in == null) {
                throw new IOException("catalogue/catalogue.json is not on the class path");
            }
            mRoot = MAPPER.readTree(in);
        }
        for (final JsonNode node : mRoot.path("titles")) {
            final Title title = new Title(node);
            mTitles.put(title.asin, title);
        }
        for (final Title title : mTitles.values()) {
            title.parent = mTitles.get(title.data.path("parent").asText());
            if (title.parent != null) {
                title.parent.children.add(title);
            }
        }
        for (final Title title : mTitles.values()) {
            title.image = imageOf(title);
        }
        for (final JsonNode owned : mRoot.path("account").path("owned")) {
            mOwned.put(owned.path(0).asText(), new String[] {owned.path(1).asText(), owned.path(2).asText()});
        }
        for (final JsonNode entry : mRoot.path("account").path("watchlist")) {
            mWatchlist.put(entry.path(0).asText(), day(entry.path(1).asText()));
        }
    }

    private String imageOf(final Title title) {
        if (resourceExists("images/cover_" + title.asin + ".png")) {
            return "cover_" + title.asin;
        }
        if (title.is("SERIES") && !title.children.isEmpty()) {
            // The first season's own cover art: a season without one would lead back to this series.
            final String season = "cover_" + title.children.get(0).asin;
            return resourceExists("images/" + season + ".png") ? season : "person";
        }
        return title.parent == null ? "person" : imageOf(title.parent);
    }

    static boolean resourceExists(final String path) {
        return Catalogue.class.getResource(RESOURCE_ROOT + path) != null;
    }

    static long day(final String date) {
        return LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    JsonNode root() {
        return mRoot;
    }

    Title get(final String asin) {
        return asin == null ? null : mTitles.get(asin.trim());
    }

    java.util.Collection<Title> titles() {
        return mTitles.values();
    }

    JsonNode person(final String nameConstant) {
        return mRoot.path("people").path(nameConstant);
    }

    // ---- account state ----

    /** @return {offer type, order date, owned asin} when the account bought this title or its season. */
    String[] ownership(final Title title) {
        for (Title t = title; t != null; t = t.parent) {
            final String[] owned = mOwned.get(t.asin);
            if (owned != null) {
                return new String[] {owned[0], owned[1], t.asin};
            }
        }
        return null;
    }

    /** @return whether the account may stream the title: owned, or offered free with ads. */
    boolean entitled(final Title title) {
        return ownership(title) != null || title.inherited("avod").asBoolean();
    }

    List<Title> owned() {
        final List<Title> result = new ArrayList<>();
        for (final String asin : mOwned.keySet()) {
            result.add(mTitles.get(asin));
        }
        return result;
    }

    long orderDate(final Title title) {
        final String[] owned = ownership(title);
        return owned == null ? 0L : day(owned[1]);
    }

    boolean addToWatchlist(final Title title) {
        return mWatchlist.putIfAbsent(title.asin, System.currentTimeMillis()) == null;
    }

    boolean removeFromWatchlist(final Title title) {
        return mWatchlist.remove(title.asin) != null;
    }

    Map<String, Long> watchlist() {
        synchronized (mWatchlist) {
            return new LinkedHashMap<>(mWatchlist);
        }
    }

    void bookmark(final Title title, final int seconds) {
        mBookmarks.put(title.asin, Math.max(0, seconds));
    }

    boolean pinMatches(final String pin) {
        return pin != null && pin.equals(mRoot.path("account").path("pin").asText());
    }

    // ---- selection: filters, sort and paging of the request parameters ----

    /**
     * Selects titles as browse, search, library and watchlist requests ask: the pool narrowed by
     * ASINList, SeasonASIN or SeriesASIN, then filtered by content type, genre, offer group,
     * subtitles, X-Ray, cast, director, Filter and searchString, then ordered by OrderBy.
     *
     * @param pool the titles to select from (the whole catalogue, the library or the watchlist).
     * @param params the request parameters (case-insensitive names).
     * @param addedDates the dates that "date added" sorts by, or null for the catalogue's own.
     */
    List<Title> select(final java.util.Collection<Title> pool, final Map<String, String> params,
            final Map<String, Long> addedDates) {
        List<Title> result = new ArrayList<>();
        String defaultOrder = "SalesRank";
        boolean narrowed = true;
        if (params.containsKey("ASINList")) {
            for (final String asin : split(params.get("ASINList"))) {
                if (get(asin) != null && pool.contains(get(asin))) {
                    result.add(get(asin));
                }
            }
            defaultOrder = null;
        } else if (params.containsKey("SeasonASIN")) {
            for (final String asin : split(params.get("SeasonASIN"))) {
                if (get(asin) != null) {
                    result.addAll(get(asin).children);
                }
            }
            defaultOrder = "Number";
        } else if (params.containsKey("SeriesASIN")) {
            for (final String asin : split(params.get("SeriesASIN"))) {
                final Title t = get(asin);
                if (t != null) {
                    result.addAll(t.is("SERIES") ? t.children : Collections.singletonList(t));
                }
            }
            defaultOrder = "Number";
        } else {
            result.addAll(pool);
            narrowed = false;
        }
        final Set<String> types = contentTypes(params.get("ContentType"), narrowed);
        result.removeIf(t -> types != null && !types.contains(t.type));
        filter(result, params);
        final String orderBy = params.containsKey("OrderBy") ? params.get("OrderBy") : defaultOrder;
        if (orderBy != null) {
            result.sort(comparator(orderBy, addedDates));
        }
        return result;
    }

    private void filter(final List<Title> titles, final Map<String, String> p) {
        final String genre = p.get("Genre");
        if (genre != null) {
            titles.removeIf(t -> !containsIgnoreCase(t.inherited("genres"), split(genre)));
        }
        for (final String group : split(p.get("OfferGroups"))) {
            titles.removeIf(t -> "AVOD".equalsIgnoreCase(group) ? !t.inherited("avod").asBoolean()
                    : PRIME_OFFER_ASIN.equals(group) && !t.inherited("prime").asBoolean());
        }
        final String languages = p.get("TimedTextLanguages");
        if (languages != null) {
            titles.removeIf(t -> !hasSubtitles(t, split(languages)));
        }
        if ("T".equalsIgnoreCase(p.get("HasXray"))) {
            titles.removeIf(t -> !t.data.has("xray"));
        }
        final String cast = p.get("CastMember");
        if (cast != null) {
            titles.removeIf(t -> !credits(t.inherited("cast"), cast));
        }
        final String director = p.get("Director");
        if (director != null) {
            titles.removeIf(t -> !credits(t.inherited("director"), director));
        }
        for (final String clause : split(p.get("Filter"))) {
            final String[] kv = clause.split("\\|");
            if (kv.length == 2 && "CONTENT_TYPE".equals(kv[0])) {
                final String type = "Movie".equalsIgnoreCase(kv[1]) ? "MOVIE" : "SEASON";
                titles.removeIf(t -> !t.is(type));
            } else if (kv.length == 2 && "PRIME".equals(kv[0])) {
                titles.removeIf(t -> !t.inherited("prime").asBoolean());
            } else if (kv.length == 2 && "AVOD".equals(kv[0])) {
                titles.removeIf(t -> !t.inherited("avod").asBoolean());
            } else if (kv.length == 2 && "CLOSED_CAPTIONS".equals(kv[0])) {
                titles.removeIf(t -> !hasSubtitles(t, Collections.<String>emptyList()));
            }
        }
        final String search = p.get("searchString");
        if (search != null) {
            final String[] words = search.toLowerCase(Locale.US).trim().split("\\s+");
            titles.removeIf(t -> !matches(t, words));
        }
    }

    private boolean matches(final Title t, final String[] words) {
        final StringBuilder text = new StringBuilder(t.title).append(' ').append(t.data.path("synopsis").asText());
        for (Title a = t.parent; a != null; a = a.parent) {
            text.append(' ').append(a.title);
        }
        for (final JsonNode genre : t.inherited("genres")) {
            text.append(' ').append(genre.asText());
        }
        for (final JsonNode credit : t.inherited("cast")) {
            text.append(' ').append(person(credit.path(0).asText()).path(0).asText());
        }
        final String haystack = text.toString().toLowerCase(Locale.US);
        for (final String word : words) {
            if (!haystack.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static boolean credits(final JsonNode credits, final String nameConstant) {
        for (final JsonNode credit : credits) {
            final String id = credit.isArray() ? credit.path(0).asText() : credit.asText();
            if (id.equals(nameConstant)) {
                return true;
            }
        }
        return false;
    }

    static boolean hasSubtitles(final Title t, final List<String> languages) {
        for (final JsonNode subtitle : t.data.path("subtitles")) {
            if (languages.isEmpty() || languages.contains(subtitle.path(1).asText())) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsIgnoreCase(final JsonNode values, final List<String> wanted) {
        for (final JsonNode value : values) {
            for (final String w : wanted) {
                if (value.asText().equalsIgnoreCase(w)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** @return the content types a ContentType parameter names; movies and seasons when it is absent. */
    private static Set<String> contentTypes(final String param, final boolean narrowed) {
        if (param == null || param.trim().isEmpty()) {
            return narrowed ? null : new HashSet<>(Arrays.asList("MOVIE", "SEASON"));
        }
        final Set<String> types = new HashSet<>();
        for (final String token : split(param)) {
            final String t = token.toLowerCase(Locale.US).replace("tv", "");
            types.add(t.startsWith("movie") ? "MOVIE" : t.startsWith("episode") ? "EPISODE"
                    : t.startsWith("series") || t.startsWith("show") ? "SERIES" : "SEASON");
        }
        return types;
    }

    private Comparator<Title> comparator(final String orderBy, final Map<String, Long> addedDates) {
        final String[] parts = orderBy.trim().split("\\s+");
        final String key = parts[0].toLowerCase(Locale.US).replace("_", "");
        final Comparator<Title> byTitle = Comparator.comparing(t -> t.title.toLowerCase(Locale.US));
        Comparator<Title> order;
        boolean descending = false;
        switch (key) {
            case "title":
            case "titlename":
                order = byTitle;
                break;
            case "releasedate":
                order = Comparator.comparingLong(t -> t.date("released"));
                descending = true;
                break;
            case "dateadded":
                order = Comparator.comparingLong(t -> addedDates != null && addedDates.containsKey(t.asin)
                        ? addedDates.get(t.asin) : t.date("added"));
                descending = true;
                break;
            case "orderdate":
                order = Comparator.comparingLong(this::orderDate);
                descending = true;
                break;
            case "number":
                order = Comparator.comparingInt(t -> t.number);
                break;
            case "customerrating":
                order = Comparator.comparingDouble(t -> t.inherited("stars").path(0).asDouble());
                descending = true;
                break;
            default:
                order = Comparator.comparingInt(Title::rank);
                break;
        }
        if (parts.length > 1) {
            descending = "DESC".equalsIgnoreCase(parts[1]);
        }
        return (descending ? order.reversed() : order).thenComparing(byTitle);
    }

    static List<String> split(final String value) {
        final List<String> result = new ArrayList<>();
        if (value != null) {
            for (final String part : value.split(",")) {
                if (!part.trim().isEmpty()) {
                    result.add(part.trim());
                }
            }
        }
        return result;
    }

    // ---- JSON ----

    /** @return an object of the given name/value pairs (null values are left out). */
    static ObjectNode obj(final Object... pairs) {
        final ObjectNode node = MAPPER.createObjectNode();
        for (int i = 0; i < pairs.length; i += 2) {
            final String name = (String) pairs[i];
            final Object value = pairs[i + 1];
            if (value instanceof JsonNode) {
                node.put(name, (JsonNode) value);
            } else if (value instanceof String) {
                node.put(name, (String) value);
            } else if (value instanceof Integer) {
                node.put(name, (Integer) value);
            } else if (value instanceof Long) {
                node.put(name, (Long) value);
            } else if (value instanceof Double) {
                node.put(name, (Double) value);
            } else if (value instanceof Boolean) {
                node.put(name, (Boolean) value);
            }
        }
        return node;
    }

    static ArrayNode arr(final Object... values) {
        final ArrayNode node = MAPPER.createArrayNode();
        for (final Object value : values) {
            if (value instanceof JsonNode) {
                node.add((JsonNode) value);
            } else if (value != null) {
                node.add(String.valueOf(value));
            }
        }
        return node;
    }

    private String names(final JsonNode credits) {
        final StringBuilder names = new StringBuilder();
        for (final JsonNode credit : credits) {
            final String id = credit.isArray() ? credit.path(0).asText() : credit.asText();
            names.append(names.length() == 0 ? "" : ", ").append(person(id).path(0).asText());
        }
        return names.toString();
    }

    static String imageUrl(final String base, final String name) {
        return base + "images/" + name + ".png";
    }

    /**
     * @return the title object that the app's title parser (core.Item) reads.
     * @param base the server's base URL, e.g. http://127.0.0.1:port/cdp/
     */
    ObjectNode toJson(final Title t, final String base) {
        final ObjectNode json = obj("titleId", t.asin, "contentType", t.type, "title", t.title,
                "synopsis", t.data.path("synopsis").asText(), "regulatoryRating", t.inherited("rating").asText(),
                "studioOrNetwork", t.inherited("studio").asText(), "starringCast", names(t.inherited("cast")),
                "director", names(t.inherited("director")), "genres", t.inherited("genres"),
                "trailerAvailable", t.data.has("trailer"), "imdbUrl", base + "imdb/" + t.asin);
        if (t.is("SEASON") || t.is("EPISODE")) {
            json.put("number", t.number);
        }
        if (t.data.has("runtime")) {
            json.put("runtime", obj("valueMillis", t.data.path("runtime").asLong() * 60000L));
        }
        // The app reads the release date in microseconds (DateTimeUtils.getYearFromMicros, getReleaseDateText).
        json.put("releaseOrFirstAiringDate", obj("valueDate", t.date("released") * 1000L));
        final JsonNode stars = t.inherited("stars");
        if (stars.isArray()) {
            json.put("amazonRating", obj("rating", stars.path(0).asDouble(), "count", stars.path(1).asInt()));
        }
        if (resourceExists("images/hero_" + t.asin + ".png")) {
            json.put("heroUrl", imageUrl(base, "hero_" + t.asin));
        }
        if (t.data.has("xray")) {
            json.put("drakeUrl", base + "xray/" + t.asin);
        }
        json.put("subtitles", subtitles(t, base));
        final Integer bookmark = mBookmarks.get(t.asin);
        if (bookmark != null) {
            final long runtimeSeconds = t.data.path("runtime").asLong() * 60L;
            json.put("watched", true);
            json.put("watchCompleted", runtimeSeconds > 0 && bookmark >= runtimeSeconds - 60);
            json.put("watchedPositionMillis", obj("valueMillis", bookmark * 1000L));
        }
        final ArrayNode ancestors = json.putArray("ancestorTitles");
        for (Title a = t.parent; a != null; a = a.parent) {
            ancestors.add(obj("contentType", a.type, "titleId", a.asin, "title", a.title, "number", a.number));
        }
        final String imageType = t.is("MOVIE") ? "COVER_ART_MOVIE" : t.is("EPISODE") ? "COVER_ART_EPISODE" : "COVER_ART_TV";
        json.putArray("formats").add(obj("videoFormatType", "HD", "hasEncode", t.playable(),
                "hasTrailerEncode", t.data.has("trailer"), "audioFormatTypes", arr("STEREO"),
                "images", arr(obj("uri", imageUrl(base, t.image), "type", imageType, "width", 300, "height", 400)),
                "offers", offers(t)));
        if (mWatchlist.containsKey(t.asin)) {
            json.putArray("listInfo").add(watchlistInfo());
        }
        if (t.inherited("fsk18").asBoolean()) {
            // Rated 18: playing and buying ask for the account PIN, whose length the app is told.
            final int pinLength = mRoot.path("account").path("pin").asText().length();
            json.put("restrictions", arr(
                    obj("action", "playback", "type", "pinRequired", "reason", "ageRestrictedRating", "pinLength", pinLength),
                    obj("action", "purchase", "type", "pinRequired", "reason", "ageRestrictedRating", "pinLength", pinLength)));
        }
        if (t.is("SERIES")) {
            final List<String> seasons = new ArrayList<>();
            t.children.forEach(c -> seasons.add(c.asin));
            json.putArray("childTitles").add(obj("feedUrl",
                    "ContentType=TVSeason&SeriesASIN=" + String.join(",", seasons) + "&version=2"));
        } else if (t.is("SEASON")) {
            json.putArray("childTitles").add(obj("feedUrl", "SeasonASIN=" + t.asin + "&version=2"));
        }
        return json;
    }

    static ObjectNode watchlistInfo() {
        return obj("listId", WATCHLIST_ID, "listTitle", "Watchlist", "public", "false", "listType", "WATCHLIST",
                "isDefault", true);
    }

    /** @return the "subtitles" object of a title: its subtitle files for the feature, preview and trailer. */
    ObjectNode subtitles(final Title t, final String base) {
        final ArrayNode list = MAPPER.createArrayNode();
        for (final JsonNode s : t.data.path("subtitles")) {
            list.add(obj("displayName", s.path(0).asText(), "languageCode", s.path(1).asText(),
                    "url", base + "subtitles/" + s.path(2).asText() + ".ttml"));
        }
        return obj("content", list, "preview", list, "trailer", t.data.has("trailer") ? list : arr());
    }

    private ArrayNode offers(final Title t) {
        final ArrayNode offers = MAPPER.createArrayNode();
        final String[] owned = ownership(t);
        final ArrayNode anyConsumption = arr(obj("type", "Streaming"), obj("type", "Download"));
        if (t.data.has("buy")) {
            final String type = t.is("SEASON") ? "SEASON_PURCHASE" : "PURCHASE";
            final ObjectNode offer = priced(t, type, t.data.path("buy").asInt(), owned == null, "Buy HD");
            offer.put("consumptionTypes", anyConsumption);
            if (owned != null && !"RENTAL".equals(owned[0])) {
                offer.put("ownership", ownershipJson(owned, t));
            }
            offers.add(offer);
        }
        if (t.data.has("rent")) {
            final ObjectNode offer = priced(t, "RENTAL", t.data.path("rent").asInt(), owned == null, "Rent HD");
            offer.put("consumptionTypes", arr(obj("type", "Streaming")));
            offer.put("rentalExpiryTermFromPurchase", obj("valueMillis", 30L * 24 * 3600 * 1000));
            offer.put("rentalExpiryTermFromStart", obj("valueMillis", 48L * 3600 * 1000));
            if (owned != null && "RENTAL".equals(owned[0])) {
                offer.put("ownership", ownershipJson(owned, t));
            }
            offers.add(offer);
        }
        if (t.inherited("prime").asBoolean()) {
            offers.add(obj("offerType", "SUBSCRIPTION", "asin", PRIME_OFFER_ASIN, "buyable", false,
                    "purchaseButtonText", "Watch with Prime", "consumptionTypes", anyConsumption));
        }
        if (t.inherited("avod").asBoolean()) {
            offers.add(obj("offerType", "AD_SUPPORTED", "asin", t.asin, "buyable", false,
                    "consumptionTypes", arr(obj("type", "Streaming")),
                    "ownership", obj("asin", t.asin, "offerType", "AD_SUPPORTED", "isPlayable", true)));
        }
        return offers;
    }

    private static ObjectNode priced(final Title t, final String type, final int cents, final boolean buyable,
            final String label) {
        return obj("offerType", type, "asin", t.asin, "buyable", buyable, "price", obj("valueLong", cents),
                "purchaseButtonText", String.format(Locale.US, "%s $%d.%02d", label, cents / 100, cents % 100));
    }

    private static ObjectNode ownershipJson(final String[] owned, final Title t) {
        return obj("asin", owned[2], "offerType", owned[0], "isPlayable", t.playable(), "orderDate", day(owned[1]),
                "downloadRights", obj("availableCount", 3), "offerDownloadRights", obj("availableCount", 3));
    }
}
