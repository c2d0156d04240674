/*
 * Turns an X-ray element event into a scene view model by switching on the event's element type.
 * Actor, fact and music events each look up their element in the XrayIndex by type and id, then
 * wrap it with display extras. Actor and music models get an image view model from
 * createAnonymousWithPlaceholder, which pairs an image at the cast or album pixel size with a
 * placeholder drawable. Music models also get a store listener when a product is found. The public
 * constructor derives the sizes and listener factory from the context, video ASIN and marketplace.
 * A failed lookup or an unhandled element type yields null rather than an exception.
 */
package com.amazon.avod.xray.model;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.avod.R;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.imdb.IMDbImageData;
import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.imdb.xray.elements.MusicProduct;
import com.amazon.avod.imdb.xray.elements.XrayActor;
import com.amazon.avod.imdb.xray.elements.XrayAppearance;
import com.amazon.avod.imdb.xray.elements.XrayElement;
import com.amazon.avod.imdb.xray.elements.XrayFact;
import com.amazon.avod.imdb.xray.elements.XrayMusic;
import com.amazon.avod.imdb.xray.events.XrayElementEvent;
import com.amazon.avod.playbackclient.launcher.ExternalStoreLauncher;
import com.amazon.avod.util.DLog;
import com.amazon.avod.xray.listener.OnViewInStoreListener;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Produces instances of {@link XrayInSceneAbstractViewModel} from {@link XrayElementEvent}s.
 */
public class XrayInSceneViewModelFactory {
    /**
     * Used only to resolve the display string for a fact's type.
     */
    private final Context mContext;
    /**
     * Queried by element type and id for every event; the result is cast to the concrete element
     * class for that type.
     */
    private final XrayIndex mXrayIndex;
    private final MarketplaceManager mMarketplaceManager;

    /**
     * Pixel sizes resolved once at construction and reused for every actor or music image built
     * afterwards.
     */
    private final ImageSizeSpec mCastImageSize;
    private final ImageSizeSpec mMusicImageSize;
    private final OnViewInStoreListener.Factory mOnViewInStoreListenerFactory;
    private final ImageViewModelFactory mImageViewModelFactory;

    public XrayInSceneViewModelFactory(@Nonnull final Context context,
                                       @Nonnull final XrayIndex index,
                                       @Nonnull final MarketplaceManager marketplaceManager,
                                       @Nonnull final String videoAsin) {
        // Builds default collaborators from resources and the video ASIN, then delegates so that
        // the test constructor's null checks cover them too.
        this(context, index, marketplaceManager, videoAsin,
                getCastImageSizeSpec(context),
                getMusicImageSizeSpec(context),
                getViewInStoreListenerFactory(context, videoAsin, marketplaceManager),
                new ImageViewModelFactory());
    }

    @VisibleForTesting
    XrayInSceneViewModelFactory(@Nonnull final Context context,
                                @Nonnull final XrayIndex index,
                                @Nonnull final MarketplaceManager marketplaceManager,
                                @Nonnull final String videoAsin,
                                @Nonnull final ImageSizeSpec castImageSize,
                                @Nonnull final ImageSizeSpec musicImageSize,
                                @Nonnull final OnViewInStoreListener.Factory onViewInStoreListenerFactory,
                                @Nonnull final ImageViewModelFactory imageViewModelFactory) {
        // Each dependency is null-checked up front, so a bad argument fails at construction
        // instead of at the first createFrom call.
        mContext = Preconditions.checkNotNull(context);
        mXrayIndex = Preconditions.checkNotNull(index);
        mMarketplaceManager = Preconditions.checkNotNull(marketplaceManager);
        mCastImageSize = Preconditions.checkNotNull(castImageSize);
        mMusicImageSize = Preconditions.checkNotNull(musicImageSize);
        mOnViewInStoreListenerFactory = Preconditions.checkNotNull(onViewInStoreListenerFactory);
        mImageViewModelFactory = Preconditions.checkNotNull(imageViewModelFactory);
    }

    /**
     * getDimensionPixelSize converts the dimension resource to whole pixels for the current
     * display, so the size follows the device configuration.
     */
    private static ImageSizeSpec getCastImageSizeSpec(@Nonnull final Context context) {
        Preconditions.checkNotNull(context);

        final Resources resources = context.getResources();
        return new ImageSizeSpec(
                resources.getDimensionPixelSize(R.dimen.xray_in_scene_actor_photo_width),
                resources.getDimensionPixelSize(R.dimen.xray_in_scene_actor_photo_height));
    }

    private static ImageSizeSpec getMusicImageSizeSpec(@Nonnull final Context context) {
        Preconditions.checkNotNull(context);

        final Resources resources = context.getResources();
        return new ImageSizeSpec(
                resources.getDimensionPixelSize(R.dimen.xray_in_scene_album_photo_width),
                resources.getDimensionPixelSize(R.dimen.xray_in_scene_album_photo_height));
    }

    /**
     * Every listener the returned factory creates shares one launcher bound to this video ASIN and
     * marketplace manager.
     */
    private static OnViewInStoreListener.Factory getViewInStoreListenerFactory(@Nonnull final Context context,
                                                                               @Nonnull final String videoAsin,
                                                                               @Nonnull final MarketplaceManager marketplaceManager) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(videoAsin);
        Preconditions.checkNotNull(marketplaceManager);

        return new OnViewInStoreListener.Factory(
                new ExternalStoreLauncher.ExternalStoreResolver(context),
                new ExternalStoreLauncher(videoAsin, marketplaceManager));
    }

    /**
     * Creates an {@link XrayInSceneAbstractViewModel} from an incoming {@link XrayElementEvent}.
     *
     * @param orderIndex       The order index.
     * @param targetElement    The metadata for this view.
     * @return The created {@link XrayInSceneAbstractViewModel}. Null if no viewing content found for the given metadata.
     */
    @Nullable
    public XrayInSceneAbstractViewModel createFrom(final int orderIndex, @Nonnull final XrayElementEvent targetElement) {
        Preconditions.checkNotNull(targetElement);

        // Only ACTOR, FACT and MUSIC are handled; any other type is logged and returns null, so
        // callers must handle a null model.
        final XrayElement.XrayElementType elementType = targetElement.getElementType();
        switch (elementType) {
            case ACTOR:
                return createAppearanceModel(orderIndex, targetElement);
            case FACT:
                return createFactModel(orderIndex, targetElement);
            case MUSIC:
                return createMusicModel(orderIndex, targetElement);
            default:
                DLog.warnf("Unexpected XrayElementEvent %s", targetElement.toString());
                return null;
        }
    }

    @Nullable
    private XrayInSceneAppearanceViewModel createAppearanceModel(final int orderIndex, @Nonnull final XrayElementEvent targetElement) {
        // The cast assumes the index stores an XrayActor under ACTOR. A missing id returns null
        // here without the warning that the fact and music paths log.
        final XrayActor actor = (XrayActor) mXrayIndex.getElement(XrayElement.XrayElementType.ACTOR, targetElement.getElementId());
        if (actor == null) {
            return null;
        }

        // The character name comes from the event, not the actor, so each appearance carries the
        // role named by its own event.
        final XrayAppearance appearance = new XrayAppearance(actor, targetElement.getCharacterName());
        // Image data may be null; the no_person drawable serves as the placeholder for the actor
        // photo.
        final XrayImageViewModel actorImageViewModel = createAnonymousWithPlaceholder(actor.getImageData(), mCastImageSize, R.drawable.no_person);
        return new XrayInSceneAppearanceViewModel(appearance, actorImageViewModel, orderIndex);
    }

    @Nullable
    private XrayInSceneFactViewModel createFactModel(final int orderIndex, @Nonnull final XrayElementEvent targetElement) {
        final XrayFact fact =  (XrayFact) mXrayIndex.getElement(XrayElement.XrayElementType.FACT, targetElement.getElementId());
        if (fact == null) {
            DLog.warnf("Could not find fact with id %s", targetElement.getElementId());
            return null;
        }

        // The fact type is turned into a localized label through the context before the model is
        // built.
        final String factTypeString = XrayViewModelUtil.getFactTypeDisplayString(mContext, fact.getFactType());
        return new XrayInSceneFactViewModel(fact, factTypeString, orderIndex, targetElement);
    }

    @Nullable
    private XrayInSceneMusicViewModel createMusicModel(final int orderIndex, @Nonnull final XrayElementEvent targetElement) {
        final XrayMusic music = (XrayMusic) mXrayIndex.getElement(XrayElement.XrayElementType.MUSIC, targetElement.getElementId());
        if (music == null) {
            DLog.warnf("Could not find music with id %s", targetElement.getElementId());
            return null;
        }

        // In-scene music is always treated as a TRACK. When no product is found, both the listener
        // and the image data stay null, but a model is still returned with the no_music
        // placeholder.
        final MusicProduct musicProduct = XrayViewModelUtil.getMusicProduct(music, mMarketplaceManager);
        final OnViewInStoreListener onViewInStoreListener = (musicProduct != null)
                ? mOnViewInStoreListenerFactory.createFrom(musicProduct, XrayMusicViewModel.ProductType.TRACK) : null;
        IMDbImageData musicPhotoUrl = (musicProduct != null) ? musicProduct.getImageData() : null;
        final XrayImageViewModel musicImageViewModel = createAnonymousWithPlaceholder(musicPhotoUrl, mMusicImageSize, R.drawable.no_music);


        // The title is the element's track name, so it is available even without a product.
        return new XrayInSceneMusicViewModel(music, music.getTrackName(), musicProduct, musicImageViewModel,
                onViewInStoreListener, orderIndex, targetElement);
    }

    /**
     * The placeholder id is chosen per call rather than fixed by a subclass, for example no_person
     * for actors and no_music for music. An id of 0 or below throws IllegalArgumentException from
     * checkArgument.
     */
    private XrayImageViewModel createAnonymousWithPlaceholder(@Nullable final IMDbImageData imageData,
                                                              @Nonnull final ImageSizeSpec desiredSize,
                                                              final int placeholderResourceId) {
        Preconditions.checkNotNull(desiredSize);
        Preconditions.checkArgument(placeholderResourceId > 0, "Must supply a valid ResourceID for placeholder image");

        // The anonymous subclass captures placeholderResourceId and returns it in place of a
        // class-level placeholder.
        return new XrayImageViewModel(mImageViewModelFactory.createTrustedImage(imageData, desiredSize)) {
            @Override
            public int getPlaceholderResourceId() {
                return placeholderResourceId;
            }
        };
    }
}
