package com.amazon.avod.imdb;

import java.util.List;

/**
 * Interface for an {@link IMDbItem} enabling substitution
 */
public interface IMDbItem {

    /**
     * @return {@link List} of {@link IMDbCastMember}s
     */
    List<IMDbCastMember> getCast();

    /**
     * @return {@link List} of {@link IMDbCastMember}s
     */
    List<IMDbCastMember> getDirector();

    /**
     * @return {@link List} of {@link IMDbTrivia}s
     */
    List<IMDbTrivia> getTrivia();

    /**
     * @return {@link List} of {@link IMDbQuote}s
     */
    List<IMDbQuote> getQuotes();

    /**
     * @return {@link List} of {@link IMDbGoof}s
     */
    List<IMDbGoof> getGoofs();

    /**
     * @return id
     */
    String getId();

    /**
     * @return user rating
     */
    float getUserRating();

    /**
     * @return number of user ratings
     */
    int getUserRatingCount();

    /**
     * A paragraph of text
     *
     * @return summary
     */
    String getSummary();
    
    /**
     * @return whether IMDb objects in this {@link IMDbItem} can be explored
     */
    boolean supportsExplore();
}
