package com.amazon.avod.sections.collections;

import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * A device side representation of a {@code collection} element, as defined by
 * {@code GetSections} service entity.
 * 
 */
@Immutable
public interface CollectionModel {

    /**
     * Various type of collections that supported by the {@code GetSections} service entity.
     */
    public enum Type {
        /**
         * TitleItem is the only type. CollectionViewControllerFactory casts any model reporting it
         * to TitleCollectionModel, so only that class may return it.
         */
        TitleItem
    }

    /**
     * @return {@link Type} that can be used to distinguish the right collection object
     */
    @Nonnull
    Type getType();

    /**
     * @return An {@link Optional} {@link RemoveAction}
     */
    Optional<RemoveAction> getRemoveAction();
}
