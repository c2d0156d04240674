package com.amazon.avod.servicetypes.transformers;

import com.amazon.atv.discovery.Action;
import com.amazon.atv.discovery.ActionType;
import com.amazon.atv.discovery.ChangeAction;
import com.amazon.atv.discovery.Collection;
import com.amazon.atv.discovery.CollectionType;
import com.amazon.atv.discovery.Item;
import com.amazon.atv.discovery.ItemType;
import com.amazon.atv.discovery.Items;
import com.amazon.atv.discovery.SubstitutionParameter;
import com.amazon.atv.discovery.TitleCard;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.sections.collections.RemoveAction;
import com.amazon.avod.sections.collections.TitleCollectionModel;
import com.amazon.avod.servicetypes.transformers.coverarttitlemodel.TitleDecorationTransformer;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * The CollectionTransformer maps a Collection atv-model object into a CollectionModel object.
 * 
 * Transform will fail if the collection does not have a type, is not a supported type or
 * the collection does not have text. Items of type TITLE_CARD inside the collection will be
 * transformed using the {@link TitleDecorationTransformer}; items of any other type are skipped.
 * A REMOVE action declared for title cards is attached to the resulting model.
 */
public class CollectionTransformer {
    /**
     * Applied to every TITLE_CARD item in the collection; other item types never reach it.
     */
    private final TitleDecorationTransformer mTitleTransformer;
    
    public CollectionTransformer() {
        this(new TitleDecorationTransformer());
    }
    
    @VisibleForTesting
    CollectionTransformer(final TitleDecorationTransformer titleTransformer) {
        mTitleTransformer = titleTransformer;
    }
    
    /**
     * Transforms a Collection into a TitleCollectionModel object.
     * @throws TransformException The exception will be thrown if the collection does not have a type,
     *                            is not GRID_PREVIEW, does not have a list of items, has no item
     *                            that transforms successfully or does not have text.
     *                            If an item in this collection fails to transform then we will log
     *                            it as an error and then continue to attempt to process the remaining items.
     */
    @Nonnull
    public TitleCollectionModel transform(@Nonnull final Collection collection) throws TransformException {
        // Fails with a NullPointerException before any field of the collection is read.
        Preconditions.checkNotNull(collection, "Collection");
        
        // Type is checked first, so a non-GRID_PREVIEW collection is rejected before its actions
        // or items are looked at.
        if (!collection.type.isPresent()) {
            throw new TransformException("Collection type not found");
        } else if (collection.type.get() != CollectionType.GRID_PREVIEW) {
            throw new TransformException("Collection type not supported: " + collection.type.get());
        }
        
        // The REMOVE action is resolved once per collection and attached to the model as a whole,
        // not to individual items.
        final Optional<RemoveAction> removeAction = this.getSupportedActions(collection);
        
        // Items needs to present for there to be anything to display.
        if (!collection.items.isPresent() || !collection.items.get().itemList.isPresent()) {
            throw new TransformException("Collection passed in without items");
        }
        
        List<Item> items = collection.items.get().itemList.get();
        
        // Transform items
        ImmutableList.Builder<CoverArtTitleModel> transformedItemsBuilder = ImmutableList.builder();
        // Skipped and failed items drop out, while the survivors keep their input order.
        for (Item featureItem : items) {
            
            if (!featureItem.type.isPresent()) {
                DLog.warnf("Received an item without a provided type; ignoring it/will not add it to transformed collection");
                continue;
            } else if (featureItem.type.get() != ItemType.TITLE_CARD) {
                DLog.warnf("Received unexpected item type %s; ignoring this item/will not add it to transformed collection", 
                        featureItem.type.get());
                continue;
            } 
            
            try {
                // The cast relies on an item that reports TITLE_CARD being a TitleCard instance.
                CoverArtTitleModel transformedModel = mTitleTransformer.transform((TitleCard)featureItem);
                transformedItemsBuilder.add(transformedModel);
            } catch (TransformException ex) {
                // One bad card does not fail the collection; the remaining items are still
                // transformed.
                DLog.exception(ex, "Encountered transform exception transforming a TitleCard for one of "
                        + "the collections returned. Ignoring it.");
            }
        }
        
        ImmutableList<CoverArtTitleModel> transformedItems = transformedItemsBuilder.build();
        
        // Check if we have any items
        // If there is nothing to display in the collection then fail the transform
        if (transformedItems.isEmpty()) {
            throw new TransformException("No valid transformed items in this collection means "
                    + "that this collection is invalid.");
        }
        
        // Text is checked only after all items are transformed, so a collection without text
        // discards that work and fails here.
        if (!collection.text.isPresent()) {
            throw new TransformException("Collection must have text to be valid");
        }
        
        // Subtext is optional and passed as null when absent.
        final TitleCollectionModel ret = new TitleCollectionModel(TitleCollectionModel.DisplayContext.GridPreview,
                collection.text.get(), collection.subtext.isPresent() ? collection.subtext.get() : null, 
                transformedItems, removeAction);
        return ret;
    }

    /**
     * Returns absent when there is no action map, no entry under the TITLE_CARD string value, or
     * no REMOVE action in that entry.
     */
    private Optional<RemoveAction> getSupportedActions(final Collection collection) {
        Optional<RemoveAction> removeAction;
        if (!collection.itemTypeToActionMap.isPresent()) {
            removeAction = Optional.absent();
        } else {
            final Map<String, List<Action>> itemTypeToActionMap = collection.itemTypeToActionMap.get();
            final List<Action> titleCardActions = itemTypeToActionMap.get(ItemType.TITLE_CARD.getValue());
            
            if (titleCardActions != null) {
                removeAction = Optional.absent();
                // Only the first REMOVE action is used
                for (final Action action : titleCardActions) {
                    if (action.type.isPresent()
                            && action.type.get() == ActionType.REMOVE) {
                        // Only the first REMOVE entry is tried; if it is incomplete the result is
                        // absent even when a later REMOVE entry is complete.
                        removeAction = getRemoveAction(action);
                        break;
                    }
                }
            } else {
                removeAction = Optional.absent();
            }
        }
        return removeAction;
    }

    @Nonnull
    private static Optional<RemoveAction> getRemoveAction(final Action action) {
        final ChangeAction changeAction = (ChangeAction) action;
        Optional<RemoveAction> removeAction = Optional.absent();
        if (!changeAction.api.isPresent() 
                || !changeAction.parameters.isPresent() 
                || !changeAction.substitutionParameters.isPresent()
                || !changeAction.text.isPresent()) {
            DLog.log("RemoveAction incompatible model detected; ignoring it.");
        } else {
            final String api = changeAction.api.get();
            final ImmutableMap<String, String> parameters = changeAction.parameters.get();
            // Default key, kept when no substitution parameter has value type "asin".
            String paramValueKey = "asin";
            final ImmutableList<SubstitutionParameter> substitutionParameters = changeAction.substitutionParameters.get();
            // The loop does not break, so the last match wins: parameters keyed "a" then "b", both
            // of type "asin", give "b".
            for (final SubstitutionParameter substitionParam : substitutionParameters) {
                if (substitionParam.paramValueType.isPresent()
                        && substitionParam.paramValueType.get().equals("asin")) {
                    paramValueKey = substitionParam.paramKey.get();
                }
            }
            
            final String removeText = changeAction.text.get();
            removeAction = Optional.of(new RemoveAction(api, parameters, removeText, paramValueKey));
        }
        return removeAction;
    }
}
