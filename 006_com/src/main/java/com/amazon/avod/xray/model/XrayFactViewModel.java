/*
 * Turns an X-Ray fact event into a view model that can be selected, opened or closed, and reported
 * to clickstream. The nested Factory looks the fact up in an XrayIndex by the event's element id,
 * derives a selection id from the fact id and the event start time, finds the scene at that start
 * time, and resolves a localized fact-type string. It can also resolve the fact's related names
 * into actor view models. Open state starts from the fact's spoiler flag and can change
 * afterwards, while equality and hashing depend only on the event.
 */
package com.amazon.avod.xray.model;

import android.content.Context;

import com.amazon.avod.clickstream.PageTypeIDSource;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.imdb.IMDbParseUtilities;
import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.imdb.xray.elements.RelatedName;
import com.amazon.avod.imdb.xray.elements.XrayActor;
import com.amazon.avod.imdb.xray.elements.XrayElement;
import com.amazon.avod.imdb.xray.elements.XrayFact;
import com.amazon.avod.imdb.xray.events.XrayElementEvent;
import com.amazon.avod.imdb.xray.events.XrayEvent;
import com.amazon.avod.imdb.xray.events.XrayScene;
import com.amazon.avod.util.DLog;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.XraySelectionSource;
import com.amazon.avod.xray.util.XraySelectionUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a view model for a fact.
 */
public class XrayFactViewModel implements OpenCloseState, XraySelectionSource {

    /** Unique ID of the view model. Used for selection. */
    private final String mFactViewModelId;

    private final XrayFact mFact;
    private final String mFactTypeString;
    private final XrayElementEvent mEvent;
    private final XrayScene mScene;
    private final List<XrayActorViewModel> mActors;
    private final XraySelection mSelection;

    /**
     * Mutable open state, changed only through setIsOpen; it plays no part in equals or hashCode.
     */
    private boolean mIsOpen;

    @VisibleForTesting
    XrayFactViewModel(final @Nonnull String factViewModelId,
                      final @Nonnull XrayFact fact,
                      final @Nonnull String factTypeString,
                      final @Nonnull XrayElementEvent event,
                      final @Nullable XrayScene scene,
                      final @Nonnull List<XrayActorViewModel> actors) {
        mFactViewModelId = Preconditions.checkNotNull(factViewModelId);
        mFact = Preconditions.checkNotNull(fact);
        mFactTypeString = Preconditions.checkNotNull(factTypeString);
        mEvent = Preconditions.checkNotNull(event);
        mScene = scene; // Nullable but not checked.
        mActors = Preconditions.checkNotNull(actors);
        // The selection is keyed on the view model id, which the Factory derives from the fact id
        // and the event start time, rather than on the bare fact id.
        mSelection = new XraySelection(XraySelectableType.FACT, mFactViewModelId);
        // Spoiler facts start closed and all other facts start open.
        mIsOpen = !mFact.isSpoiler();
    }

    public @Nonnull String getViewModelId() {
        return mFactViewModelId;
    }

    public @Nonnull XrayFact getFact() {
        return mFact;
    }

    public @Nonnull XrayEvent getEvent() {
        return mEvent;
    }

    public @Nullable XrayScene getScene() {
        return mScene;
    }

    public @Nonnull List<XrayActorViewModel> getActors() {
        return mActors;
    }

    public @Nonnull String getFactTypeString() {
        return mFactTypeString;
    }

    public @Nullable String getSceneName() {
        return mScene == null ? null : mScene.getName();
    }

    public int getSceneNumber() {
        // Converts the scene's zero-based index to a one-based number, so index 0 gives 1 and
        // index 4 gives 5. A null scene gives 0, which callers can test for as "no scene".
        return mScene == null ? 0 : mScene.getIndex() + 1;
    }

    @Override
    public boolean isOpen() {
        return mIsOpen;
    }

    @Override
    public void setIsOpen(final boolean isOpen) {
        mIsOpen = isOpen;
    }

    @Override
    public XraySelection getSelection() {
        return mSelection;
    }

    @Override
    public PageTypeIDSource getClickstreamIdSource() {
        return PageTypeIDSource.IMDB_TRIVIA_ID;
    }

    @Override
    public String getClickstreamId() {
        // The clickstream id is the last const segment taken from the fact's composite id, not the
        // whole id.
        return IMDbParseUtilities.getLastConstFromCompositeId(mFact.getId());
    }

    @Override
    public boolean equals(final Object o) {
        boolean result;

        if (o == this) {
            result = true;
        } else if (!(o instanceof XrayFactViewModel)) {
            result = false;
        } else {
            // Only the event is compared, so two view models that hold different fact objects,
            // scenes, actors or open states are still equal when their events are equal.
            final XrayFactViewModel other = (XrayFactViewModel) o;
            // Equality is based on the event only
            result = Objects.equal(other.mEvent, mEvent);
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the event alone so that it agrees with equals.
        return Objects.hashCode(mEvent);
    }

    @Override
    public String toString() {
        return String.format("%s [fact= %s] @ [event= %s]", getClass().getSimpleName(), mFact, mEvent);
    }

    /**
     * Keeps a Context only to resolve the localized fact-type display string.
     */
    public static class Factory {

        private final Context mContext;

        public Factory(final @Nonnull Context context) {
            mContext = Preconditions.checkNotNull(context);
        }

        /**
         * Creates a XrayFactViewModel from the provided event and index. Actors are not provided.
         *
         * @param event from which to base the fact on;
         * @param index to perform lookups into;
         * @return {@link XrayFactViewModel};
         */
        public @Nullable XrayFactViewModel createWithoutRelatedActors(final @Nonnull XrayElementEvent event,
                                                                      final @Nonnull XrayIndex index) {
            // Passing a null size spec makes createFrom skip actor lookup and use an empty list,
            // so getActors never returns null.
            return createFrom(event, index, null);
        }

        /**
         * Creates a XrayFactViewModel from the provided event and index. Actors are provided with
         * associated image urls.
         *
         * @param event from which to base the fact on;
         * @param index to perform lookups into;
         * @param relatedActorSizeSpec the desired size for images for related actors.
         * @return {@link XrayFactViewModel};
         */
        public XrayFactViewModel createWithRelatedActors(final @Nonnull XrayElementEvent event,
                                                         final @Nonnull XrayIndex index,
                                                         final @Nonnull ImageSizeSpec relatedActorSizeSpec) {
            // This can also return null when the index has no fact for the event's element id,
            // because it shares that path with createWithoutRelatedActors.
            return createFrom(event, index, relatedActorSizeSpec);
        }

        private XrayFactViewModel createFrom(final @Nonnull XrayElementEvent event,
                                             final @Nonnull XrayIndex index,
                                             final @Nullable ImageSizeSpec relatedActorSizeSpec) {
            Preconditions.checkNotNull(index);
            Preconditions.checkNotNull(event);
            // Events of any other element type fail here with IllegalArgumentException, before the
            // index lookup and cast below.
            Preconditions.checkArgument(event.getElementType() == XrayElement.XrayElementType.FACT);

            XrayFactViewModel viewModel;

            // The cast relies on the index returning an XrayFact for a FACT-typed lookup.
            final XrayFact fact = (XrayFact) index.getElement(XrayElement.XrayElementType.FACT, event.getElementId());
            // A missing fact is logged and turned into a null result rather than an exception, so
            // callers must handle null.
            if (fact == null) {
                DLog.warnf("Could not find fact with id %s", event.getElementId());
                viewModel = null;
            } else {
                final String factViewModelId = XraySelectionUtils
                        .generateSelectionId(fact.getId(), event.getStartTime());
                // The scene is chosen by the event's start time, and the constructor accepts a
                // null scene here.
                final XrayScene scene = index.getScene(event.getStartTime());
                final String factTypeString = XrayViewModelUtil.getFactTypeDisplayString(mContext,
                        fact.getFactType());

                final List<XrayActorViewModel> relatedActorViewModels;
                // The size spec both enables actor resolution and sets the image size for each
                // actor view model.
                if (relatedActorSizeSpec == null) {
                    relatedActorViewModels = Lists.newArrayList();
                } else {
                    relatedActorViewModels = createRelatedActorsFrom(fact.getRelatedNames(), index,
                            relatedActorSizeSpec);
                }

                viewModel = new XrayFactViewModel(factViewModelId,
                                                  fact,
                                                  factTypeString,
                                                  event,
                                                  scene,
                                                  relatedActorViewModels);
            }

            return viewModel;
        }

        @Nonnull
        private List<XrayActorViewModel> createRelatedActorsFrom(final @Nonnull List<RelatedName> relatedNames,
                                                                 final @Nonnull XrayIndex index,
                                                                 final @Nonnull ImageSizeSpec relatedActorSizeSpec) {
            final List<XrayActorViewModel> actorViewModels = Lists.newArrayList();
            final XrayActorViewModelFactory actorViewModelFactory = new XrayActorViewModelFactory();
            // The actor sub-index is fetched once, before the loop, and then used for every
            // related name.
            final XrayIndex.ElementIndex<XrayActor> actorIndex =
                    index.getElementIndex(XrayElement.XrayElementType.ACTOR);

            for (final RelatedName relatedName : relatedNames) {
                final XrayActor actor = actorIndex.getElement(relatedName.getId());
                // A related name with no matching actor is logged and skipped, so the result keeps
                // the input order but can be shorter than relatedNames. For example, three names
                // with one unresolved give a two-element list.
                if (actor == null) {
                    DLog.warnf("Could not find actor for related name %s", relatedName);
                } else {
                    final XrayActorViewModel actorViewModel =
                            actorViewModelFactory.create(index, actor, relatedActorSizeSpec);
                    actorViewModels.add(actorViewModel);
                }
            }

            return actorViewModels;
        }
    }
}
