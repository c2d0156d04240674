/*
 * Reads an X-Ray JSON document from an input stream in one streaming pass and turns it into lookup
 * indexes of scenes, timed events and elements: actors, characters, facts, music items and
 * soundtrack albums. parse() walks the root object, descends only into "resource", and hands each
 * known field to a reusable nested parser; a ParseAction then stores each parsed result in the
 * matching index. After the stream is read, the scene index sorts events and attaches them to
 * scenes, then actors and characters are cross-linked, then display lists are ordered, in that
 * order, because each step reads what the one before it leaves. The getters are meant to be read
 * after parse() has returned, and the parsers keep mutable builders, so one instance is used from
 * one thread.
 */
package com.amazon.avod.imdb.xray;

import com.amazon.avod.imdb.IMDbImageData;
import com.amazon.avod.imdb.IMDbKnownFor;
import com.amazon.avod.imdb.IMDbParseUtilities;
import com.amazon.avod.imdb.xray.elements.MusicProduct;
import com.amazon.avod.imdb.xray.elements.MusicProductId;
import com.amazon.avod.imdb.xray.elements.RelatedCharacter;
import com.amazon.avod.imdb.xray.elements.RelatedName;
import com.amazon.avod.imdb.xray.elements.XrayActor;
import com.amazon.avod.imdb.xray.elements.XrayCharacter;
import com.amazon.avod.imdb.xray.elements.XrayElement;
import com.amazon.avod.imdb.xray.elements.XrayElement.XrayElementType;
import com.amazon.avod.imdb.xray.elements.XrayFact;
import com.amazon.avod.imdb.xray.elements.XrayMusic;
import com.amazon.avod.imdb.xray.elements.XraySoundtrackAlbum;
import com.amazon.avod.imdb.xray.events.XrayElementEvent;
import com.amazon.avod.imdb.xray.events.XrayScene;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.EnumUtils;
import com.amazon.avod.util.compare.NullSafeComparator;
import com.amazon.avod.util.io.Closer;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ParseAction;
import com.amazon.org.codehaus.jackson.JsonFactory;
import com.amazon.org.codehaus.jackson.JsonParseException;
import com.amazon.org.codehaus.jackson.JsonParser;
import com.amazon.org.codehaus.jackson.JsonToken;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * This is an index layer over a response for an "X-Ray" query for a given titleId (Xray item ID). This index is made
 * up of {@link XrayElementEvent} items which each represent an event in a piece of video content in which an X-Ray
 * element appears.
 */
@NotThreadSafe
class XrayIndexJsonParsingImpl implements XrayIndex {

    /**
     * Profiler trace names. The parse marker is also suffixed with each root field name inside the
     * loop, e.g. "XrayIndexJsonParsingImpl:parse:resource", so time spent on each root field is
     * traced separately at depth 3.
     */
    private static final String TRACE_MARKER_CREATE_JSON_PARSER = "XrayIndexJsonParsingImpl:parse:createJsonParser";
    private static final String TRACE_MARKER_BUILD_ACTOR_CHARACTER_MAPPING = "XrayIndexJsonParsingImpl:buildActorCharacterMapping";
    private static final String TRACE_MARKER_PARSE = "XrayIndexJsonParsingImpl:parse";
    private static final String TRACE_MARKER_SCENE_EVENT_INDEX_BUILD = "SceneEventIndex:build";
    
    /**
     * One factory is shared by every instance; each parse() call creates its own JsonParser from
     * it over that instance's stream.
     */
    private static final JsonFactory JSON_FACTORY = new JsonFactory();
    /**
     * Pattern for actor "birthDate" values such as "1975-03-09". SimpleDateFormat keeps mutable
     * parse state, and this instance is static, so it is used by one thread at a time.
     */
    public static final SimpleDateFormat IMDB_JSON_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The -1 sentinel is the default handed to nextIntValue for scene and event "when" pairs, and
     * it is also the "not seen" default for image width and height and for knownFor years, which
     * is why those checks compare against -1 or against values of zero or below.
     */
    private static final int INVALID_TIMECODE = -1;

    /**
     * All the parsers needed to parse an XRAY JSON into a set of {@link XrayElementEvent}.
     */
    @VisibleForTesting
    static class JacksonParsers {
        // Event Parsers
        public final XrayEventParser eventParser = new XrayEventParser();
        /**
         * Each parser holds its own reusable builder and resets it at the start of every parse
         * call, so these instances must not serve two documents at once; each
         * XrayIndexJsonParsingImpl creates its own JacksonParsers.
         */
        public final XraySceneParser sceneParser = new XraySceneParser();
        // XrayElement parsers
        public final XrayActorParser actorElementParser = new XrayActorParser();
        public final XrayCharacterParser characterElementParser = new XrayCharacterParser();
        public final XrayFactParser factElementParser = new XrayFactParser();
        public final XrayMusicParser musicElementParser = new XrayMusicParser();
        /**
         * Keeps a running album counter across calls, so album ids are numbered in the order
         * albums appear in this document's array.
         */
        public final XraySoundtrackAlbumParser soundtrackElementParser = new XraySoundtrackAlbumParser();
        // Ordering
        public final XrayOrderingParser orderingParser = new XrayOrderingParser();
    }

    // X-Ray metadata fields.
    private String mId;
    /**
     * Set from the "externalId" string inside "resource"; parse() fails when it was never seen.
     */
    private String mIdConstant;
    /**
     * Set from the "provider" string inside "resource"; also required by parse().
     */
    private String mDocumentProvider;
    /**
     * Built from the "nameOrdering" array and left null when that field is absent. It sorts events
     * inside the scene index and actors' display list, and is cleared once parse() has used it;
     * the character comparator is kept.
     */
    private ParsedOrderingComparator<String> mActorIdComparator;
    private ParsedOrderingComparator<String> mCharacterIdComparator;

    /**
     * Not read until parse(). The parser created over it is closed in parse()'s finally block.
     */
    private final InputStream mInputStream;
    /**
     * This is an index layer mapping scene time codes to a set of {@code XrayElementEvent} objects. Elements that do
     * not map to any known scene will be ignored, but none should exist.
     */
    private final SceneEventsIndex mSceneEventsIndex = new SceneEventsIndex();
    /**
     * Index for storing the set of {@link XrayActor}s which can be indexed by their element ID.
     */
    private final MutableElementIndex<XrayActor> mActorIndexImpl;
    /**
     * Index for storing the set of {@link XrayCharacter}s which can be indexed by their element ID.
     */
    private final MutableElementIndex<XrayCharacter> mCharacterIndexImpl;
    /**
     * Index for storing the set of {@link XrayFact}s which can be indexed by their element ID.
     */
    private final MutableElementIndex<XrayFact> mFactIndexImpl;
    /**
     * Index for storing the set of {@link XrayMusic}s which can be indexed by their element ID.
     */
    private final MutableElementIndex<XrayMusic> mMusicIndexImpl;
    /**
     * Index for storing the list of {@link XraySoundtrackAlbum}s.
     */
    private final SoundtrackAlbumIndex mSoundtrackIndexImpl;
    
    /**
     * Maps each element type to the same index objects held in the fields above, so anything
     * stored through a field is visible through getElementIndex and getElement.
     */
    private final Map<XrayElementType, ElementIndex<? extends XrayElement>> mElementIndexMap;
    /**
     * {@code JacksonParser} implementations as fields to avoid the GC overhead with re-instantiation.
     */
    private final JacksonParsers mParsers;
    
    /**
     * This action will attempt to parse the next scene at the current point in the stream and store it in the
     * {@link #mSceneEventsIndex}.
     */
    private final ParseAction mSceneParseAction = new ParseAction() {
        @Override
        public void perform(final JsonParser jp) throws JsonParseException, IOException {
            // A null scene is dropped. A non-null scene is keyed by its start time, so a later
            // scene with the same start time replaces the earlier one.
            final XrayScene scene = mParsers.sceneParser.parse(jp);
            if (scene != null) {
                mSceneEventsIndex.putScene(scene);
            }
        }
    };

    /**
     * This action will attempt to parse the next event at the current point in the stream and store it in the
     * {@link #mSceneEventsIndex}.
     */
    private final ParseAction mEventParseAction = new ParseAction() {
        @Override
        public void perform(final JsonParser jp) throws JsonParseException, IOException {
            // putEvent keeps only actor, music and fact events; any other element type is logged
            // and dropped.
            final XrayElementEvent event = mParsers.eventParser.parse(jp);
            if (event != null) {
                mSceneEventsIndex.putEvent(event);
            }
        }
    };

    /**
     * This action will attempt to parse the next actor at the current point in the stream, and store it in the
     * {@link #mActorIndexImpl}.
     */
    private final ParseAction mActorParseAction = new ParseAction() {
        @Override
        public void perform(final JsonParser jp) throws JsonParseException, IOException {
            // Actors are keyed by their id, so a second actor with the same id replaces the first
            // one.
            final XrayActor actor = mParsers.actorElementParser.parse(jp);
            if (actor != null) {
                mActorIndexImpl.put(actor);
            }
        }
    };

    /**
     * This action will attempt to parse the next character at the current point in the stream, and store it in the
     * {@link #mCharacterIndexImpl}.
     */
    private final ParseAction mCharacterParseAction = new ParseAction() {
        @Override
        public void perform(final JsonParser jp) throws JsonParseException, IOException {
            // Characters are keyed by id like actors; the map key around the JSON value plays no
            // part.
            final XrayCharacter character = mParsers.characterElementParser.parse(jp);
            if (character != null) {
                mCharacterIndexImpl.put(character);
            }
        }
    };

    /**
     * This action will attempt to parse the next fact at the current point in the stream, and store it in the
     * {@link #mFactIndexImpl}.
     */
    private final ParseAction mFactParseAction = new ParseAction() {
        @Override
        public void perform(final JsonParser jp) throws JsonParseException, IOException {
            final XrayFact fact = mParsers.factElementParser.parse(jp);
            if (fact != null) {
                mFactIndexImpl.put(fact);
            }
        }
    };

    /**
     * This action will attempt to parse the next music item at the current point in the stream and store it in
     * the {@link #mMusicIndexImpl}.
     */
    private final ParseAction mMusicParseAction = new ParseAction() {
        @Override
        public void perform(final JsonParser jp) throws JsonParseException, IOException {
            final XrayMusic music = mParsers.musicElementParser.parse(jp);
            if (music != null) {
                mMusicIndexImpl.put(music);
            }
        }
    };

    /**
     * This action will attempt to parse the next soundtrack album at the current point in the stream and store it in
     * the {@link #mSoundtrackIndexImpl}.
     */
    private final ParseAction mSoundtrackParseAction = new ParseAction() {
        @Override
        public void perform(final JsonParser jp) throws JsonParseException, IOException {
            // Albums are appended, so the display list keeps the order of the "soundtrackAlbums"
            // array.
            final XraySoundtrackAlbum soundtrackAlbum = mParsers.soundtrackElementParser.parse(jp);
            if (soundtrackAlbum != null) {
                mSoundtrackIndexImpl.add(soundtrackAlbum);
            }
        }
    };
  
    /**
     * Only wires up empty indexes and parsers; no JSON is read until parse() is called.
     */
    XrayIndexJsonParsingImpl(final InputStream inputStream) {
        mInputStream = inputStream;
        mActorIndexImpl = new ElementIndexImpl<XrayActor>();
        mCharacterIndexImpl = new ElementIndexImpl<XrayCharacter>();
        mFactIndexImpl = new ElementIndexImpl<XrayFact>();
        mMusicIndexImpl = new ElementIndexImpl<XrayMusic>();
        mSoundtrackIndexImpl = new SoundtrackAlbumIndex();

        // Five indexes are registered here, one per type, wrapped by EnumUtils.checkFullMapping.
        // getElementIndex casts entries without a check, so each index must hold elements of the
        // type it is stored under.
        mElementIndexMap = EnumUtils.checkFullMapping(XrayElementType.class, ImmutableMap.<XrayElementType, ElementIndex<? extends XrayElement>>of(
                XrayElementType.ACTOR, mActorIndexImpl,
                XrayElementType.CHARACTER, mCharacterIndexImpl,
                XrayElementType.FACT, mFactIndexImpl,
                XrayElementType.MUSIC, mMusicIndexImpl,
                XrayElementType.ALBUM, mSoundtrackIndexImpl)
        );

        // Created per instance so builders and the album counter are never shared between
        // documents.
        mParsers = new JacksonParsers();
    }

    /**
     * Parses the X-Ray metadata and the {@link XrayElementEvent}s and {@link XrayScene}s.
     *
     * @throws IOException if a JSON parsing error has occurred
     */
    public void parse() throws IOException {
        // Depth 2 covers the whole parse; parser creation, each root field and the build steps are
        // traced at depth 3.
        Profiler.beginTrace(TRACE_MARKER_PARSE, 2);
        // Collects the parser so it is closed in the finally block even when a validation check
        // throws; in that case the exception propagates and the index-building steps after the try
        // are never reached.
        final Closer closer = new Closer();
        try {
            Profiler.beginTrace(TRACE_MARKER_CREATE_JSON_PARSER, 3);
            final JsonParser jp = closer.add(JSON_FACTORY.createJsonParser(mInputStream));
            Profiler.endTrace(TRACE_MARKER_CREATE_JSON_PARSER, 3);

            //grab the root object and start iterating through the fields
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.nextToken(), jp);
            // Each pass lands on a root field name; the nextToken below moves onto that field's
            // value before the name is compared.
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                final String rootFieldName = jp.getCurrentName();
                final String loopTraceMarker = TRACE_MARKER_PARSE + ":" + rootFieldName;
                Profiler.beginTrace(loopTraceMarker, 3);
                final JsonToken rootToken = jp.nextToken();
                // Only the "resource" object is descended into; the value of any other root field
                // goes to skipIfNestedObject.
                if ("resource".equals(rootFieldName)) {
                    JsonValidator.checkEqual(JsonToken.START_OBJECT, rootToken, jp);

                    while (JsonValidator.isInsideObject(jp.nextToken())) {
                        final String fieldName = jp.getCurrentName();
                        final JsonToken token = jp.nextToken();

                        // Each helper is entered with the current token on the field's value and
                        // must leave the parser on that value's last token, so the loop's next
                        // nextToken reads the following field name.
                        if ("names".equals(fieldName)) {
                            parseNames(jp);
                        } else if ("scenes".equals(fieldName)) {
                            parseScenes(jp);
                        } else if ("events".equals(fieldName)) {
                            parseEvents(jp);
                        } else if ("nameOrdering".equals(fieldName)) {
                            // The ordering arrays may come before or after "names" and "events",
                            // because their comparators are only used after the whole stream has
                            // been read.
                            parseNameOrdering(jp);
                        } else if ("characterOrdering".equals(fieldName)) {
                            parseCharacterOrdering(jp);
                        } else if ("characters".equals(fieldName)) {
                            parseCharacters(jp);
                        } else if ("soundtrackItems".equals(fieldName)) {
                            parseMusic(jp);
                        } else if ("soundtrackAlbums".equals(fieldName)) {
                            parseSoundtrackAlbums(jp);
                        } else if ("facts".equals(fieldName)) {
                            parseFacts(jp);
                        } else if ("id".equals(fieldName)) {
                            // "id" must be a string token; any other token makes checkEqual fail
                            // the parse.
                            JsonValidator.checkEqual(JsonToken.VALUE_STRING, token, jp);
                            mId = jp.getText();
                        } else if ("externalId".equals(fieldName)) {
                            JsonValidator.checkEqual(JsonToken.VALUE_STRING, token, jp);
                            mIdConstant = jp.getText();
                        } else if ("provider".equals(fieldName)) {
                            JsonValidator.checkEqual(JsonToken.VALUE_STRING, token, jp);
                            mDocumentProvider = jp.getText();
                        } else {
                            JsonParsingUtils.skipIfNestedObject(token, jp);
                        }
                    }
                } else {
                    JsonParsingUtils.skipIfNestedObject(rootToken, jp);
                }
                Profiler.endTrace(loopTraceMarker, 3);
            }

            // Checked only after the whole root has been read, so these three fields may appear
            // anywhere inside "resource".
            JsonValidator.checkState(mId != null, jp, "'id' is required at the root level");
            JsonValidator.checkState(mIdConstant != null, jp, "'externalId' is required at the root level");
            JsonValidator.checkState(mDocumentProvider != null, jp, "'provider' is required at the root level");
        } finally {
            closer.close();
        }
    
        // Order matters: build() sorts events with the actor ordering and removes actor events not
        // attached to a scene; buildActorCharacterMapping then only sees the surviving actor
        // events; buildOrderedLists still needs mActorIdComparator, which is cleared only after it
        // runs.
        mSceneEventsIndex.build(mActorIdComparator);
        buildActorCharacterMapping();
        buildOrderedLists();
    
        // Parsing is complete, drop temporary references.
        mActorIdComparator = null;
        Profiler.endTrace(TRACE_MARKER_PARSE, 2);
    }

    /**
     * Creates a mapping between an X-Ray {@link XrayActor} and an {@link XrayCharacter}.
     */
    private void buildActorCharacterMapping() {
        // Example: a surviving event for actor "nm1" with character name "Ann" and character id
        // "ch1" gives actor nm1 a RelatedCharacter("ch1", "Ann"), and character ch1 records actor
        // id "nm1".
        Profiler.beginTrace(TRACE_MARKER_BUILD_ACTOR_CHARACTER_MAPPING, 3);

        // These are the events left after build(), so actor events whose start falls outside every
        // scene, and repeat appearances dropped there, take no part in the mapping.
        for (final XrayElementEvent event : mSceneEventsIndex.getEvents()) {
            if (event.getElementType() == XrayElementType.ACTOR) {
                final String actorId = event.getElementId();
                final XrayActor actor = mActorIndexImpl.getElement(actorId);
                // An actor event whose id has no entry in the "names" map is logged and skipped;
                // the character link below is skipped too.
                if (actor == null) {
                    DLog.warnf("No cast member found for this actor event, parse error for castId: %s", actorId);
                } else {
                    final String characterName = event.getCharacterName();
                    // The character name is required for the actor's link, while the character id
                    // passed alongside may be null.
                    if (characterName != null) {
                        actor.registerCharacter(new RelatedCharacter(event.getCharacterId(), characterName));
                    }
                    final String characterId = event.getCharacterId();
                    // The reverse link needs both a character id on the event and an entry for it
                    // in the "characters" map; otherwise it is skipped without a log.
                    if (characterId != null) {
                        final XrayCharacter existingCharacter = mCharacterIndexImpl.getElement(characterId);
                        if (existingCharacter != null) {
                            existingCharacter.registerActorId(event.getElementId());
                        }
                    }
                }
            }
        }
        Profiler.endTrace(TRACE_MARKER_BUILD_ACTOR_CHARACTER_MAPPING, 3);
    }

    /**
     * Creates the ordered lists for the various X-Ray element types.
     */
    private void buildOrderedLists() {
        // With an ordering present, only elements whose id appears in it reach the display list.
        // Example: ordering ["nm2","nm1"] with actors nm1, nm2 and nm3 gives the list [nm2, nm1],
        // while getElement("nm3") still finds nm3.
        final ParsedOrderingComparator<XrayActor> actorComparator = findComparator(mActorIdComparator);
        mActorIndexImpl.buildOrderedList(actorComparator);

        final ParsedOrderingComparator<XrayCharacter> characterComparator = findComparator(mCharacterIdComparator);
        mCharacterIndexImpl.buildOrderedList(characterComparator);

        // Currently no ordering for facts/music.
        mFactIndexImpl.buildOrderedList(null);
        // A null comparator keeps every fact and music item, in HashMap iteration order.
        // Soundtrack albums take no part here; their index keeps the order of the JSON array.
        mMusicIndexImpl.buildOrderedList(null);
    }

    /**
     * Creates a more specific comparator from a generic parsed comparator.
     * @param elementIdComparator generic comparator that handles the comparison of the IDs for {@link XrayActor} or an {@link XrayCharacter}
     * @return specific comparator for the given parameterized type of {@link XrayElementType}
     */
    @Nullable
    private <T extends XrayElement> ParsedOrderingComparator<T> findComparator(@Nullable final ParsedOrderingComparator<String> elementIdComparator) {
        // Adapts an id comparator to elements by comparing and looking up each element's getId().
        // A null input gives a null result, which makes buildOrderedList keep all elements
        // unsorted.
        return elementIdComparator == null ? null : new ParsedOrderingComparator<T>() {
            @Override
            public int compare(final T lhs, final T rhs) {
                return elementIdComparator.compare(lhs.getId(), rhs.getId());
            }

            @Override
            public boolean containsKey(final T element) {
                return elementIdComparator.containsKey(element.getId());
            }
        };
    }
    
    private void parseNameOrdering(final JsonParser jp) throws IOException, JsonParseException {
        // A second "nameOrdering" field would replace the comparator built from the first.
        mActorIdComparator = mParsers.orderingParser.parse(jp);
    }
    
    private void parseCharacterOrdering(final JsonParser jp) throws IOException, JsonParseException {
        mCharacterIdComparator = mParsers.orderingParser.parse(jp);
    }

    private void parseScenes(final JsonParser jp) throws IOException, JsonParseException {
        // "scenes", "events" and "soundtrackAlbums" are JSON arrays whose entries each go to the
        // matching ParseAction.
        JsonParsingUtils.forEachInArray(jp, mSceneParseAction);
    }

    private void parseEvents(final JsonParser jp) throws IOException, JsonParseException {
        JsonParsingUtils.forEachInArray(jp, mEventParseAction);
    }

    private void parseNames(final JsonParser jp) throws IOException, JsonParseException {
        // "names", "facts", "characters" and "soundtrackItems" are JSON maps; only their values
        // are parsed, and each element's own "id" field, not the map key, decides where it is
        // indexed.
        JsonParsingUtils.forEachValueInMap(jp, mActorParseAction);
    }

    private void parseFacts(final JsonParser jp) throws JsonParseException, IOException {
        JsonParsingUtils.forEachValueInMap(jp, mFactParseAction);
    }
    
    private void parseCharacters(final JsonParser jp) throws JsonParseException, IOException {
        JsonParsingUtils.forEachValueInMap(jp, mCharacterParseAction);
    }

    /**
     * Entries of "soundtrackItems" become XrayMusic elements.
     */
    private void parseMusic(final JsonParser jp) throws JsonParseException, IOException {
        JsonParsingUtils.forEachValueInMap(jp, mMusicParseAction);
    }

    private void parseSoundtrackAlbums(final JsonParser jp) throws JsonParseException, IOException {
        JsonParsingUtils.forEachInArray(jp, mSoundtrackParseAction);
    }
    
    
    @VisibleForTesting
    public int getEventCount() {
        // Counts the event set after build(), so actor events removed there are not included once
        // parse() has finished.
        return mSceneEventsIndex.getTotalNumberOfSceneEvents();
    }

    @Override
    public XrayScene getScene(final int time) {
        return mSceneEventsIndex.getScene(time);
    }

    @Override
    public SceneIndex getSceneIndex() {
        return mSceneEventsIndex;
    }

    @Override
    public Iterable<XrayElementEvent> getEvents() {
        return mSceneEventsIndex.getEvents();
    }

    @Override
    public <T extends XrayElement> T getElement(final XrayElementType type, final String id) {
        // T is inferred at the call site, so the caller's T must match the element class stored
        // for the given type; a mismatch compiles and only fails later as a ClassCastException
        // where the result is used.
        ElementIndex<T> index = getElementIndex(type);
        return index.getElement(id);
    }

    @Override
    public <T extends XrayElement> ElementIndex<T> getElementIndex(final XrayElementType type) {
        // A null type is rejected with a NullPointerException before the map lookup.
        Preconditions.checkNotNull(type);
        // Cast should be safe if mElementIndexMap strictly maps T to ElementIndex<T>
        @SuppressWarnings("unchecked")
        ElementIndex<T> elementIndex = (ElementIndex<T>) mElementIndexMap.get(type);
        return elementIndex;
    }

    @VisibleForTesting
    public int getSceneCount() {
        return mSceneEventsIndex.size();
    }

    @Override
    public String getId() {
        // The three metadata getters return null until parse() has completed.
        return mId;
    }

    @Override
    public String getIdConstant() {
        return mIdConstant;
    }

    @Override
    public String getDocumentProvider() {
        return mDocumentProvider;
    }

    @VisibleForTesting
    @NotThreadSafe
    static class RelatedNameParser implements JacksonJsonParser<RelatedName> {

        @Override
        public RelatedName parse(final JsonParser jp) throws IOException, JsonParseException {
            // Both "id" and "name" are required. Example: {"id":"nm5"} alone logs a warning and
            // returns null, which the callers drop.
            String relatedId = null;
            String displayName = null;

            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                final String fieldName = jp.getCurrentName();
                final JsonToken token = jp.nextToken();

                if ("id".equals(fieldName)) {
                    // Fields are read through getText regardless of token type; any field not
                    // listed here goes to skipIfNestedObject.
                    relatedId = jp.getText();
                } else if ("name".equals(fieldName)) {
                    displayName = jp.getText();
                } else {
                    JsonParsingUtils.skipIfNestedObject(token, jp);
                }
            }

            final RelatedName name;
            if (relatedId == null || displayName == null) {
                DLog.warnf("Missing information to build RelatedName: id=%s,displayName=%s", relatedId, displayName);
                name = null;
            } else {
                name = new RelatedName(relatedId, displayName);
            }
            return name;
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    static class XraySoundtrackAlbumParser implements JacksonJsonParser<XraySoundtrackAlbum> {

        /**
         * Album ids are "0", "1", "2" and so on, in call order; the counter is never reset, so the
         * third album this parser sees gets "2".
         */
        private int mCurrentId = 0;
    
        private final XraySoundtrackAlbum.XraySoundtrackAlbumBuilder mXraySoundtrackAlbumBuilder;
        private final MusicProductParser mMusicProductParser;

        @VisibleForTesting
        XraySoundtrackAlbumParser(final XraySoundtrackAlbum.XraySoundtrackAlbumBuilder musicBuilder, 
                final MusicProductParser musicProductParser) {
            mXraySoundtrackAlbumBuilder = musicBuilder;
            mMusicProductParser = musicProductParser;
        }

        XraySoundtrackAlbumParser() {
            this(new XraySoundtrackAlbum.XraySoundtrackAlbumBuilder(), new MusicProductParser());
        }

        @Override
        public XraySoundtrackAlbum parse(final JsonParser jp) throws IOException, JsonParseException {
            // The builder is reused across albums, so it is reset before each one to keep fields
            // from the previous album out.
            mXraySoundtrackAlbumBuilder.reset();

            mXraySoundtrackAlbumBuilder.setId(String.valueOf(mCurrentId));

            // MusicProductParser checks that the current token is START_OBJECT, so each array
            // entry is the product object itself.
            MusicProduct product = mMusicProductParser.parse(jp);

            // When the product parser returns null the album is built without a product.
            if (product != null) {
                mXraySoundtrackAlbumBuilder.setProduct(product);
            }

            mCurrentId++;

            return mXraySoundtrackAlbumBuilder.build();
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    static class MusicProductIdParser implements JacksonJsonParser<MusicProductId> {

        /**
         * Reused across calls; reset at the start of every parse.
         */
        private final MusicProductId.Builder mMusicProductIdBuilder;

        MusicProductIdParser() {
            this(MusicProductId.newBuilder());
        }

        @VisibleForTesting
        MusicProductIdParser(final MusicProductId.Builder builder) {
            mMusicProductIdBuilder = builder;
        }

        @Override
        public MusicProductId parse(final JsonParser jp) throws IOException, JsonParseException {
            mMusicProductIdBuilder.reset();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                final String fieldName = jp.getCurrentName();
                final JsonToken token = jp.nextToken();

                if ("key".equals(fieldName)) {
                    mMusicProductIdBuilder.setId(jp.getText());
                } else if ("keyType".equals(fieldName)) {
                    // The "keyType" text is mapped through ProductIdType.lookup.
                    mMusicProductIdBuilder.setIdType(MusicProductId.ProductIdType.lookup(jp.getText()));
                } else if ("amazonMarketplaceId".equals(fieldName)) {
                    // The "amazonMarketplaceId" value is stored through setPfmId.
                    mMusicProductIdBuilder.setPfmId(jp.getText());
                } else {
                    JsonParsingUtils.skipIfNestedObject(token, jp);
                }
            }
            return mMusicProductIdBuilder.build();
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    static class MusicProductParser implements JacksonJsonParser<MusicProduct> {

        /**
         * Reused for every product; parse resets it after the START_OBJECT check.
         */
        private final MusicProduct.Builder mMusicProductBuilder = MusicProduct.newBuilder();
        private final MusicProductIdParser mMusicProductIdParser;
        private final ImdbImageDataParser mImageDataParser;

        MusicProductParser() {
            this(new MusicProductIdParser(), new ImdbImageDataParser());
        }

        @VisibleForTesting
        MusicProductParser(final MusicProductIdParser musicProductIdParser, final ImdbImageDataParser imageParser) {
            mMusicProductIdParser = musicProductIdParser;
            mImageDataParser = imageParser;
        }

        @Override
        public MusicProduct parse(final JsonParser jp) throws IOException, JsonParseException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            mMusicProductBuilder.reset();
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                final String productFieldName = jp.getCurrentName();
                final JsonToken token = jp.nextToken();

                if ("image".equals(productFieldName)) {
                    // The image parser returns null for an incomplete image, in which case null is
                    // passed to setImage.
                    mMusicProductBuilder.setImage(mImageDataParser.parse(jp));
                } else if ("format".equals(productFieldName)) {
                    // The "format" text is mapped through MusicCatalogFormat.lookup.
                    mMusicProductBuilder.setFormat(MusicProduct.MusicCatalogFormat.lookup(jp.getText()));
                } else if ("artist".equals(productFieldName)) {
                    mMusicProductBuilder.setArtistName(jp.getText());
                } else if ("albumTitle".equals(productFieldName)) {
                    mMusicProductBuilder.setAlbumTitle(jp.getText());
                } else if ("productId".equals(productFieldName)) {
                    // "productId" is a nested object handled by MusicProductIdParser, which
                    // consumes it up to its END_OBJECT.
                    mMusicProductBuilder.setId(mMusicProductIdParser.parse(jp));
                } else {
                    JsonParsingUtils.skipIfNestedObject(token, jp);
                }
            }

            return mMusicProductBuilder.build();
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    static class XrayMusicParser implements JacksonJsonParser<XrayMusic> {

        /**
         * Reused for each music item; reset at the start of every parse.
         */
        private final XrayMusic.Builder mXrayMusicBuilder = XrayMusic.newBuilder();
        private final MusicProductParser mMusicProductParser;
        private final RelatedNameParser mRelatedNameParser;

        XrayMusicParser() {
            this(new MusicProductParser(), new RelatedNameParser());
        }

        @VisibleForTesting
        XrayMusicParser(final MusicProductParser musicProductParser, final RelatedNameParser relatedNameParser) {
            mMusicProductParser = musicProductParser;
            mRelatedNameParser = relatedNameParser;
        }

        @Override
        public XrayMusic parse(final JsonParser jp) throws IOException, JsonParseException {
            mXrayMusicBuilder.reset();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                final String currentFieldName = jp.getCurrentName();
                final JsonToken token = jp.nextToken();

                if ("id".equals(currentFieldName)) {
                    mXrayMusicBuilder.setId(jp.getText());
                } else if ("products".equals(currentFieldName)) {
                    // getCurrentToken is the value token here, so "products" must be an array or
                    // the parse fails.
                    JsonValidator.checkEqual(JsonToken.START_ARRAY, jp.getCurrentToken(), jp);
                    while (JsonValidator.isInsideArray(jp.nextToken())) {
                        // Each array entry must be an object; a null product is not added.
                        final MusicProduct product = mMusicProductParser.parse(jp);
                        if (product != null) {
                            mXrayMusicBuilder.addRelatedProduct(product);
                        }
                    }
                } else if ("relatedNames".equals(currentFieldName)) {
                    JsonValidator.checkEqual(JsonToken.START_ARRAY, jp.getCurrentToken(), jp);
                    while (JsonValidator.isInsideArray(jp.nextToken())) {
                        // Related names missing an id or a name come back null and are skipped.
                        final RelatedName relatedName = mRelatedNameParser.parse(jp);
                        if (relatedName != null) {
                            mXrayMusicBuilder.addRelatedName(relatedName);
                        }
                    }
                } else if ("name".equals(currentFieldName)) {
                    // The "name" field holds the track name.
                    mXrayMusicBuilder.setTrackName(jp.getText());
                } else {
                    JsonParsingUtils.skipIfNestedObject(token, jp);
                }
            }
            return mXrayMusicBuilder.build();
        }
    }
    
    @VisibleForTesting
    @NotThreadSafe
    static class XrayFactParser implements JacksonJsonParser<XrayFact> {

        /**
         * Reused for each fact; reset at the start of every parse.
         */
        private final XrayFact.XrayFactBuilder mXrayFactBuilder;
        private final RelatedNameParser mRelatedNameParser;
    
        XrayFactParser() {
            this(new XrayFact.XrayFactBuilder(), new XrayIndexJsonParsingImpl.RelatedNameParser());
        }

        @VisibleForTesting
        XrayFactParser(final XrayFact.XrayFactBuilder xrayFactBuilder, final RelatedNameParser relatedNameParser) {
            mXrayFactBuilder = xrayFactBuilder;
            mRelatedNameParser = relatedNameParser;
        }
    
        @Override
        public XrayFact parse(final JsonParser jp) throws IOException, JsonParseException {
            mXrayFactBuilder.reset();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            // The loop stops on the END_OBJECT that closes the fact, leaving the parser there as
            // callers expect.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                final String fieldName = jp.getCurrentName();
                final JsonToken token = jp.nextToken();

                if ("id".equals(fieldName)) {
                    mXrayFactBuilder.setId(jp.getText());
                } else if ("relatedTitles".equals(fieldName)) {
                    // 'relatedTitles' is ignored
                    jp.skipChildren();
                } else if ("relatedNames".equals(fieldName)) {
                    JsonValidator.checkEqual(JsonToken.START_ARRAY, jp.getCurrentToken(), jp);
                    while (JsonValidator.isInsideArray(jp.nextToken())) {
                        // Related names missing an id or a name come back null and are skipped.
                        final RelatedName relatedName = mRelatedNameParser.parse(jp);
                        if (relatedName != null) {
                            mXrayFactBuilder.addRelatedName(relatedName);
                        }
                    }
                } else if ("text".equals(fieldName)) {
                    mXrayFactBuilder.setText(jp.getText());
                } else if ("factType".equals(fieldName)) {
                    // The "factType" text is mapped through FactType.lookup.
                    mXrayFactBuilder.setFactType(XrayFact.FactType.lookup(jp.getText()));
                } else if ("spoiler".equals(fieldName)) {
                    // Jackson's getBooleanValue requires a true or false token and throws for
                    // anything else.
                    mXrayFactBuilder.setIsSpoiler(jp.getBooleanValue());
                } else {
                    JsonParsingUtils.skipIfNestedObject(token, jp);
                }
            }
    
            return mXrayFactBuilder.build();
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    static class ImdbImageDataParser implements JacksonJsonParser<IMDbImageData> {

        @Override
        public IMDbImageData parse(final JsonParser jp) throws IOException, JsonParseException {
            // Width and height start at -1, so an image missing either dimension fails the check
            // below just like one with a zero size.
            String imageUrl = null;
            int width = INVALID_TIMECODE;
            int height = INVALID_TIMECODE;

            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                final String fieldName = jp.getCurrentName();
                final JsonToken token = jp.nextToken();

                if ("width".equals(fieldName)) {
                    // checkAndGetInt reads the current value of "width"; "height" and "url" are
                    // read the same way through their own helpers.
                    width = JsonParsingUtils.checkAndGetInt(jp);
                } else if ("height".equals(fieldName)) {
                    height = JsonParsingUtils.checkAndGetInt(jp);
                } else if ("url".equals(fieldName)) {
                    imageUrl = JsonParsingUtils.checkAndGetText(jp);
                } else {
                    JsonParsingUtils.skipIfNestedObject(token, jp);
                }
            }

            final IMDbImageData data;
            // All three parts are required. Example: url "a.jpg" with width 300 and height 0 logs
            // an error and returns null, and callers store that null image.
            if (Strings.isNullOrEmpty(imageUrl) || height <= 0 || width <= 0) {
                DLog.errorf("Imdb images node contract violation. %dx%d image url: [%s]", width, height, imageUrl);
                data = null;
            } else {
                data = new IMDbImageData(imageUrl, width, height);
            }
            return data;
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    static class XrayCharacterParser implements JacksonJsonParser<XrayCharacter> {

        /**
         * Reused for each character; reset at the start of every parse.
         */
        private final XrayCharacter.XrayCharacterBuilder mXrayCharacterBuilder;
        private final ImdbImageDataParser mImageDataParser;
    
        XrayCharacterParser() {
            this(new XrayCharacter.XrayCharacterBuilder(), new ImdbImageDataParser());
        }
    
        @VisibleForTesting
        XrayCharacterParser(final XrayCharacter.XrayCharacterBuilder xrayFactBuilder,
                final ImdbImageDataParser imageParser) {
            mXrayCharacterBuilder = xrayFactBuilder;
            mImageDataParser = imageParser;
        }
    
        @Override
        public XrayCharacter parse(final JsonParser jp) throws IOException, JsonParseException {
            mXrayCharacterBuilder.reset();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                final String fieldName = jp.getCurrentName();
                final JsonToken token = jp.nextToken();

                if ("id".equals(fieldName)) {
                    mXrayCharacterBuilder.setId(jp.getText());
                } else if ("image".equals(fieldName)) {
                    // May be null when the image object lacks a url or a positive size.
                    mXrayCharacterBuilder.setImageData(mImageDataParser.parse(jp));
                } else if ("character".equals(fieldName)) {
                    // The "character" field holds the character's display name.
                    mXrayCharacterBuilder.setName(jp.getText());
                } else if ("story".equals(fieldName)) {
                    // The raw "story" text is passed through IMDbParseUtilities.getPrettyBio
                    // before it is stored as the backstory.
                    String backstory = IMDbParseUtilities.getPrettyBio(jp.getText());
                    mXrayCharacterBuilder.setBackstory(backstory);
                } else {
                    JsonParsingUtils.skipIfNestedObject(token, jp);
                }
            }
    
            return mXrayCharacterBuilder.build();
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    static class XrayActorParser implements JacksonJsonParser<XrayActor> {

        /**
         * Reused for each actor; reset at the start of every parse.
         */
        private final XrayActor.XrayActorBuilder mActorBuilder;
        private final ImdbImageDataParser mImageDataParser;

        XrayActorParser() {
            this(new XrayActor.XrayActorBuilder(), new ImdbImageDataParser());
        }

        @VisibleForTesting
        XrayActorParser(final XrayActor.XrayActorBuilder builder, final ImdbImageDataParser imageParser) {
            mActorBuilder = builder;
            mImageDataParser = imageParser;
        }

        @Override
        public XrayActor parse(final JsonParser jp) throws IOException, JsonParseException {
            mActorBuilder.reset();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                final String fieldName = jp.getCurrentName();
                final JsonToken token = jp.nextToken();

                // Only the id is read at the top level; name, image, bio, height and birth details
                // are read from the nested "base" object.
                if ("id".equals(fieldName)) {
                    mActorBuilder.setId(jp.getText());
                } else if ("base".equals(fieldName)) {
                    JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
                    while (JsonValidator.isInsideObject(jp.nextToken())) {
                        final String baseFieldName = jp.getCurrentName();
                        final JsonToken baseToken = jp.nextToken();
                        if ("name".equals(baseFieldName)) {
                            mActorBuilder.setName(jp.getText());
                        } else if ("image".equals(baseFieldName)) {
                            mActorBuilder.setImageData(
                                    mImageDataParser.parse(jp)
                            );
                        } else if ("miniBios".equals(baseFieldName)) {
                            // "miniBios" must be an array. Only its object entries are read,
                            // nested arrays are skipped, and other scalar entries are passed over.
                            JsonValidator.checkEqual(JsonToken.START_ARRAY, jp.getCurrentToken(), jp);
                            // Only the first "text" found across all mini bios is kept; later ones
                            // are ignored.
                            boolean foundBio = false;
                            while (JsonValidator.isInsideArray(jp.nextToken())) {
                                final JsonToken allBiosToken = jp.getCurrentToken();
                                if (JsonToken.START_OBJECT.equals(allBiosToken)) {
                                    while (JsonValidator.isInsideObject(jp.nextToken())) {
                                        final String miniBiosFieldName = jp.getCurrentName();
                                        final JsonToken miniBiosToken = jp.nextToken();
                                        if ("text".equals(miniBiosFieldName)) {
                                            if (!foundBio) {
                                                String bioText = IMDbParseUtilities.getPrettyBio(jp.getText());
                                                mActorBuilder.setBiography(bioText);
                                                foundBio = true;
                                            }
                                        } else {
                                            JsonParsingUtils.skipIfNestedObject(miniBiosToken, jp);
                                        }
                                    }
                                } else if (JsonToken.START_ARRAY.equals(allBiosToken)) {
                                    // Skips a nested array entry as a whole so the outer loop
                                    // resumes at the next entry of "miniBios".
                                    jp.skipChildren();
                                }
                            }
                        } else if ("heightCentimeters".equals(baseFieldName)) {
                            // Read as a float from the current number token.
                            mActorBuilder.setHeightCentimeters(jp.getFloatValue());
                        } else if ("birthPlace".equals(baseFieldName)) {
                            mActorBuilder.setBirthPlace(jp.getText());
                        } else if ("birthDate".equals(baseFieldName)) {
                            final String birthDateString = jp.getText();
                            // The ParsePosition form returns null instead of throwing when the
                            // text doesn't match, and text after a matching date is ignored.
                            // "1962-07-03" parses to midnight of that day in the formatter's
                            // default time zone.
                            final Date birthDate = IMDB_JSON_DATE_FORMAT.parse(birthDateString, new ParsePosition(0));
                            // An unparseable date yields null
                            if (birthDate != null) {
                                mActorBuilder.setBirthDateMillis(birthDate.getTime());
                            }
                        } else {
                            JsonParsingUtils.skipIfNestedObject(baseToken, jp);
                        }
                    }
                } else if ("jobs".equals(fieldName)) {
                    // Each entry of "jobs" is added as text, in array order.
                    JsonValidator.checkEqual(JsonToken.START_ARRAY, jp.getCurrentToken(), jp);
                    while (JsonValidator.isInsideArray(jp.nextToken())) {
                        mActorBuilder.addJob(jp.getText());
                    }
                } else if ("knownFor".equals(fieldName)) {
                    JsonValidator.checkEqual(JsonToken.START_ARRAY, jp.getCurrentToken(), jp);
                    while (JsonValidator.isInsideArray(jp.nextToken())) {
                        final JsonToken allKnownForToken = jp.getCurrentToken();
                        if (JsonToken.START_OBJECT.equals(allKnownForToken)) {
                            String title = null;
                            // -1 marks a year that was never seen.
                            int year = INVALID_TIMECODE;
                            while (JsonValidator.isInsideObject(jp.nextToken())) {
                                final String knownForFieldName = jp.getCurrentName();
                                final JsonToken knownForToken = jp.nextToken();
                                if ("title".equals(knownForFieldName)) {
                                    title = jp.getText();
                                } else if ("year".equals(knownForFieldName)) {
                                    year = jp.getIntValue();
                                } else {
                                    JsonParsingUtils.skipIfNestedObject(knownForToken, jp);
                                }
                            }
                            // Entries need both a title and a year. Example: {"title":"X"} without
                            // "year" is dropped, while {"title":"X","year":1999} is added.
                            if (title != null && year != INVALID_TIMECODE) {
                                mActorBuilder.addKnownFor(new IMDbKnownFor(title, year));
                            }
                        } else if (JsonToken.START_ARRAY.equals(allKnownForToken)) {
                            // A nested array inside "knownFor" is skipped as a whole.
                            jp.skipChildren();
                        }
                    }
                } else {
                    JsonParsingUtils.skipIfNestedObject(token, jp);
                }
            }
            return mActorBuilder.build();
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    static class XrayEventParser implements JacksonJsonParser<XrayElementEvent> {

        /**
         * Reused for each event; reset at the start of every parse.
         */
        private final XrayElementEvent.XrayElementEventBuilder mXrayEventBuilder;

        XrayEventParser() {
            this(new XrayElementEvent.XrayElementEventBuilder());
        }

        @VisibleForTesting
        XrayEventParser(final XrayElementEvent.XrayElementEventBuilder xrayEventBuilder) {
            mXrayEventBuilder = xrayEventBuilder;
        }

        @Override
        public XrayElementEvent parse(final JsonParser jp) throws IOException, JsonParseException {
            mXrayEventBuilder.reset();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                final String fieldName = jp.getCurrentName();
                final JsonToken token = jp.nextToken();

                if ("actor".equals(fieldName)) {
                    // The element type comes from which id field is present: "actor" gives ACTOR,
                    // "factId" gives FACT, and "soundtrackItemId" gives MUSIC.
                    mXrayEventBuilder.setElement(XrayElementType.ACTOR, jp.getText());
                } else if ("character".equals(fieldName)) {
                    // Character name and id are only set on actor events;
                    // buildActorCharacterMapping and actor merging in the scene index read them.
                    mXrayEventBuilder.setCharacterName(jp.getText());
                } else if ("characterId".equals(fieldName)) {
                    mXrayEventBuilder.setCharacterId(jp.getText());
                } else if ("factId".equals(fieldName)) {
                    mXrayEventBuilder.setElement(XrayElementType.FACT, jp.getText());
                } else if ("soundtrackItemId".equals(fieldName)) {
                    mXrayEventBuilder.setElement(XrayElementType.MUSIC, jp.getText());
                } else if ("when".equals(fieldName)) {
                    JsonValidator.checkEqual(JsonToken.START_ARRAY, jp.getCurrentToken(), jp);
                    // nextIntValue returns the -1 default when the next token is not an integer.
                    // Example: "when":[120000,125000] gives start 120000 and end 125000.
                    final int startTime = jp.nextIntValue(INVALID_TIMECODE);
                    final int endTime = jp.nextIntValue(INVALID_TIMECODE);
                    mXrayEventBuilder.setEventTimes(startTime, endTime);
                    // The array must hold exactly two values; a third value fails this check.
                    JsonValidator.checkEqual(JsonToken.END_ARRAY, jp.nextToken(), jp);
                } else {
                    JsonParsingUtils.skipIfNestedObject(token, jp);
                }
            }

            return mXrayEventBuilder.build();
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    static class XraySceneParser implements JacksonJsonParser<XrayScene> {

        /**
         * Compared without regard to case, so "(unnamed scene)" also counts as no name.
         */
        @VisibleForTesting
        static final String UNNAMED_SCENE_TOKEN = "(Unnamed Scene)";
        private final XrayScene.Builder mXraySceneBuilder;

        XraySceneParser() {
            this(new XrayScene.Builder());
        }

        @VisibleForTesting
        XraySceneParser(@Nonnull final XrayScene.Builder xraySceneBuilder) {
            // A null builder is rejected when the parser is constructed, not on first use.
            mXraySceneBuilder = Preconditions.checkNotNull(xraySceneBuilder);
        }

        @Override
        public XrayScene parse(final JsonParser jp) throws IOException, JsonParseException {
            mXraySceneBuilder.reset();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                final String fieldName = jp.getCurrentName();
                final JsonToken token = jp.nextToken();

                if ("scene".equals(fieldName)) {
                    // A placeholder or empty name becomes null, so the scene is built without a
                    // name.
                    final String sceneName = parseSceneName(jp.getText());
                    mXraySceneBuilder.setSceneName(sceneName);
                } else if ("when".equals(fieldName)) {
                    JsonValidator.checkEqual(JsonToken.START_ARRAY, jp.getCurrentToken(), jp);
                    // Same two-value "when" array as events; a non-integer entry becomes -1, and
                    // anything after the second value fails the END_ARRAY check.
                    mXraySceneBuilder.setStartTime(jp.nextIntValue(INVALID_TIMECODE));
                    mXraySceneBuilder.setEndTime(jp.nextIntValue(INVALID_TIMECODE));
                    JsonValidator.checkEqual(JsonToken.END_ARRAY, jp.nextToken(), jp);
                } else {
                    JsonParsingUtils.skipIfNestedObject(token, jp);
                }
            }

            return mXraySceneBuilder.build();
        }

        /**
         * A scene name of "(Unnamed Scene)" means the scene has none.
         * So treat this as null and do not display a scene name.
         */
        @Nullable
        private String parseSceneName(@Nullable final String sceneName) {
            final String returnValue;
            // Both the placeholder and a missing or empty name map to null; only the empty case is
            // logged.
            if (UNNAMED_SCENE_TOKEN.equalsIgnoreCase(sceneName)) {
                returnValue = null;
            } else if (Strings.isNullOrEmpty(sceneName)) {
                DLog.warn("Scene name is missing in the xray document. Treating as unnamed.");
                returnValue = null;
            } else {
                returnValue = sceneName;
            }
            return returnValue;
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    static class XrayOrderingParser implements JacksonJsonParser<ParsedOrderingComparator<String>> {
        // Defines a comparator that puts NULLs last
        private static final NullSafeComparator<Integer> NULLS_LAST_INTEGER_COMPARATOR = new NullSafeComparator<Integer>() {
            @Override
            protected int compareNonNull(final Integer left, final Integer right) {
                // Positions are small counters starting at 0, so the difference gives a lower
                // position first. Example: with ["a","b","c"], comparing "c" with "a" gives 2 - 0
                // = 2, putting "a" ahead.
                return left - right;
            }
        };

        @Override
        public ParsedOrderingComparator<String> parse(final JsonParser jp) throws IOException, JsonParseException {
            // Maps each id to its position in the array; the returned comparator holds this map.
            final Map<String, Integer> idOrdering = Maps.newHashMap();

            JsonValidator.checkEqual(JsonToken.START_ARRAY, jp.getCurrentToken(), jp);
            // Counts only string entries, so a skipped non-string entry takes no position.
            int ctr = 0;
            while (JsonValidator.isInsideArray(jp.nextToken())) {
                final JsonToken token = jp.getCurrentToken();
                if (JsonToken.VALUE_STRING.equals(token)) {
                    final String id = jp.getText();
                    // A repeated id keeps its last position. Example: ["a","b","a"] gives a=2 and
                    // b=1, so b sorts first.
                    idOrdering.put(id, ctr++);
                } else {
                    JsonParsingUtils.skipIfNestedObject(token, jp);
                }
            }

            return new ParsedOrderingComparator<String>() {
                @Override
                public int compare(final String lhs, final String rhs) {
                    // Ids missing from the ordering look up as null and are handed to
                    // NULLS_LAST_INTEGER_COMPARATOR, which places them after listed ids.
                    final Integer lhOrder = idOrdering.get(lhs);
                    final Integer rhOrder = idOrdering.get(rhs);
                    return NULLS_LAST_INTEGER_COMPARATOR.compare(lhOrder, rhOrder);
                }

                @Override
                public boolean containsKey(final String key) {
                    // buildOrderedList uses this test to leave ids absent from the ordering out of
                    // the display list.
                    return idOrdering.containsKey(key);
                }
            };
        }
    }

    /**
     * This is an index layer over all the scene event time ranges in the X-Ray query. Each scene as well as each
     * event may have a start time, before which is undefined, and an end time, after which is undefined. Each event
     * may appear in multiple scenes and multiple events may appear in a single scene assuming adjacent start/end
     * times.
     */
    @NotThreadSafe
    private static class SceneEventsIndex implements SceneIndex {
        /**
         * Negated in getScenesUpToTimeInOrder so that the head map excludes its bound.
         */
        private static final boolean INCLUSIVE = true;
        /**
         * Only these three types are accepted as events, and the list order (actor, music, fact)
         * is also the tie-break order when events start at the same time.
         */
        private static final List<XrayElementType> ACCEPTED_EVENT_ELEMENT_TYPES_IN_ORDER = Lists.newArrayList(
                XrayElementType.ACTOR,
                XrayElementType.MUSIC,
                XrayElementType.FACT
        );

        /**
         * Guava's explicit ordering only compares values in its list; putEvent admits only those
         * three types, so every stored event can be compared.
         */
        private static final Comparator<XrayElementType> EVENT_ELEMENT_TYPE_ORDERING = Ordering
            .explicit(ACCEPTED_EVENT_ELEMENT_TYPES_IN_ORDER);

        /**
         * Used when no actor ordering was parsed: every id ties, so sorting falls through to end
         * time and Collections.sort keeps insertion order for full ties.
         */
        private static final Comparator<String> NO_ORDERING = new Comparator<String>() {
            @Override
            public int compare(final String lhs, final String rhs) {
                return 0;
            }
        };

        /**
         * Maps scene start time to the {@code XrayScene} objects.
         */
        private final NavigableMap<Integer, XrayScene> mScenesByStartTime;
        /**
         * Stores the events so we know what we have to register with each scene.
         * Insertion order is retained.
         */
        private final LinkedHashSet<XrayElementEvent> mEvents;
        /**
         * Keeps track of what actor events we've registered to scenes so during scrubbing we only remove
         * the actor events we haven't registered.
         */
        private final Set<XrayElementEvent> mRegisteredActorEvents;

        public SceneEventsIndex() {
            // A TreeMap keeps scenes sorted by start time, which floorEntry, headMap and index
            // numbering in build all rely on.
            mScenesByStartTime = Maps.newTreeMap();
            mEvents = Sets.newLinkedHashSet();
            mRegisteredActorEvents = Sets.newHashSet();
        }

        @Override
        public Iterable<XrayScene> getScenes() {
            // A live view of the scenes in start-time order.
            return mScenesByStartTime.values();
        }

        @Nonnull
        public Iterable<XrayElementEvent> getEvents() {
            return mEvents;
        }

        @Override
        public XrayScene getScene(final int time) {
            XrayScene scene;
            // Picks the scene with the greatest start time not above the given time. Example:
            // scenes 0–1000 and 1500–3000; time 1200 finds the first scene, whose end has passed,
            // so null is returned, while time 1500 returns the second.
            final Map.Entry<Integer, XrayScene> entry = mScenesByStartTime.floorEntry(time);
            if (entry == null) {
                scene = null;
            } else {
                scene = entry.getValue();
                // The end time is exclusive: at time 1000 the scene 0–1000 no longer applies.
                if (time >= scene.getEndTime()) {
                    // If current time has passed our end time, return no scene.
                    scene = null;
                }
            }
            return scene;
        }
        
        @VisibleForTesting
        int getTotalNumberOfSceneEvents() {
            return mEvents.size();
        }

        @VisibleForTesting
        int size() {
            return mScenesByStartTime.size();
        }

        public void putEvent(final XrayElementEvent event) {
            // Events with any other element type are logged and not stored.
            if (ACCEPTED_EVENT_ELEMENT_TYPES_IN_ORDER.contains(event.getElementType())) {
                DLog.devf("Adding %s", event);
                mEvents.add(event);
            } else {
                DLog.warnf("Parser attempted to add invalid element event: %s", event);
            }
        }

        public void putScene(final XrayScene scene) {
            DLog.devf("Adding %s", scene);
            // Keyed by start time, so two scenes starting at the same time keep only the later
            // one.
            mScenesByStartTime.put(scene.getStartTime(), scene);
        }

        /**
         * Sorts the events and then adds them to the scene that they belong to.
         */
        public void build(@Nullable final Comparator<String> castIdComparator) {
            Profiler.beginTrace(TRACE_MARKER_SCENE_EVENT_INDEX_BUILD, 3);
            // The events will be registered to the scene in the order they are iterated, so they need to
            // already be ordered.
            // LinkedHashSet doesn't have a sort method so we must convert to a list to sort, then set the values
            // and the insertion order of the list should be preserved.
            // Sort by start time, then by element type, then by element ID, then shorter durations ahead of
            // longer durations.
            final List<XrayElementEvent> orderedList = Lists.newArrayList(mEvents);
            // Collections.sort is stable, so events that compare equal keep the order in which
            // they were parsed.
            Collections.sort(orderedList, getEventOrdering(castIdComparator));
            // Clearing and re-adding rebuilds the LinkedHashSet so that its iteration order is the
            // sorted order.
            mEvents.clear();
            mEvents.addAll(orderedList);

            // For every event, there may be multiple scenes it needs to be registered to, unless it is an actor
            // event. Actor events are scrubbed as they should only be attached to one scene (specifically the
            // scene where they begin), versus other non actor events, which show up in all scenes until they end.
            for (final Iterator<XrayElementEvent> it = mEvents.iterator(); it.hasNext();) {
                final XrayElementEvent event = it.next();
                // Because events are visited in sorted order, the earliest-starting appearance of
                // an actor in a scene is registered and later matching appearances are dropped as
                // duplicates.
                if (event.getElementType() == XrayElementType.ACTOR) {
                    registerActorEventIfNeeded(event);
                } else {
                    registerScenesForEvent(event);
                }
            }
            // Runs after the loop so mRegisteredActorEvents is complete before unregistered actor
            // events are removed.
            scrubActorEventsNotRegisteredToScene();

            // Once all scene/event relationships are set up, assign a global ordered index to each.
            int index = 0;
            // Scenes receive indexes 0, 1, 2 and so on in start-time order.
            for (final XrayScene scene : mScenesByStartTime.values()) {
                scene.registerIndex(index++);
            }
            Profiler.endTrace(TRACE_MARKER_SCENE_EVENT_INDEX_BUILD, 3);
        }

        private Comparator<? super XrayElementEvent> getEventOrdering(@Nullable final Comparator<String> elementIdComparator) {
            // A null comparator falls back to NO_ORDERING, so ids never decide the order on their
            // own.
            final Comparator<String> elementIdComparatorToUse = MoreObjects.firstNonNull(elementIdComparator, NO_ORDERING);

            return new Comparator<XrayElementEvent>() {
                @Override
                public int compare(final XrayElementEvent lhs, final XrayElementEvent rhs) {
                    // Order is start time, then type (actor, music, fact), then id, then end time.
                    // Example: at start 100 an actor event sorts before a fact event; with
                    // ordering ["nm2","nm1"], nm2 precedes nm1; the same actor ending at 200
                    // precedes one ending at 400.
                    return ComparisonChain.start()
                        .compare(lhs.getStartTime(), rhs.getStartTime())
                        .compare(lhs.getElementType(), rhs.getElementType(), EVENT_ELEMENT_TYPE_ORDERING)
                        .compare(lhs.getElementId(), rhs.getElementId(), elementIdComparatorToUse)
                        .compare(lhs.getEndTime(), rhs.getEndTime())
                        .result();
                }
            };
        }

        private void registerActorEventIfNeeded(final XrayElementEvent event) {
            // Actor events should be merged according to the following rules:
            //   * If contains same actor AND ((!null character name AND character name equals) OR !null character ID AND character ID equals)
            //     THEN do not register the new event
            final XrayScene sceneOfEntry = getScene(event.getStartTime());
            // An actor event whose start is outside every scene is logged and not registered, so
            // it is removed later by the scrub step.
            if (sceneOfEntry == null) {
                DLog.warnf("IMDb data invalid. Actor event starting at %d and ending at %d, does not map to a scene!",
                        event.getStartTime(), event.getEndTime());
            } else {
                boolean alreadyRegistered = false;

                // The scene may already hold music and fact events; isSameActorAppearance ignores
                // them because it checks the type of the registered event.
                for (final XrayElementEvent sceneEvent : sceneOfEntry.getEvents()) {
                    if (isSameActorAppearance(sceneEvent, event)) {
                        alreadyRegistered = true;
                        break;
                    }
                }
                if (!alreadyRegistered) {
                    sceneOfEntry.registerEvent(event);
                    mRegisteredActorEvents.add(event);
                }
            }
        }

        /**
         * Example: a registered event for nm1 as "Ann" matches a new nm1 event as "Ann". A new nm1
         * event with both character name and character id empty never matches, so it is registered
         * again.
         */
        private boolean isSameActorAppearance(final XrayElementEvent registeredEvent, final XrayElementEvent event) {
            boolean sameActor = false;
            if (Objects.equal(registeredEvent.getElementType(), XrayElementType.ACTOR)
                    && Objects.equal(registeredEvent.getElementId(), event.getElementId())) {
                if (!Strings.isNullOrEmpty(event.getCharacterName()) &&
                        Objects.equal(registeredEvent.getCharacterName(), event.getCharacterName())) {
                    sameActor = true;
                } else if (!Strings.isNullOrEmpty(event.getCharacterId()) &&
                            Objects.equal(registeredEvent.getCharacterId(), event.getCharacterId())) {
                    sameActor = true;
                }
            }
            return sameActor;
        }

        private void registerScenesForEvent(final XrayElementEvent event) {
            final int startTime = event.getStartTime();
            // Example: an event 900–1600 with scenes 0–1000, 1000–1600 and 1600–2000: the head map
            // below 1600 holds the first two, both end after 900, so the event is added to both;
            // the third starts at 1600 and is excluded.
            for (final XrayScene scene : getScenesUpToTimeInOrder(event.getEndTime())) {
                // The event is attached to every scene that starts before the event ends
                // and ends after the event starts.
                if (scene.getEndTime() > startTime) {
                    scene.registerEvent(event);
                }
            }
        }

        private void scrubActorEventsNotRegisteredToScene() {
            // Uses the iterator's remove so events can be dropped from mEvents while it is being
            // walked.
            for (final Iterator<XrayElementEvent> eventIt = mEvents.iterator(); eventIt.hasNext();) {
                final XrayElementEvent event = eventIt.next();
                // Only actor events are removed; music and fact events stay even when no scene
                // covers them.
                if (event.getElementType() == XrayElementType.ACTOR) {
                    if (!mRegisteredActorEvents.contains(event)) {
                        eventIt.remove();
                    }
                }
            }
        }

        private Iterable<XrayScene> getScenesUpToTimeInOrder(final int time) {
            // Scenes starting strictly before the given time, in start-time order.
            return mScenesByStartTime.headMap(time, !INCLUSIVE).values();
        }
    }

    @NotThreadSafe
    private static class SoundtrackAlbumIndex implements ElementIndex<XraySoundtrackAlbum> {
        /**
         * Kept in the order albums were added, which is also their display order.
         */
        private final List<XraySoundtrackAlbum> mOrderedList;

        SoundtrackAlbumIndex() {
            mOrderedList = Lists.newArrayList();
        }

        public void add(@Nonnull final XraySoundtrackAlbum soundtrackAlbum) {
            // A null album is rejected with a NullPointerException.
            mOrderedList.add(Preconditions.checkNotNull(soundtrackAlbum));
        }

        @Override
        public List<XraySoundtrackAlbum> getDisplayList() {
            // Returns the backing list itself, not a copy.
            return mOrderedList;
        }

        @Override
        public XraySoundtrackAlbum getElement(final String id) {
            XraySoundtrackAlbum album;
            // A linear scan in list order; with the parser's numbering, getElement("1") returns
            // the second album, and an unknown id gives null.
            for (final XraySoundtrackAlbum candidate : mOrderedList) {
                if (Objects.equal(id, candidate.getId())) {
                    album = candidate;
                    return album;
                }
            }

            return null;
        }
    }

    /**
     * Basic index implementation for X-Ray elements.
     *
     * @param <T> X-Ray element type
     */
    @NotThreadSafe
    private static class ElementIndexImpl<T extends XrayElement> implements MutableElementIndex<T> {

        /**
         * Holds every element by id, including those later left out of the display list.
         */
        private final Map<String, T> mInnerMap;
        /**
         * Filled by buildOrderedList, which appends to it, so it is run once after parsing.
         */
        private final List<T> mOrderedList;

        ElementIndexImpl() {
            mInnerMap = Maps.newHashMap();
            mOrderedList = Lists.newArrayList();
        }

        @Override
        public void put(final T element) {
            // A second element with the same id replaces the first one.
            mInnerMap.put(element.getId(), element);
        }

        @Override
        public void buildOrderedList(@Nullable final ParsedOrderingComparator<T> comparator) {
            // With a comparator only elements known to the ordering are kept; without one every
            // element is kept in HashMap iteration order.
            for (final T element : mInnerMap.values()) {
                if (comparator == null || comparator.containsKey(element)) {
                    mOrderedList.add(element);
                }
            }

            if (comparator != null) {
                // Sorting happens only when an ordering exists; otherwise the order stays as the
                // map's iteration left it.
                Collections.sort(mOrderedList, comparator);
            }
        }

        @Override
        public List<T> getDisplayList() {
            // Returns the backing list itself, not a copy.
            return mOrderedList;
        }

        @Override
        public T getElement(final String id) {
            return mInnerMap.get(id);
        }

        @VisibleForTesting
        @Override
        public int fullSize() {
            // Counts every element stored by id, so it can be larger than the display list when an
            // ordering filters some out.
            return mInnerMap.size();
        }
    }

    /**
     * Interface to define an object that is meant to parse some current object from a JSON stream.
     *
     * @param <T> The type of object that is being parsed.
     */
    interface JacksonJsonParser<T> {
        /**
         * Implementations are called with the current token on the start of the value to parse and
         * return with the parser on that value's last token; a null result means the value was not
         * usable.
         */
        T parse(JsonParser jp) throws IOException, JsonParseException;
    }

    /**
     * Comparator for elements that can be checked if the key is mapped to an associated value.
     *
     * @param <T> The type of the elements being compared.
     */
    interface ParsedOrderingComparator<T> extends Comparator<T> {
        /**
         * Tells whether the element has a position in the parsed ordering; buildOrderedList keeps
         * only elements for which this is true.
         */
        boolean containsKey(T element);
    }

    @VisibleForTesting
    interface MutableElementIndex<T extends XrayElement> extends ElementIndex<T> {
        /**
         * Stores an element by its id during parsing.
         */
        void put(T element);

        /**
         * Called after parsing to fill the display list; a null comparator keeps all elements
         * unsorted.
         */
        void buildOrderedList(@Nullable final ParsedOrderingComparator<T> comparator);

        @VisibleForTesting
        int fullSize();
    }
}
