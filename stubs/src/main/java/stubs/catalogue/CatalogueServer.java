/*
 * Stands in for the catalogue and account web services that the app's service clients call (the
 * partner service under .../cdp/, its content servers, licence server and ad server), which can't
 * be had here: a small local HTTP server that answers from the catalogue data file
 * (catalogue/catalogue.json and the files beside it). The app is pointed at it through its
 * partnerServiceUrl setting; the licence endpoint always refuses and purchases are never paid.
 */
package stubs.catalogue;

import static stubs.catalogue.Catalogue.arr;
import static stubs.catalogue.Catalogue.obj;

import com.amazon.org.codehaus.jackson.JsonNode;
import com.amazon.org.codehaus.jackson.node.ArrayNode;
import com.amazon.org.codehaus.jackson.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

/**
 * The catalogue replacement server. {@link #start()} starts one on a free loopback port and
 * returns its base URL (the value of the app's partnerServiceUrl setting); {@link #stop()} ends
 * it. Unknown paths answer 404 and are logged and kept ({@link #getUnknownRequests()}), so missing
 * endpoints show.
 * <p>
 * Paths: the partner service under {@code /cdp/} (see {@link #registerEndpoints()}), the IMDb and
 * X-Ray documents ({@code /cdp/imdb/ASIN}, {@code /cdp/xray/ASIN}), images, subtitles, smooth
 * streaming manifests, fragments and frame bundles ({@code /cdp/media/[ASIN/]NAME.ism/Manifest}, {@code .../Trickplay.bif}), the ad server
 * ({@code /ads/getAds?asin=ASIN}) and its beacons ({@code /ads/beacon/...}, recorded in
 * {@link #getBeaconHits()}), the blast apps' files ({@code /blast/client}, the HTML5 web client;
 * {@code /blast/apk/VERSION/NAME}, the blast client's signed packages). QoS events
 * ({@code usage/ReportEvent}) are kept in {@link #getQosEvents()}, clickstream batches in
 * {@link #getClickstreamReports()}.
 */
public final class CatalogueServer {
    private static final Logger LOG = Logger.getLogger(CatalogueServer.class.getName());
    private static final String SERVICE_PATH = "/cdp/";
    /** The parameter under which a request's JSON body is handed to its endpoint. */
    private static final String JSON_BODY = "#body";
    private static CatalogueServer sRunning;

    /** Answers one partner service request. */
    private interface Endpoint {
        Reply answer(Map<String, String> params) throws IOException;
    }

    /** The status, content type and body of an answer. */
    private static final class Reply {
        final int mStatus;
        final String mContentType;
        final byte[] mBody;

        Reply(final int status, final String contentType, final byte[] body) {
            mStatus = status;
            mContentType = contentType;
            mBody = body;
        }
    }

    private final Catalogue mCatalogue;
    private final CatalogueDocuments mDocuments;
    private final Map<String, Endpoint> mEndpoints = new HashMap<>();
    private final List<String> mBeaconHits = Collections.synchronizedList(new ArrayList<String>());
    private final List<Map<String, String>> mQosEvents = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<String> mUnknownRequests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> mServiceRequests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> mClickstreamReports = Collections.synchronizedList(new ArrayList<String>());
    /** Server config values set through {@link #setServerConfig}, over the data file's. */
    private final Map<String, String> mServerConfig = Collections.synchronizedMap(new TreeMap<String, String>());
    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final String mRoot;
    private final String mBase;

    private CatalogueServer(final int port) throws IOException {
        mCatalogue = new Catalogue();
        mDocuments = new CatalogueDocuments(mCatalogue);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mExecutor = Executors.newFixedThreadPool(8, r -> {
            final Thread thread = new Thread(r, "CatalogueServer");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mRoot = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mBase = mRoot + SERVICE_PATH;
        registerEndpoints();
        mServer.start();
    }

    /**
     * Starts the server on a free loopback port, or returns the one already running.
     *
     * @return its base URL, e.g. http://127.0.0.1:PORT/cdp/ (the partnerServiceUrl setting).
     */
    public static synchronized String start() throws IOException {
        return start(0);
    }

    /**
     * @param port the loopback port to listen on; 0 for a free one.
     * @return the base URL of the running server.
     */
    public static synchronized String start(final int port) throws IOException {
        if (sRunning == null) {
            sRunning = new CatalogueServer(port);
            LOG.info("Catalogue server listening at " + sRunning.mBase);
        }
        return sRunning.mBase;
    }

    /** Stops the running server; its watchlist, bookmarks and records go with it. */
    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mServer.stop(0);
            sRunning.mExecutor.shutdownNow();
            sRunning = null;
        }
    }

    /** @return the base URL of the running server, or null. */
    public static synchronized String getBaseUrl() {
        return sRunning == null ? null : sRunning.mBase;
    }

    /** @return the ad server's endpoint (the getAds URL) of the running server, or null. */
    public static synchronized String getAdsEndpointUrl() {
        return sRunning == null ? null : sRunning.mRoot + "/ads/getAds";
    }

    /** @return the ad beacons (impressions, tracking) received so far, as path?query. */
    public static synchronized List<String> getBeaconHits() {
        return sRunning == null ? Collections.<String>emptyList() : new ArrayList<>(sRunning.mBeaconHits);
    }

    /** @return the QoS events reported (usage/ReportEvent) so far, each as its parameters. */
    public static synchronized List<Map<String, String>> getQosEvents() {
        return sRunning == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<>(sRunning.mQosEvents);
    }

    /**
     * Sets a value of the server config (misc/GetServerConfig) of the running server, over the data
     * file's, as the service's operators would; a null value drops the setting.
     */
    public static synchronized void setServerConfig(final String key, final String value) {
        if (value == null) {
            sRunning.mServerConfig.remove(key);
        } else {
            sRunning.mServerConfig.put(key, value);
        }
    }

    /**
     * Records how far the account has watched a title, as its other devices report it (usage/UpdateStream); the
     * title's details then carry the position.
     */
    public static synchronized void setBookmark(final String asin, final int seconds) {
        sRunning.mCatalogue.bookmark(sRunning.mCatalogue.get(asin), seconds);
    }

    /**
     * @return the clickstream batches reported so far (usage/ReportUsageClickstream, usage/ReportClickstream), each as
     *         its JSON body or, for a form, its parameters
     */
    public static synchronized List<String> getClickstreamReports() {
        return sRunning == null ? Collections.<String>emptyList() : new ArrayList<>(sRunning.mClickstreamReports);
    }

    /**
     * @return the partner service requests received so far, each as its path under /cdp/ and its parameters,
     *         e.g. "catalog/GetContentUrls {asin=B00CAT0001, ...}".
     */
    public static synchronized List<String> getServiceRequests() {
        return sRunning == null ? Collections.<String>emptyList() : new ArrayList<>(sRunning.mServiceRequests);
    }

    /** @return the requests that no endpoint answered (404), as METHOD path. */
    public static synchronized List<String> getUnknownRequests() {
        return sRunning == null ? Collections.<String>emptyList() : new ArrayList<>(sRunning.mUnknownRequests);
    }

    /** @return the ASINs on the account's watchlist now, as the watchlist endpoints changed it. */
    public static synchronized List<String> getWatchlist() {
        return sRunning == null ? Collections.<String>emptyList() : new ArrayList<>(sRunning.mCatalogue.watchlist().keySet());
    }

    /** Runs the server on its own: {@code java stubs.catalogue.CatalogueServer [port]}. */
    public static void main(final String[] args) throws Exception {
        final String base = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Catalogue server: set partnerServiceUrl to " + base + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(final HttpExchange exchange) throws IOException {
        Reply reply;
        final String path = exchange.getRequestURI().getRawPath();
        try {
            final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            parse(exchange.getRequestURI().getRawQuery(), params);
            final String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            } else if (type != null && type.startsWith("application/json")) {
                params.put(JSON_BODY, new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            }
            reply = route(URLDecoder.decode(path.replace("+", "%2B"), "UTF-8"), exchange.getRequestURI().getRawQuery(), params);
        } catch (final RuntimeException | IOException e) {
            LOG.warning("Catalogue server failed on " + path + ": " + e);
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        if (reply == null) {
            final String request = exchange.getRequestMethod() + " " + path;
            LOG.warning("Catalogue server has no answer for " + request);
            mUnknownRequests.add(request);
            reply = new Reply(404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.mContentType);
        exchange.sendResponseHeaders(reply.mStatus, reply.mBody.length == 0 ? -1 : reply.mBody.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.mBody);
        }
    }

    private static void parse(final String query, final Map<String, String> params) throws IOException {
        if (query == null) {
            return;
        }
        for (final String pair : query.split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private Reply route(final String path, final String rawQuery, final Map<String, String> params) throws IOException {
        if (path.startsWith("/ads/beacon/")) {
            mBeaconHits.add(path + (rawQuery == null ? "" : "?" + rawQuery));
            return new Reply(200, "text/plain", new byte[0]);
        }
        if (path.equals("/ads/getAds")) {
            final Catalogue.Title t = mCatalogue.get(params.get("asin"));
            return t == null || !t.data.has("ads") ? null : new Reply(200, "application/xml",
                    new String(resource("ads/" + t.data.path("ads").asText()), StandardCharsets.UTF_8)
                            .replace("${server}", mRoot).getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("/blast/")) {
            // The files of the two blast apps: the HTML5 shell's web client and the blast client's packages.
            return path.equals("/blast/client") ? file("blast/client.html", "text/html")
                    : file(path.substring(1), "application/vnd.android.package-archive");
        }
        if (!path.startsWith(SERVICE_PATH)) {
            return null;
        }
        final String service = path.substring(SERVICE_PATH.length());
        mServiceRequests.add(service + " " + params);
        final Endpoint endpoint = mEndpoints.get(service.toLowerCase(Locale.US));
        if (endpoint != null) {
            return endpoint.answer(params);
        }
        final int slash = service.indexOf('/');
        final String kind = slash < 0 ? service : service.substring(0, slash);
        final String rest = slash < 0 ? "" : service.substring(slash + 1);
        switch (kind) {
            case "imdb":
                return mCatalogue.get(rest) == null ? null : json(mDocuments.imdb(mCatalogue.get(rest), mBase));
            case "xray":
                return mCatalogue.get(rest) == null || !mCatalogue.get(rest).data.has("xray") ? null
                        : json(mDocuments.xray(mCatalogue.get(rest), mBase));
            case "images":
                // The app may add size tags or another extension: NAME._SX300_.jpg serves NAME.png.
                return rest.indexOf('.') < 1 ? null : file("images/" + rest.substring(0, rest.indexOf('.')) + ".png", "image/png");
            case "subtitles":
                return file("subtitles/" + rest, "application/ttml+xml");
            case "media":
                return media(rest);
            default:
                return null;
        }
    }

    /**
     * Serves a stream's manifest (NAME.ism/Manifest) and its fragments; a missing fragment is a 404. A title's stream
     * (ASIN/FOLDER.ism, its trailer ASIN-T/FOLDER.ism) lasts the title's runtime (its trailer's trailerSeconds): its
     * manifest lists that many chunks of the folder's chunk length, and the chunks past the folder's own repeat its
     * fragments. Each fragment's media data is padded to the size its bitrate and length give.
     */
    private Reply media(final String rest) throws IOException {
        final int ism = rest.indexOf(".ism/");
        if (ism < 0 || rest.contains("..")) {
            return null;
        }
        final String name = rest.substring(0, ism);
        final String stream = "media/" + name.substring(name.indexOf('/') + 1) + "/";
        final String part = rest.substring(ism + ".ism/".length());
        final byte[] manifest = resource(stream + "Manifest");
        final String folder = manifest == null ? "" : new String(manifest, StandardCharsets.UTF_8);
        final long folderLength = longMatch("Duration=\"(\\d+)\"", folder);
        final long chunk = longMatch(" d=\"(\\d+)\"", folder);
        final long seconds = name.indexOf('/') < 0 ? 0 : streamSeconds(name.substring(0, name.indexOf('/')));
        if (part.equals("Manifest")) {
            return manifest == null ? null : new Reply(200, "text/xml", (seconds <= 0 || chunk <= 0 ? folder
                    : manifest(folder, chunk, (seconds * 10_000_000L + chunk - 1) / chunk)).getBytes(StandardCharsets.UTF_8));
        }
        if (part.equals("Trickplay.bif")) {
            final byte[] bif = bif(stream, seconds);
            return bif == null ? null : new Reply(200, "application/octet-stream", bif);
        }
        final java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("QualityLevels\\((\\d+)\\)/Fragments\\((video|audio)=(\\d+)\\)").matcher(part);
        final long time = m.matches() ? Long.parseLong(m.group(3)) : -1;
        final byte[] fragment = time < 0 || folderLength <= 0 ? null
                : resource(stream + m.group(2) + "_" + m.group(1) + "_" + time % folderLength);
        return fragment == null ? null
                : new Reply(200, "video/mp4", padded(fragment, Long.parseLong(m.group(1)) * chunk / 80_000_000L));
    }

    /** @return the length in seconds of the stream named by the title's ASIN (ASIN-T: its trailer); 0 for the folder's own. */
    private long streamSeconds(final String id) {
        final Catalogue.Title t = mCatalogue.get(id.endsWith("-T") ? id.substring(0, id.length() - 2) : id);
        return t == null ? 0 : id.endsWith("-T") ? t.data.path("trailerSeconds").asLong() : t.data.path("runtime").asLong() * 60;
    }

    private static long longMatch(final String regex, final String text) {
        final java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(text);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    /** @return the folder's manifest with the given number of chunks in each stream and the duration they make. */
    private static String manifest(final String folder, final long chunk, final long chunks) {
        final StringBuilder list = new StringBuilder();
        for (long i = 0; i < chunks; i++) {
            list.append("<c t=\"").append(i * chunk).append("\" d=\"").append(chunk).append("\"/>");
        }
        return folder.replaceFirst("Duration=\"\\d+\"", "Duration=\"" + chunks * chunk + "\"")
                .replaceAll("Chunks=\"\\d+\"", "Chunks=\"" + chunks + "\"")
                .replaceAll("(<c t=\"\\d+\" d=\"\\d+\"/>)+", list.toString());
    }

    /**
     * @return the fragment (a moof box, then the mdat box to the end) with its mdat box grown by zero bytes after the
     *         samples to the size given, when it is smaller; the samples stay where moof says they are
     */
    private static byte[] padded(final byte[] fragment, final long size) {
        if (size <= fragment.length) {
            return fragment;
        }
        final int mdat = java.nio.ByteBuffer.wrap(fragment).getInt(0);
        final byte[] out = java.util.Arrays.copyOf(fragment, (int) size);
        java.nio.ByteBuffer.wrap(out).putInt(mdat, (int) size - mdat);
        return out;
    }

    /** The frame bundle URL of a title's stream (ASIN/FOLDER.ism) that has frame images (media/FOLDER/frame_MILLIS.jpg); none otherwise. */
    private ArrayNode trickplay(final Catalogue.Title t) throws IOException {
        final String stream = t == null || !t.playable() ? null : t.data.has("stream") ? t.data.path("stream").asText() : "feature";
        return stream == null || bif("media/" + stream + "/", 0) == null ? arr()
                : arr(obj("url", mBase + "media/" + t.asin + "/" + stream + ".ism/Trickplay.bif"));
    }

    /**
     * Bundles a stream's frame images, one every 2 seconds from frame_0.jpg on, as a BIF file: a 64-byte header (magic,
     * version, image count and timecode multiplier, little-endian, at byte 12), an index of (timestamp, offset) pairs
     * closed by a 0xffffffff entry at the end offset, then the images; null when the stream has none. A stream of the
     * given length (seconds; 0 for the folder's own) has a frame every 2 seconds of it, the folder's frames repeating.
     */
    private static byte[] bif(final String stream, final long seconds) throws IOException {
        final List<byte[]> frames = new ArrayList<>();
        for (byte[] frame; (frame = resource(stream + "frame_" + frames.size() * 2000 + ".jpg")) != null; ) {
            frames.add(frame);
        }
        if (frames.isEmpty()) {
            return null;
        }
        final int count = seconds <= 0 ? frames.size() : (int) ((seconds + 1) / 2);
        final java.nio.ByteBuffer index = java.nio.ByteBuffer.allocate(64 + (count + 1) * 8)
                .order(java.nio.ByteOrder.LITTLE_ENDIAN);
        index.put(new byte[] {(byte) 0x89, 'B', 'I', 'F', 0x0d, 0x0a, 0x1a, 0x0a}).putInt(0)
                .putInt(count).putInt(1000).position(64);
        final ByteArrayOutputStream images = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            index.putInt(i * 2).putInt(index.capacity() + images.size());
            images.write(frames.get(i % frames.size()));
        }
        index.putInt(-1).putInt(index.capacity() + images.size());
        final ByteArrayOutputStream bif = new ByteArrayOutputStream();
        bif.write(index.array());
        images.writeTo(bif);
        return bif.toByteArray();
    }

    private static byte[] resource(final String name) throws IOException {
        try (InputStream in = CatalogueServer.class.getResourceAsStream(Catalogue.RESOURCE_ROOT + name)) {
            return in == null ? null : readAll(in);
        }
    }

    private static Reply file(final String name, final String contentType) throws IOException {
        final byte[] data = name.contains("..") ? null : resource(name);
        return data == null ? null : new Reply(200, contentType, data);
    }

    private static Reply json(final JsonNode document) throws IOException {
        return new Reply(200, "application/json", Catalogue.MAPPER.writeValueAsBytes(document));
    }

    /** @return the partner service's answer: {"statusCode": "SUCCESS", "body": body}. */
    private static Reply success(final JsonNode body) throws IOException {
        return json(obj("statusCode", "SUCCESS", "body", body));
    }

    /** @return the partner service's error answer, whose message.body.code the app reads. */
    private static Reply error(final String code, final String message) throws IOException {
        return json(obj("statusCode", "ERROR", "message", obj("statusCode", "ERROR",
                "body", obj("code", code, "message", message))));
    }

    // ---- partner service endpoints ----

    private Catalogue.Title title(final Map<String, String> params, final String name) {
        return mCatalogue.get(params.get(name));
    }

    private ObjectNode page(final List<Catalogue.Title> titles, final Map<String, String> params) {
        final int start = Math.max(0, Math.min(titles.size(), intParam(params, "StartIndex", 0)));
        final int count = Math.max(0, intParam(params, "NumberOfResults", titles.size()));
        final List<Catalogue.Title> page = titles.subList(start, Math.min(titles.size(), start + count));
        final ArrayNode list = arr();
        for (final Catalogue.Title t : page) {
            list.add(mCatalogue.toJson(t, mBase));
        }
        return obj("titles", list, "totalResults", titles.size(), "startIndex", start, "endIndex", start + page.size());
    }

    private static int intParam(final Map<String, String> params, final String name, final int fallback) {
        try {
            return params.containsKey(name) ? Integer.parseInt(params.get(name).trim()) : fallback;
        } catch (final NumberFormatException e) {
            return fallback;
        }
    }

    private Map<String, String> withDefault(final Map<String, String> params, final String name, final String value) {
        final Map<String, String> copy = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        copy.put(name, value);
        copy.putAll(params);
        return copy;
    }

    private List<Catalogue.Title> library(final Map<String, String> params) {
        final List<Catalogue.Title> pool = new ArrayList<>();
        for (final Catalogue.Title owned : mCatalogue.owned()) {
            pool.add(owned);
            pool.addAll(owned.children);
        }
        return mCatalogue.select(pool, withDefault(params, "OrderBy", "order_date DESC"), null);
    }

    private List<Catalogue.Title> watchlist(final Map<String, String> params) {
        final Map<String, Long> dates = mCatalogue.watchlist();
        final List<Catalogue.Title> pool = new ArrayList<>();
        for (final String asin : dates.keySet()) {
            pool.add(mCatalogue.get(asin));
        }
        final Map<String, String> query = withDefault(params, "OrderBy", "date_added DESC");
        query.putIfAbsent("ContentType", "Movie,TVSeason");
        return mCatalogue.select(pool, query, dates);
    }

    private Reply watchlistChange(final Map<String, String> params, final boolean add) throws IOException {
        final Catalogue.Title t = title(params, "titleId");
        if (t == null) {
            return error("CDP.Discovery.InvalidTitle", "Unknown title " + params.get("titleId"));
        }
        final boolean changed = add ? mCatalogue.addToWatchlist(t) : mCatalogue.removeFromWatchlist(t);
        final String message = (changed ? "" : "Already ") + (add ? "added to" : "removed from") + " Watchlist";
        return success(obj("message", message, "numListsInResponse", 1, "listInfo", arr(Catalogue.watchlistInfo())));
    }

    /** The stream URLs of a title the account may watch; CDP.Playback.* errors otherwise. */
    private Reply urls(final Map<String, String> params, final String kind, final boolean sets) throws IOException {
        final Catalogue.Title t = title(params, "asin");
        final boolean trailer = "trailer".equals(kind);
        final String stream = t == null ? null : trailer ? t.data.path("trailer").getTextValue()
                : t.playable() ? (t.data.has("stream") ? t.data.path("stream").asText() : "feature") : null;
        final boolean allowed = t != null && stream != null && (trailer || mCatalogue.entitled(t))
                && (!"download".equals(kind) || mCatalogue.ownership(t) != null);
        if (!allowed) {
            return "download".equals(kind) ? error("CDP.Playback.NoAvailableDownloads", "No download rights")
                    : error("CDP.Playback.NoAvailableStreams", "No stream for " + params.get("asin"));
        }
        final ObjectNode url = obj("url", mBase + "media/" + t.asin + (trailer ? "-T/" : "/") + stream + ".ism/Manifest", "cdn", "catalogue",
                "urlSetId", t.asin + "-" + stream, "encodeId", stream + "-hd");
        return success(sets ? obj("urlSets", arr(obj("urlSetId", t.asin + "-" + stream, "encodeId", stream + "-hd",
                "urls", arr(url)))) : obj("urls", arr(url)));
    }

    /**
     * The titles of asinList; with fullSeasonDP=true a season or episode brings its season, the season's
     * episodes and the series' other seasons too (the detail page's single call).
     */
    private List<Catalogue.Title> asinDetails(final Map<String, String> params) {
        final java.util.Set<Catalogue.Title> result = new java.util.LinkedHashSet<>();
        for (final String asin : Catalogue.split(params.get("asinList"))) {
            final Catalogue.Title t = mCatalogue.get(asin);
            if (t == null) {
                continue;
            }
            final Catalogue.Title season = t.is("EPISODE") ? t.parent : t.is("SEASON") ? t : null;
            if ("true".equals(params.get("fullSeasonDP")) && season != null) {
                // In order: the season, its episodes by number, the series' seasons by number.
                result.add(season);
                result.addAll(season.children);
                if (season.parent != null) {
                    result.addAll(season.parent.children);
                }
            } else {
                result.add(t);
            }
        }
        return new ArrayList<>(result);
    }

    /** Keeps a reported clickstream batch. */
    private Reply clickstream(final Map<String, String> params) throws IOException {
        mClickstreamReports.add(params.containsKey(JSON_BODY) ? params.get(JSON_BODY) : new TreeMap<>(params).toString());
        return success(obj());
    }

    private void registerEndpoints() {
        final Map<String, Endpoint> e = mEndpoints;
        e.put("misc/getserverconfig", p -> {
            final JsonNode config = mCatalogue.root().path("serverConfig");
            final ArrayNode values = arr();
            final Map<String, String> settings = new TreeMap<>();
            final Iterator<Map.Entry<String, JsonNode>> it = config.path("additionalConfig").getFields();
            while (it.hasNext()) {
                final Map.Entry<String, JsonNode> entry = it.next();
                settings.put(entry.getKey(), entry.getValue().asText().replace("${server}", mRoot));
            }
            settings.putAll(mServerConfig);
            for (final Map.Entry<String, String> setting : settings.entrySet()) {
                values.add(obj("key", setting.getKey(), "value", setting.getValue()));
            }
            return success(obj("url", mBase, "playbackAllowed", config.path("playbackAllowed").asBoolean(),
                    "additionalConfig", obj("values", values)));
        });
        // The blast client's server config: the data's blastConfig as the JSON text of its blastConfigJSON value.
        e.put("usage/getserverconfig", p -> json(obj("message", obj("statusCode", "SUCCESS", "body", obj("additionalConfig",
                obj("values", arr(obj("key", "blastConfigJSON", "value",
                        mCatalogue.root().path("blastConfig").toString().replace("${server}", mRoot)))))))));
        e.put("ping", p -> new Reply(200, "text/plain", ("ok " + mCatalogue.root().path("serverConfig").path("additionalConfig")
                .path("limitedDetectionPingResponse").asText()).getBytes(StandardCharsets.UTF_8)));
        e.put("catalog/getcategorylist", p -> success(mDocuments.categoryList(mBase)));
        e.put("catalog/browse", p -> success(page(mCatalogue.select(mCatalogue.titles(), p, null), p)));
        e.put("catalog/getasindetails", p -> {
            final ArrayNode titles = arr();
            for (final Catalogue.Title t : asinDetails(p)) {
                final ObjectNode title = mCatalogue.toJson(t, mBase);
                // Asked for list information, the service answers an empty listInfo for a title on no list.
                if ("true".equals(p.get("listInformationRequired")) && !title.has("listInfo")) {
                    title.putArray("listInfo");
                }
                titles.add(title);
            }
            return success(obj("titles", titles, "totalResults", titles.size(), "startIndex", 0, "endIndex", titles.size()));
        });
        e.put("catalog/search", p -> success(page(p.containsKey("searchString")
                ? mCatalogue.select(mCatalogue.titles(), p, null) : new ArrayList<Catalogue.Title>(), p)));
        e.put("catalog/getsearchsuggestions", p -> {
            final String prefix = p.getOrDefault("searchString", "").trim().toLowerCase(Locale.US);
            // As the service does, the answer starts with the typed text itself, then the completions.
            final ArrayNode suggestions = prefix.isEmpty() ? arr() : arr(p.get("searchString"));
            for (final Catalogue.Title t : mCatalogue.titles()) {
                final String name = (t.is("SEASON") ? t.parent.title : t.title);
                if (!prefix.isEmpty() && (t.is("MOVIE") || t.is("SERIES")) && name.toLowerCase(Locale.US).contains(prefix)) {
                    suggestions.add(name);
                }
            }
            return success(obj("suggestions", suggestions));
        });
        e.put("catalog/getsimilarities", p -> {
            final Catalogue.Title t = title(p, "asin");
            final List<Catalogue.Title> similar = new ArrayList<>();
            for (final Catalogue.Title other : mCatalogue.select(mCatalogue.titles(), withDefault(p, "ContentType", "Movie,TVSeason"), null)) {
                for (final JsonNode genre : t == null || other == t ? arr() : t.inherited("genres")) {
                    if (other.inherited("genres").toString().contains(genre.toString()) && !similar.contains(other)) {
                        similar.add(other);
                    }
                }
            }
            final ObjectNode body = page(similar, p);
            body.put("simsGalleryLabel", "Customers also watched");
            return success(body);
        });
        e.put("catalog/getcustomerreviews", p -> title(p, "asin") == null ? error("CDP.Catalog.InvalidTitle", "Unknown title")
                : success(mDocuments.reviews(title(p, "asin"))));
        e.put("catalog/gettrickplayurl", p -> success(obj("frameImagesURLInfo", trickplay(title(p, "asin")))));
        e.put("catalog/getstreamingurls", p -> urls(p, "feature", false));
        e.put("catalog/getstreamingurlsets", p -> urls(p, "feature", true));
        e.put("catalog/getstreamingtrailerurls", p -> urls(p, "trailer", false));
        e.put("catalog/getcontenturls", p -> urls(p, "download", false));
        e.put("discovery/getwatchlist", p -> {
            final ObjectNode body = page(watchlist(p), p);
            body.put("listInfo", Catalogue.watchlistInfo());
            return success(body);
        });
        e.put("discovery/getlistcontents", p -> success(page(watchlist(p), p)));
        e.put("discovery/addtitletolist", p -> watchlistChange(p, true));
        e.put("discovery/removetitlefromlist", p -> watchlistChange(p, false));
        e.put("discovery/nextup", p -> {
            final Catalogue.Title t = title(p, "asin");
            final List<Catalogue.Title> next = new ArrayList<>();
            if (t != null && t.is("EPISODE")) {
                final List<Catalogue.Title> episodes = new ArrayList<>();
                for (final Catalogue.Title season : t.parent.parent == null ? Collections.singletonList(t.parent) : t.parent.parent.children) {
                    episodes.addAll(season.children);
                }
                final int i = episodes.indexOf(t);
                if (i + 1 < episodes.size()) {
                    next.add(episodes.get(i + 1));
                }
            }
            return success(page(next, p));
        });
        e.put("discovery/getcontentfromsource", p -> {
            final List<Catalogue.Title> ready = new ArrayList<>();
            for (final Catalogue.Title t : mCatalogue.select(mCatalogue.titles(), withDefault(p, "ContentType", "Movie,TVEpisode"), null)) {
                if (mCatalogue.entitled(t)) {
                    ready.add(t);
                }
            }
            return success(page(ready, p));
        });
        e.put("discovery/getsections", p -> json(mDocuments.sections(mBase)));
        e.put("library/getlibrary", p -> success(page(library(p), p)));
        e.put("library/getrecentpurchases", p -> success(page(library(withDefault(p, "OrderBy", "order_date DESC")), p)));
        e.put("library/purchase", p -> error("CDP.Purchase.InvalidAccountSettings.NoDefaultCC",
                "The account has no payment method; nothing was bought."));
        e.put("usage/updatestream", p -> {
            final Catalogue.Title t = title(p, "asin");
            if (t != null && p.containsKey("timecode")) {
                mCatalogue.bookmark(t, intParam(p, "timecode", 0));
            }
            return success(obj("callbackIntervalInSeconds", 60));
        });
        e.put("usage/reportclickstream", this::clickstream);
        e.put("usage/reportevent", p -> {
            mQosEvents.add(new TreeMap<>(p));
            return success(obj());
        });
        e.put("licensing/release", p -> success(obj()));
        e.put("licensing/bulkrelease", p -> success(obj()));
        e.put("licensing/consume", p -> success(obj()));
        e.put("usage/reportusageclickstream", this::clickstream);
        e.put("subtitle/getsubtitleurls", p -> title(p, "asin") == null ? error("CDP.Catalog.InvalidTitle", "Unknown title")
                : success(obj("subtitles", mCatalogue.subtitles(title(p, "asin"), mBase))));
        e.put("subtitle/getpresets", p -> {
            final ObjectNode presets = (ObjectNode) Catalogue.MAPPER.readTree(mCatalogue.root().path("subtitlePresets").toString());
            for (final JsonNode preset : presets) {
                ((ObjectNode) preset).put("uri", mBase + preset.path("uri").asText());
            }
            return success(presets);
        });
        e.put("drm/getplayreadylicense", p -> {
            final ArrayNode responses = arr();
            for (final String asin : Catalogue.split(p.getOrDefault("asinList", ""))) {
                responses.add(obj("asin", asin, "statusCode", "DENIED",
                        "message", "The licence server stand-in grants no licences."));
            }
            return success(obj("requestResponses", responses));
        });
        e.put("devices/getdevices", p -> {
            final ArrayNode devices = arr();
            final boolean primaryOnly = "AIVPrimaryScreens".equals(p.get("filter"));
            for (final JsonNode device : mCatalogue.root().path("devices")) {
                if (!primaryOnly || device.path("primaryScreen").asBoolean()) {
                    devices.add(device);
                }
            }
            return success(obj("devices", devices));
        });
        e.put("link/validatepin", p -> json(obj("message", obj("statusCode", "SUCCESS",
                "body", mCatalogue.pinMatches(p.get("pin"))))));
        e.put("interaction/primesignup", p -> success(obj("result", obj("type", "Page", "message",
                "<html><body><script>function initialize(body, locale) {}</script>"
                        + "<p>Prime sign-up is not available: this account has no payment method.</p></body></html>"))));
    }
}
