package com.amazon.avod.clickstream;

/**
 * What kind of ID a {@link PageTypeID} is. The reported strings are at most
 * {@link ClickstreamConstants.LengthLimits#PAGE_TYPE_ID_SOURCE} characters long.
 */
public enum PageTypeIDSource implements ClickstreamParam {
    ASIN("ASIN"),
    XRAY_DOCUMENT_ID("XrayDocumentId"),
    IMDB_CAST_ID("ImdbCastId"),
    IMDB_CHARACTER_ID("ImdbCharacterId"),
    IMDB_SCENE_ID("ImdbSceneId"),
    IMDB_SOUNDTRACK_ID("ImdbSoundtrackId"),
    IMDB_TRIVIA_ID("ImdbTriviaId");

    private final String mReportableString;

    private PageTypeIDSource(final String reportableString) {
        mReportableString = reportableString;
    }

    @Override
    public String getReportableString() {
        return mReportableString;
    }
}
