/*
 * Parses one IMDb title response into an IMDbItem: fromJson creates an empty instance, and
 * setAllData reads the "resource" object and fills the ID, summary, trivia, goofs, quotes, cast,
 * explore flag, directors, rating and rating count, in that order. Each section parser except
 * parseId catches and logs its own JSONException, so a malformed section leaves only that field
 * empty or at its default. A missing ID, or an unreadable top level, stops all later parsing.
 * Lists are capped by the MAX_*_TO_STORE limits, and cast and director IDs are looked up in the
 * shared "names" object through parseNameIds and parseNames.
 */
package com.amazon.avod.imdb;

import com.amazon.avod.util.DLog;
import com.google.common.base.Enums;
import com.google.common.base.Function;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An IMDbItem representing an IMDb title.
 */
class IMDbItemImpl implements IMDbItem {

    /**
     * Caps on how many usable entries each list keeps. Entries skipped as missing or invalid do
     * not count toward a cap, so scanning goes on past them until the cap is reached or the array
     * ends.
     */
    private static final int MAX_CAST_TO_STORE = 9;
    private static final int MAX_DIRECTOR_TO_STORE = 20;
    private static final int MAX_TRIVIA_TO_STORE = 3;
    private static final int MAX_GOOFS_TO_STORE = 2;
    private static final int MAX_KNOWN_FOR_TO_STORE = 4;
    private static final int MAX_QUOTES_TO_STORE = 2;
    /**
     * Maps a goof "type" string to the Reason constant with exactly that name. Unknown or empty
     * strings give null instead of throwing.
     */
    private static final Function<String, IMDbGoof.Reason> VALUEOF_REASON = value -> Enums.getIfPresent(IMDbGoof.Reason.class, value).orNull();
    /**
     * Sentinels kept when the rating or rating count is absent or cannot be read.
     */
    private static final float DEFAULT_USER_RATING = -1.0f;
    private static final int DEFAULT_USER_RATING_COUNT = -1;

    private boolean mSupportsExplore;
    private String mSummary;
    /**
     * Filled only by the parse methods during construction. The getters return read-only views of
     * these lists.
     */
    private final List<IMDbCastMember> mCast = new ArrayList<>();
    private final List<IMDbCastMember> mDirector = new ArrayList<>();
    private final List<IMDbTrivia> mTrivia = new ArrayList<>();
    private final List<IMDbGoof> mGoofs = new ArrayList<>();
    private final List<IMDbQuote> mQuotes = new ArrayList<>();
    private String mId;
    private float mUserRating;
    private int mUserRatingCount;

    /**
     * Constructs an item from IMDb JSON.
     */
    static IMDbItem fromJson(final String json) {
        // Never returns null. Bad JSON gives an item whose fields keep their defaults, and the
        // errors are only logged.
        final IMDbItemImpl item = new IMDbItemImpl();
        item.setAllData(json);
        return item;
    }

    private IMDbItemImpl() { }

    private void setAllData(final String json) {
        try {
            // Throws if the text is not a JSON object or has no "resource" object. Every parser
            // below reads from this inner object.
            final JSONObject jsonObj = new JSONObject(json).getJSONObject("resource");
            // Runs first because it is the only parser that rethrows. A missing base ID skips
            // every later step, so the lists stay empty, the summary stays null and the ratings
            // stay 0 rather than -1.
            parseId(jsonObj);
            parseSummary(jsonObj);
            parseTrivia(jsonObj);
            parseGoofs(jsonObj);
            parseQuotes(jsonObj);
            parseCast(jsonObj);
            parseSupportsExplore(jsonObj);
            parseDirector(jsonObj);
            parseUserRating(jsonObj);
            parseUserRatingCount(jsonObj);
        } catch (JSONException e) {
            DLog.exception(e, "IMDb JSON is completely malformed");
        }
    }

    private void parseSupportsExplore(final JSONObject topObject) {
        // Defaults to false when the key is missing or is not a boolean.
        mSupportsExplore = topObject.optBoolean("supportsExplore", false);
    }

    private void parseId(final JSONObject topObject) throws JSONException {
        try {
            mId = topObject.getJSONObject("base").getString("id");
        } catch (JSONException e) {
            DLog.exception(e, "IMDb base information is malformed -- cannot find ID");
            // Rethrown so that setAllData abandons the whole item.
            throw e;
        }
    }

    private void parseSummary(final JSONObject topObject) {
        try {
            final JSONObject plot = topObject.getJSONObject("plot");
            final JSONArray summaries = plot.optJSONArray("summaries");
            // Prefers the first plot summary and falls back to the outline only when "summaries"
            // is absent or empty. An empty first summary is still used and is not replaced by the
            // outline.
            if (summaries != null && summaries.length() > 0) {
                final String summaryText = summaries.getJSONObject(0).optString("text");
                if (Strings.isNullOrEmpty(summaryText)) {
                    DLog.dev("missing IMDb first summary text");
                }

                mSummary = summaryText;
            } else {
                // Throws if "outline" or its "text" is missing. The catch below then leaves
                // mSummary null, as it does when "plot" itself is missing.
                final String outlineText = plot.getJSONObject("outline").getString("text");
                if (Strings.isNullOrEmpty(outlineText)) {
                    DLog.dev("missing IMDb outline text");
                }

                mSummary = outlineText;
            }

            // Turns each run of newlines between two non-newline characters into one blank line
            // and trims the result. For example, "a\nb\n" becomes "a\n\nb".
            mSummary = IMDbParseUtilities.getPrettyBio(mSummary);
            if (Strings.isNullOrEmpty(mSummary)) {
                DLog.dev("missing IMDb summary");
            }

        } catch (JSONException e) {
            DLog.logException(e, "IMDb summary information is malformed -- cannot find ID");
        }
    }

    private void parseTrivia(final JSONObject topObject) {
        final JSONArray unspoiltTrivia = topObject.optJSONArray("trivia");
        if (unspoiltTrivia != null) {
            // Example: with five trivia entries where the second has empty text, entries one,
            // three and four are kept.
            final int triviaToShow = Math.min(MAX_TRIVIA_TO_STORE, unspoiltTrivia.length());
            for (int i = 0, addedCount = 0; (addedCount < triviaToShow) && (i < unspoiltTrivia.length()); i++) {
                final JSONObject triviaObj = unspoiltTrivia.optJSONObject(i);
                if (triviaObj != null) {
                    final String text = triviaObj.optString("text");
                    if (!Strings.isNullOrEmpty(text)) {
                        mTrivia.add(new IMDbTrivia(text));
                        addedCount++;
                    }
                }
            }
        }
    }

    private void parseGoofs(final JSONObject topObject) {
        try {
            // getJSONArray throws when "goofs" is missing or is not an array. The catch then
            // leaves the list empty.
            final JSONArray unspoiltGoofs = topObject.getJSONArray("goofs");

            final int goofsToShow = Math.min(MAX_GOOFS_TO_STORE, unspoiltGoofs.length());
            for (int i = 0, addedCount = 0; (addedCount < goofsToShow) && (i < unspoiltGoofs.length()); i++) {
                final JSONObject goofsObj = unspoiltGoofs.optJSONObject(i);
                if (goofsObj == null) {
                    DLog.dev("missing IMDb goof");
                    continue;
                }

                final String text = goofsObj.optString("text");
                if (Strings.isNullOrEmpty(text)) {
                    DLog.dev("missing IMDb goof");
                    continue;
                }

                // A missing "type" reads as an empty string. It maps to no Reason, so the goof is
                // skipped and not counted.
                final String sReason = goofsObj.optString("type");
                final IMDbGoof.Reason eReason = VALUEOF_REASON.apply(sReason);
                if (eReason == null) {
                    DLog.devf("unrecognized IMDb goof reason: reason=%s", sReason);
                    continue;
                }

                mGoofs.add(new IMDbGoof(text, eReason));
                addedCount++;
            }
        } catch (JSONException e) {
            DLog.logException(e, "IMDb JSON is malformed for goofs");
        }
    }

    private void parseQuotes(final JSONObject topObject) {
        try {
            final JSONArray allQuotes = topObject.getJSONArray("quotes");
            final int quotesToShow = Math.min(MAX_QUOTES_TO_STORE, allQuotes.length());

            for (int i = 0, addedCount = 0; (addedCount < quotesToShow) && (i < allQuotes.length()); i++) {
                // These getters throw when an entry is not an object or has no "lines" array. That
                // ends the loop early, but quotes already added stay.
                final JSONObject quote = allQuotes.getJSONObject(i);
                final JSONArray quoteLines = quote.getJSONArray("lines");

                if (quoteLines == null || quoteLines.length() <= 0) {
                    DLog.dev("missing IMDb quote lines");
                    continue;
                }

                final IMDbQuote imdbQuote = new IMDbQuote();
                for (int j = 0; j < quoteLines.length(); ++j) {
                    final JSONObject quoteLine = quoteLines.optJSONObject(j);

                    if (quoteLine == null) {
                        DLog.dev("missing IMDb quote line");
                        continue;
                    }

                    final IMDbQuoteEntry quoteEntry = parseSingleQuote(imdbQuote, quoteLine);
                    if (quoteEntry == null) {
                        DLog.dev("missing IMDb quote entry");
                        continue;
                    }

                    imdbQuote.addQuoteEntry(quoteEntry);
                }

                // A quote counts toward the cap only if at least one of its lines gave an entry.
                if (imdbQuote.getQuoteEntries().size() > 0) {
                    mQuotes.add(imdbQuote);
                    addedCount++;
                } else {
                    DLog.dev("missing IMDb quote entries");
                }
            }
        } catch (JSONException e) {
            DLog.logException(e, "IMDb JSON is malformed for quotes");
        }
    }

    private IMDbQuoteEntry parseSingleQuote(final IMDbQuote quote, final JSONObject quoteLine) throws JSONException {
        final String lineStageDirection = quoteLine.optString("stageDirection");
        final String lineText = quoteLine.optString("text");

        // Only the first character listed for a line is used.
        String lineCharacter = null;
        final JSONArray charactersArray = quoteLine.optJSONArray("characters");
        if (charactersArray != null && charactersArray.length() > 0) {
            final JSONObject lineCharacterJson = charactersArray.getJSONObject(0);
            lineCharacter = lineCharacterJson.optString("character");
        }

        // A line is kept if it has a stage direction, or if it has both text and a character. Text
        // "Hi" with no characters and no stage direction gives null.
        if ((Strings.isNullOrEmpty(lineText) || Strings.isNullOrEmpty(lineCharacter))
                && Strings.isNullOrEmpty(lineStageDirection)) {
            // Missing quote line entry
            return null;
        } else {
            return new IMDbQuoteEntry(lineStageDirection, lineCharacter, lineText);
        }
    }

    private void parseCast(final JSONObject topObject) {
        try {
            // Cast comes from "principals", capped at 9 IDs before the names are looked up.
            final JSONArray allCast = topObject.getJSONArray("principals");
            final int castToShow = Math.min(MAX_CAST_TO_STORE, allCast.length());
            final List<String> castIds = parseNameIds(allCast, castToShow);

            if (castIds.size() == 0) {
                DLog.dev("missing IMDb cast");
            } else {
                // parseNames throws if any single ID cannot be resolved. In that case nothing is
                // added to mCast, even for IDs that were resolved.
                final List<IMDbCastMember> castList = parseNames(topObject, castIds);
                mCast.addAll(castList);
            }
        } catch (JSONException e) {
            DLog.logException(e, "IMDb JSON is malformed for cast");
        }
    }

    private void parseDirector(final JSONObject topObject) {
        try {
            // Directors sit under "credits" → "director", capped at 20.
            final JSONArray allDirector = topObject.getJSONObject("credits").getJSONArray("director");
            final int directorToShow = Math.min(MAX_DIRECTOR_TO_STORE, allDirector.length());
            final List<String> directorIds = parseNameIds(allDirector, directorToShow);

            if (directorIds.size() == 0) {
                DLog.dev("missing IMDb director");
            } else {
                final List<IMDbCastMember> directorList = parseNames(topObject, directorIds);
                mDirector.addAll(directorList);
            }
        } catch (JSONException e) {
            DLog.logException(e, "IMDb JSON is malformed for director");
        }
    }

    /**
     * Collects the "id" of up to nameLimit entries, in array order, skipping entries that are not
     * JSON objects.
     */
    private List<String> parseNameIds(final JSONArray nameIdArray, final int nameLimit) {
        final List<String> nameIds = new LinkedList<>();

        for (int i = 0, addedCount = 0; (addedCount < nameLimit) && (i < nameIdArray.length()); i++) {
            final JSONObject nameObj = nameIdArray.optJSONObject(i);
            if (nameObj != null) {
                final String castId = nameObj.optString("id");
                if (castId != null) {
                    nameIds.add(castId);
                    addedCount++;
                }
            }
        }

        return nameIds;
    }

    private List<IMDbCastMember> parseNames(final JSONObject topObject, final List<String> nameIds) throws JSONException {
        final List<IMDbCastMember> tmpCastList = new ArrayList<>(nameIds.size());

        for (final String nameId : nameIds) {
            // Throws if "names" is missing or has no entry for this ID, which aborts the whole
            // list.
            final JSONObject nameObj = topObject.getJSONObject("names").getJSONObject(nameId);
            String trivia = "";
            final JSONArray castTrivia = nameObj.optJSONArray("trivia");
            if (castTrivia != null && castTrivia.length() > 0) {
                final JSONObject firstItem = castTrivia.optJSONObject(0);
                if (firstItem != null) {
                    // getString throws if the first trivia item has no "text". Unlike the quote
                    // and bio lookups, that aborts the whole list rather than defaulting to "".
                    trivia = firstItem.getString("text");
                }
            }

            String quote = "";
            final JSONArray castQuotes = nameObj.optJSONArray("quotes");
            if (castQuotes != null && castQuotes.length() > 0) {
                final JSONObject firstItem = castQuotes.optJSONObject(0);
                if (firstItem != null) {
                    quote = firstItem.getString("text");
                }
            }

            final List<IMDbKnownFor> knownForList = new LinkedList<>();
            final JSONArray allKnownFor = nameObj.optJSONArray("knownFor");
            if (allKnownFor != null && allKnownFor.length() > 0) {
                // Keeps up to 4 known-for titles and skips entries with an empty title.
                // getJSONObject throws on an entry that is not an object.
                final int knownForToShow = Math.min(MAX_KNOWN_FOR_TO_STORE, allKnownFor.length());
                for (int i = 0, addedCount = 0; (addedCount < knownForToShow) && (i < allKnownFor.length()); i++) {
                    final JSONObject knownForObj = allKnownFor.getJSONObject(i);

                    final String title = knownForObj.optString("title");

                    // A missing year becomes 0.
                    final int year = knownForObj.optInt("year", 0);

                    if (Strings.isNullOrEmpty(title)) {
                        continue;
                    }

                    knownForList.add(new IMDbKnownFor(title, year));
                    addedCount++;
                }
            }

            // "base" and its "name" are required, so a missing one throws and aborts the list.
            final JSONObject castBaseObj = nameObj.getJSONObject("base");

            final String castName = castBaseObj.getString("name");

            String bio = "";

            final JSONArray castBios = castBaseObj.optJSONArray("miniBios");

            if (castBios != null && castBios.length() > 0) {
                final JSONObject firstItem = castBios.optJSONObject(0);
                if (firstItem != null) {
                    // Only the first mini bio is used, reformatted like the summary.
                    bio = IMDbParseUtilities.getPrettyBio(firstItem.optString("text"));
                }
            }

            IMDbImageData imageData = null;

            final JSONObject imdbImage = castBaseObj.optJSONObject("image");

            if (imdbImage != null) {
                final String imageUrl = imdbImage.optString("url");
                final int width = imdbImage.optInt("width", -1);
                final int height = imdbImage.optInt("height", -1);

                // Image data is built only with a non-empty URL and both dimensions above zero.
                // Missing dimensions default to -1 and so fail this check.
                if (!Strings.isNullOrEmpty(imageUrl) && width > 0 && height > 0) {
                    imageData = new IMDbImageData(imageUrl, width, height);
                    DLog.devf("Got IMDb image: %s", imageData);
                } else {
                    DLog.devf("Imdb images node contract violation. %sx%s image: %s", width, height, imageUrl);
                }
            }

            final IMDbCastMember cast =
                    new IMDbCastMember(castName, imageData, nameId, bio, trivia, quote, knownForList);
            tmpCastList.add(cast);
        }

        return tmpCastList;
    }

    private void parseUserRating(final JSONObject topObject) {
        // The sentinel is set first so that every failure path below leaves -1.
        mUserRating = DEFAULT_USER_RATING;
        if (topObject == null || topObject.isNull("rating")) {
            DLog.dev("missing IMDb user rating");
        } else {
            try {
                final String userRating = topObject.getString("rating");
                // The rating is read as a string and parsed as a float, so "7.8" gives 7.8f. Text
                // that does not parse leaves -1.
                mUserRating = Float.parseFloat(userRating);
            } catch (JSONException e) {
                DLog.logException(e, "IMDb JSON is malformed for User Rating Count");
            } catch (NumberFormatException e) {
                DLog.logException(e, "IMDb unable to parse float from JSON");
            }

        }
    }

    private void parseUserRatingCount(final JSONObject topObject) {
        // Same sentinel-first pattern, and getInt failures leave -1.
        mUserRatingCount = DEFAULT_USER_RATING_COUNT;
        if (topObject == null || topObject.isNull("ratingCount")) {
            DLog.dev("missing IMDb user rating count");
        } else {
            try {
                mUserRatingCount = topObject.getInt("ratingCount");
            } catch (JSONException e) {
                DLog.logException(e, "IMDb JSON is malformed for User Rating Count");
            }
        }
    }

    @Override
    public String getSummary() {
        return mSummary;
    }

    @Override
    public List<IMDbCastMember> getCast() {
        // The caller gets a read-only view and cannot modify the stored list.
        return Collections.unmodifiableList(mCast);
    }

    @Override
    public List<IMDbCastMember> getDirector() {
        return Collections.unmodifiableList(mDirector);
    }

    @Override
    public List<IMDbTrivia> getTrivia() {
        return Collections.unmodifiableList(mTrivia);
    }

    @Override
    public List<IMDbGoof> getGoofs() {
        return Collections.unmodifiableList(mGoofs);
    }

    @Override
    public List<IMDbQuote> getQuotes() {
        return Collections.unmodifiableList(mQuotes);
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public boolean supportsExplore() {
        return mSupportsExplore;
    }

    @Override
    public float getUserRating() {
        return mUserRating;
    }

    @Override
    public int getUserRatingCount() {
        return mUserRatingCount;
    }
}
