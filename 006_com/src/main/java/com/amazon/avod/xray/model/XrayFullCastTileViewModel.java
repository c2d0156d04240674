package com.amazon.avod.xray.model;

import android.content.Context;

import com.amazon.avod.R;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An XrayViewModel designed to be used with the X-Ray cast for a specified video.  Intended to work
 * with both Actor and Character Tiles.
 */
public class XrayFullCastTileViewModel {

    private final String mName;
    private final Collection<String> mRelatedNames;
    private final String mDescription;

    /**
     * Private, so instances are only built by the two factory methods. The related names are
     * required, but the name may be null.
     */
    private XrayFullCastTileViewModel(final @Nullable String name,
                                      final @Nonnull Collection<String> relatedNames,
                                      final @Nullable String description) {
        mName = name;
        mRelatedNames = Preconditions.checkNotNull(relatedNames, "relatedNames must not be null.");
        mDescription = description;
    }

    /**
     * Construct a view model from an {@link XrayActorViewModel}.
     *
     * @param context A non-null {@link Context} instance.
     * @param xrayActorViewModel A non-null {@link XrayActorViewModel} instance.
     * @return A non-null {@link XrayFullCastTileViewModel} instance.
     */
    public static XrayFullCastTileViewModel fromXrayActorViewModel(final @Nonnull Context context,
                                                                   final @Nonnull XrayActorViewModel xrayActorViewModel) {
        Preconditions.checkNotNull(context, "context must not be null.");
        Preconditions.checkNotNull(xrayActorViewModel, "xrayActorViewModel must not be null.");

        final String name = xrayActorViewModel.getActor().getName();
        final Collection<String> relatedNames = extractRelatedNames(xrayActorViewModel.getRelatedCharacterLinks());
        // The description uses the actor name plus the first character name. It uses the "and
        // more" form when the actor has several characters.
        final String descriptionString = composeDescription(context, name, relatedNames, 
                R.string.description_actor_x_as_y_character, R.string.description_actor_x_as_y_character_and_z_more);

        return new XrayFullCastTileViewModel(name, relatedNames, descriptionString);
    }

    /**
     * Construct a view model from an {@link XrayCharacterViewModel}.
     *
     * @param context A non-null {@link Context} instance.
     * @param xrayCharacterViewModel A non-null {@link XrayCharacterViewModel} instance.
     * @return A non-null {@link XrayFullCastTileViewModel} instance.
     */
    public static XrayFullCastTileViewModel fromXrayCharacterViewModel(final @Nonnull Context context,
                                                                       final @Nonnull XrayCharacterViewModel xrayCharacterViewModel) {
        Preconditions.checkNotNull(context, "context must not be null.");
        Preconditions.checkNotNull(xrayCharacterViewModel, "xrayCharacterViewModel must not be null.");

        final String name = xrayCharacterViewModel.getCharacter().getName();
        final Collection<String> relatedNames = extractRelatedNames(xrayCharacterViewModel.getRelatedActorLinks());
        final String descriptionString = composeDescription(context, name, relatedNames,
                R.string.description_character_x_acted_by_actor_y, R.string.description_character_x_acted_by_actor_y_and_z_more);

        return new XrayFullCastTileViewModel(name, relatedNames, descriptionString);
    }

    @Nonnull
    private static String composeDescription(final @Nonnull Context context,
                                             final @Nullable String name,
                                             final @Nonnull Collection<String> relatedNames,
                                             int oneReleatedNameDescriptionId,
                                             int multipleRelatedNamesDescriptionId) {
        final String description;

        // With no related names, the description is just the name, or "" when the name is null. So
        // getDescription never returns null.
        if (relatedNames.isEmpty()) {
            if (name == null) {
                description = "";
            } else {
                description = name;
            }
        } else {
            // Only the first related name is shown. Its position follows the order of the links it
            // was built from.
            final String relatedName = relatedNames.iterator().next();
            if (relatedNames.size() > 1) {
                // Counts the names left out. For 3 related names, the first is shown and 2 is
                // passed as the count.
                final int numAdditionalNames = relatedNames.size() - 1;
                // The name is passed to the format as is, even when it is null.
                description = context.getString(multipleRelatedNamesDescriptionId,
                                                name,
                                                relatedName,
                                                numAdditionalNames);
            } else {
                description = context.getString(oneReleatedNameDescriptionId,
                                                name,
                                                relatedName);
            }

        }

        return description;
    }

    /**
     * Extracts the {@link com.amazon.avod.xray.model.XrayLinkViewModel#getLinkText() display text} from each provided
     * {@link XrayLinkViewModel}.
     *
     * @param relatedLinks A {@link java.util.Collection} of non-null {@link XrayLinkViewModel} objects.
     * @return A non-null but possibly empty {@link Collection} of non-null {@link String} display names.
     */
    private static Collection<String> extractRelatedNames(final @Nonnull Collection<XrayLinkViewModel> relatedLinks) {
        // Guava's ImmutableList builder rejects null elements, so a link with null text throws
        // NullPointerException. The result keeps link order and cannot be modified.
        final ImmutableList.Builder<String> relatedNamesBuilder = ImmutableList.builder();

        for (final XrayLinkViewModel relatedLink : relatedLinks) {
            relatedNamesBuilder.add(relatedLink.getLinkText());
        }

        return relatedNamesBuilder.build();
    }

    /**
     * Provides the name of the entity (actor or character) represented by this tile.
     *
     * @return A {@link String} name of the tiles entity.  May be null or empty.
     */
    public @Nullable String getName() {
        return mName;
    }

    /**
     * Provides the related entities (if any) associated with this tiles entity.
     *
     * @return A non-null but possibly empty {@link Collection} of non-null display names.
     */
    public @Nonnull Collection<String> getRelatedNames() {
        return mRelatedNames;
    }

    /**
     * Provides a descriptive text.
     * @return A non-null description.  May be an empty String.
     */
    public @Nonnull String getDescription() {
        return mDescription;
    }

}
