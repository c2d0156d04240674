package com.amazon.avod.servicetypes.transformers;

import com.amazon.atv.discovery.CacheControlPolicy;
import com.amazon.atv.discovery.Collection;
import com.amazon.atv.discovery.Collections;
import com.amazon.atv.discovery.Section;
import com.amazon.avod.sections.RightSectionModel;
import com.amazon.avod.sections.collections.CollectionModel;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * The SectionTransformer can transform from a Section atv-model object into
 * a new RightSectionModel. This transform will invoke transforms from the other *Transformer
 * classes to transform the inner atv-model.Collections, and for each Collection to
 * ItemType.TITLE_CARD.
 * 
 * This SectionTransformer is able to give granularity at the Collection level. If an exception
 * occurs at the Collection level we will not fail the entire transform, instead we will log an error
 * and continue processing Collections. See implementation of {@link #transform} for details.
 * 
 */
public class SectionTransformer {

    /**
     * Called once per collection in the section.
     */
    private final CollectionTransformer mCollectionTransformer;
    
    public SectionTransformer() {
        this(new CollectionTransformer());
    }
    
    @VisibleForTesting
    SectionTransformer(final CollectionTransformer collectionTransformer) {
        mCollectionTransformer = collectionTransformer;
    }
    
    /**
     * Transforms a Section into a RightSectionModel.
     * The section is expected to carry a cache control policy and a collection list.
     * If a collection fails to transform on this section we will log the error and
     * continue as normal.
     */
    @Nonnull
    public RightSectionModel transform(@Nonnull final Section section) throws TransformException {
        Preconditions.checkNotNull(section, "Section");
        // Precondition: cache and collections, with its collectionList, must be present, since
        // absent Optional.get() throws IllegalStateException rather than TransformException.
        int maxAgeSeconds = section.cache.get().maxAgeSeconds;
        final List<Collection> collectionList = section.collections.get().collectionList.get();
        
        final ImmutableList.Builder<CollectionModel> transformedCollectionsBuilder = ImmutableList.builder();
        // Each collection is isolated: a failing one is logged and left out while order is kept.
        // If every collection fails, the model holds an empty list and no exception is thrown.
        for (final Collection collection : collectionList) {
            try {
                final CollectionModel transformedCollection = mCollectionTransformer.transform(collection);
                transformedCollectionsBuilder.add(transformedCollection);
            } catch (TransformException exception) {
                DLog.exception(exception, "Encountered transform exception transforming one of the "
                        + "collections returned. Ignoring it/will leave it out of the right "
                        + "section model.");
            }
        }
        
        // maxAgeSeconds is taken from the section as is, whatever collections survived.
        return new RightSectionModel(transformedCollectionsBuilder.build(), maxAgeSeconds);
    }
}
