package com.amazon.avod.imdb.xray;

import com.amazon.avod.imdb.xray.elements.XrayElement;
import com.amazon.avod.imdb.xray.events.XrayElementEvent;
import com.amazon.avod.imdb.xray.events.XrayScene;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface representing an Xray Index.
 */
public interface XrayIndex {

    /**
     * Interface representing an index of a single type of element
     */
    public interface ElementIndex<T extends XrayElement> {

        /**
         * Get the element with a give ID string.
         *
         * @param idStr Id of the object to be retrieved. If not in the index, return null.
         * @return An XrayObject, or null if an object stored by the given id is not found.
         */
        @Nullable
        T getElement(@Nonnull final String idStr);

        /**
         * Returns a list of all the XrayElements of this type. This list is to be used for displaying
         * to a user in an organized fashion.  It may be more finely-grained than the list in the raw data.
         *
         * @return List of all elements that should be displayed to the user.
         */
        @Nonnull
        List<T> getDisplayList();
    }

    /**
     * Interface representing an index of scenes
     */
    public interface SceneIndex {
        /**
         * @param offset Offset {in milliseconds} in the VOD.
         * @return An XrayScene at a particular offset.  Null if there is no XrayScene at the provided offset.
         */
        @Nullable
        XrayScene getScene(int offset);

        /**
         * @return All of the scenes that make up this index.
         */
        @Nonnull
        Iterable<XrayScene> getScenes();
    }


    /**
     * @return The id for the index that is represented by this object.
     */
    @Nonnull
    String getId();

    /**
     * Must never be null, by contract.
     */
    @Nonnull
    String getDocumentProvider();

    /**
     * Must never be null, by contract.
     */
    @Nonnull
    String getIdConstant();

    /**
     * Get the object with a given id, if it is present in the xray index.
     *
     * @param xrayObjType The type of the Xray Object to be retrieved.
     * @param idStr The id to find the object with
     * @return An XrayObject, or null if an object stored by the given type and id is not found.
     */
    @Nullable
    <T extends XrayElement> T getElement(@Nonnull final XrayElement.XrayElementType xrayObjType,
            @Nonnull final String idStr);

    /**
     * Get an ElementIndex for the corresponding type of XrayElement.
     *
     * @param xrayObjType The type of the Xray Object to be retrieved.
     * @return The ElementIndex corresponding to the given type.
     */
    @Nonnull
    <T extends XrayElement> ElementIndex<T> getElementIndex(@Nonnull final XrayElement.XrayElementType xrayObjType);


    /**
     * Must never be null. Its getScene takes an offset in milliseconds, the same as getScene(int)
     * on this interface.
     */
    @Nonnull
    SceneIndex getSceneIndex();

    /**
     * @param offsetMs Offset {in milliseconds} in the VOD.
     * @return An XrayScene at a particular offset.  Null if there is no XrayScene at the provided offset.
     */
    @Nullable
    XrayScene getScene(int offsetMs);

    /**
     * @return Iterable of all the events represented by this index.
     */
    @Nonnull
    Iterable<XrayElementEvent> getEvents();
}
