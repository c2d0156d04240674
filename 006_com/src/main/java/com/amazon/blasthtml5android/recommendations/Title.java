package com.amazon.blasthtml5android.recommendations;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectInputValidation;
import java.io.Serializable;

/**
 * Represents a piece of video content. The content may be a Movie, an Episode, or a
 * Season.
 */
public class Title implements Serializable, ObjectInputValidation {

    private static final long serialVersionUID = 1;

    public enum Type {
        MOVIE,
        SEASON,
        EPISODE
    }

    @NonNull
    private final String title;

    @NonNull
    private final String id;

    private final String cardImageUri;

    @NonNull
    private final Type type;

    private final String backgroundImageUri;

    protected Title(
            @NonNull String title,
            @NonNull String id,
            @NonNull Type type,
            String cardImageUri,
            String backgroundImageUri) throws IllegalArgumentException {

        this.title = title;
        this.id = id;
        this.cardImageUri = cardImageUri;
        this.type = type;
        this.backgroundImageUri = backgroundImageUri;

        // Runs after every field is assigned, because validateTitle reads them from the instance.
        // Throws IllegalArgumentException on a null required field or a rejected id.
        validateTitle(this);
    }

    /**
     * Deserialization skips the constructor, so this repeats the same checks. ObjectInputStream
     * calls it only for objects registered through registerValidation.
     */
    @Override
    public void validateObject() throws InvalidObjectException {
        try {
            validateTitle(this);
        } catch (IllegalArgumentException e) {
            throw new InvalidObjectException("Validation failed");
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.registerValidation(this, 0);
        in.defaultReadObject();
    }

    /**
     * The null checks come first, because matching a null id would throw NullPointerException.
     */
    private static void validateTitle(Title title) {
        validateNonNull("id", title.id);
        validateNonNull("title", title.title);
        validateNonNull("type", title.type);
        validateIdentifier(title.id);
    }

    private static void validateNonNull(String arg, Object reference) throws IllegalArgumentException {
        if (reference == null) {
            throw new IllegalArgumentException("Null passed in for NonNull field " + arg);
        }
    }

    private static void validateIdentifier(String id) throws IllegalArgumentException {
        // Allows only spaces, dots, hyphens and word characters. Because of the *, an empty id
        // also passes.
        if (!id.matches("^[ .\\-\\w]*$")) {
            throw new IllegalArgumentException("Invalid title identifier");
        }

    }

    /**
     * @return title of this content.
     */
    @NonNull
    public String getTitle() {
        return title;
    }

    /**
     * @return id for this content.
     */
    @NonNull
    public String getId() {
        return id;
    }

    /**
     * @return hash of content id.
     */
    public long getIdHash() {
        // Widened from an int hash, so different ids can share a value.
        return id.hashCode();
    }

    /**
     * @return type for this content.
     */
    @NonNull
    public Type getType() {
        return type;
    }

    /**
     * @return Uri for the thumbnail image to be displayed on the card.
     */
    public String getCardImageUri() {
        return cardImageUri;
    }

    /**
     * @return background image uri for this content.
     */
    public String getBackgroundImageUri() {
        return backgroundImageUri;
    }

    /**
     * @return a deep link parameter of the form "type/id".
     */
    @NonNull
    public String getTitleDeepLinkParameter() {
        // For example, EPISODE with id "ab-1" gives "episode/ab-1". The id pattern excludes "/",
        // so the id stays one segment.
        return getType().toString().toLowerCase() + "/" + getId();
    }
}
