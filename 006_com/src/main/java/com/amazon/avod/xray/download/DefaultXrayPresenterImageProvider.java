/*
 * Works out which image files the X-Ray screens will need, by reading pixel sizes from Android
 * dimension resources and pairing each size with the image data of elements in an XrayIndex.
 * setIndex must run before getImageFileIdsToDownload, because the helpers read mIndex and
 * mActorIndex, which stay null until then. getImageFileIdsToDownload gives each element kind
 * (actors, characters, music, fact actors) its own list of sizes. It then merges their identifier
 * sets into one ImmutableSet, so an identifier reached through several sizes or elements appears
 * once. Every identifier comes from getImageId, which turns image data plus a size into a scaled
 * URL and then a file identifier, and yields null when no URL can be built.
 */
package com.amazon.avod.xray.download;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.avod.R;
import com.amazon.avod.client.views.images.AspectRatioCache;
import com.amazon.avod.client.views.images.ImageSizeCalculator;
import com.amazon.avod.graphics.url.ImageUrl;
import com.amazon.avod.graphics.url.ImageUrlBuilder;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.imdb.IMDbImageData;
import com.amazon.avod.imdb.IMDbImageUrlUtilities;
import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.imdb.xray.XrayIndex.ElementIndex;
import com.amazon.avod.imdb.xray.elements.MusicProduct;
import com.amazon.avod.imdb.xray.elements.RelatedName;
import com.amazon.avod.imdb.xray.elements.XrayActor;
import com.amazon.avod.imdb.xray.elements.XrayCharacter;
import com.amazon.avod.imdb.xray.elements.XrayElement;
import com.amazon.avod.imdb.xray.elements.XrayElement.XrayElementType;
import com.amazon.avod.imdb.xray.elements.XrayFact;
import com.amazon.avod.imdb.xray.elements.XrayMusic;
import com.amazon.avod.imdb.xray.elements.XraySoundtrackAlbum;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class DefaultXrayPresenterImageProvider implements XrayPresenterImageProvider {

    private final Context mContext;
    private final AspectRatioCache mAspectRatioCache;
    /**
     * Assigned only by setIndex; until then any call that reads it throws NullPointerException.
     */
    private XrayIndex mIndex;
    /**
     * Looked up once in setIndex and shared by the actor helper and the fact helper, which
     * resolves fact names against it.
     */
    private ElementIndex<XrayActor> mActorIndex;
    
    public DefaultXrayPresenterImageProvider(@Nonnull final Context context) {
        // Uses the shared AspectRatioCache instance, so ratios cached by other callers are reused
        // here.
        this(context, AspectRatioCache.getInstance());
    }
    
    public DefaultXrayPresenterImageProvider(@Nonnull final Context context, @Nonnull final AspectRatioCache aspectRatio) {
        mContext = Preconditions.checkNotNull(context, "context");
        mAspectRatioCache = Preconditions.checkNotNull(aspectRatio, "AspectRatioCache");
    }
    
    @Override
    public void setIndex(@Nonnull final XrayIndex index) {
        mIndex = Preconditions.checkNotNull(index, "XrayIndex");
        // Calling setIndex again replaces both the index and this cached actor index, so the two
        // always refer to the same document.
        mActorIndex = mIndex.getElementIndex(XrayElementType.ACTOR);
    }
    
    @Override
    public ImmutableSet<IFileIdentifier> getImageFileIdsToDownload() {
        final Resources resources = mContext.getResources();
        // The placeholder drawable's ratio is the only ratio used, and it feeds all three
        // fixed-width actor sizes below, so their heights follow that placeholder's shape.
        final float aspectRatio = mAspectRatioCache.getAspectRatio(resources, R.drawable.no_person);
        
        // Casting getDimension to int truncates, while getDimensionPixelSize rounds, so a
        // dimension of 120.7px becomes 120 here but 121 through getDimensionPixelSize; sizes built
        // the two ways can differ by a pixel.
        final ImageSizeSpec gridPhotoSize = ImageSizeCalculator.calculateForFixedWidth(
                (int) resources.getDimension(R.dimen.avod_xray_full_grid_photo_width),
                aspectRatio);
        
        final ImageSizeSpec actorThumbnailPhoto = ImageSizeCalculator.calculateForFixedWidth(
                (int) resources.getDimension(R.dimen.avod_xray_thumbnail_photo_width),
                aspectRatio);
        
        final ImageSizeSpec factActorImageSize = ImageSizeCalculator.calculateForFixedWidth(
                resources.getDimensionPixelSize(R.dimen.avod_xray_factlist_actor_icon_width),
                aspectRatio);
        
        // Width and height both come from dimens rather than the aspect ratio; this size is reused
        // for actors, characters and fact actors.
        final ImageSizeSpec detailPhotoSize = new ImageSizeSpec(
                (int) resources.getDimension(R.dimen.avod_xray_detail_view_photo_width),
                (int) resources.getDimension(R.dimen.avod_xray_detail_view_photo_height));
        
        /*
         * These are hard coded 1:1 aspect ratio, derived from dimens. If there are ever assets that are not 1:1, this code
         * needs to be updated. 
         */
        final ImageSizeSpec musicThumbnailImageSize = new ImageSizeSpec(
                (int) resources.getDimension(R.dimen.avod_xray_thumbnail_album_size),
                (int) resources.getDimension(R.dimen.avod_xray_thumbnail_album_size));
        
        // Square like the thumbnail above, since one dimen supplies both sides.
        final ImageSizeSpec musicImageSize = new ImageSizeSpec(
                resources.getDimensionPixelSize(R.dimen.avod_xray_musiclist_icon_size),
                resources.getDimensionPixelSize(R.dimen.avod_xray_musiclist_icon_size));
        
        // In-scene sizes are used only for actors and for music, per the lists below.
        final ImageSizeSpec inSceneActorPhoto = new ImageSizeSpec(
                resources.getDimensionPixelSize(R.dimen.xray_in_scene_actor_photo_width),
                resources.getDimensionPixelSize(R.dimen.xray_in_scene_actor_photo_height));
        
        final ImageSizeSpec inSceneMusicPhoto = new ImageSizeSpec(
                resources.getDimensionPixelSize(R.dimen.xray_in_scene_album_photo_width),
                resources.getDimensionPixelSize(R.dimen.xray_in_scene_album_photo_height));
        
        // Because the result is a set, an identifier produced twice collapses; for example
        // detailPhotoSize goes to both actors and fact actors, so a fact naming a listed actor
        // adds no new identifier at that size.
        final ImmutableSet<IFileIdentifier> imageFileIds =
                ImmutableSet.<IFileIdentifier>builder()
                .addAll(getActorImageFileIds(Lists.newArrayList(
                        detailPhotoSize,
                        gridPhotoSize,
                        inSceneActorPhoto,
                        actorThumbnailPhoto)))
                .addAll(getCharacterImageFileIds(Lists.newArrayList(
                        detailPhotoSize,
                        gridPhotoSize)))
                .addAll(getMusicImageFileIds(Lists.newArrayList(
                        musicThumbnailImageSize,
                        musicImageSize,
                        inSceneMusicPhoto)))
                .addAll(getFactImageIds(Lists.newArrayList(
                        factActorImageSize,
                        detailPhotoSize)))
                .build();
        
        return imageFileIds;
    }

    /**
     * One identifier per size per actor in the display list, so four sizes and 10 actors give at
     * most 40 identifiers.
     */
    private ImmutableSet<IFileIdentifier> getActorImageFileIds(final List<ImageSizeSpec> sizes) {
        final List<XrayActor> actors = mActorIndex.getDisplayList();
        return getImageFileIds(sizes, actors);
    }

    private ImmutableSet<IFileIdentifier> getCharacterImageFileIds(final List<ImageSizeSpec> sizes) {
        // Unlike actors, the character index is fetched from mIndex on each call rather than
        // cached.
        final ElementIndex<XrayCharacter> characterIndex = mIndex.getElementIndex(XrayElementType.CHARACTER);
        final List<XrayCharacter> characters = characterIndex.getDisplayList();
        return getImageFileIds(sizes, characters);
    }
    
    /**
     * Albums go through the shared getImageFileIds path, but music tracks need this own loop
     * because getImageData returns null for MUSIC; their images live on each of their music
     * products.
     */
    private ImmutableSet<IFileIdentifier> getMusicImageFileIds(final ArrayList<ImageSizeSpec> sizes) {
        final ElementIndex<XraySoundtrackAlbum> albumIndex = mIndex.getElementIndex(XrayElementType.ALBUM);
        final List<XraySoundtrackAlbum> albums = albumIndex.getDisplayList();

        final ElementIndex<XrayMusic> musicIndex = mIndex.getElementIndex(XrayElementType.MUSIC);
        final List<XrayMusic> musics = musicIndex.getDisplayList();
        
        final ImmutableSet.Builder<IFileIdentifier> builder = ImmutableSet.builder();
        
        builder.addAll(getImageFileIds(sizes, albums));
        
        for (final ImageSizeSpec size : sizes) {
            for (final XrayMusic music : musics) {
                // A track with several products contributes one identifier per product at every
                // size, before set de-duplication.
                for (final MusicProduct product : music.getMusicProducts()) {
                    final IFileIdentifier fileId = getImageId(product.getImageData(), size);
                    if (fileId != null) {
                        builder.add(fileId);
                    }
                }
            }
        }
        
        return builder.build();
    }
    
    /**
     * Fact images come only from the actors a fact names; each related name id is resolved through
     * the actor index built in setIndex.
     */
    private ImmutableSet<IFileIdentifier> getFactImageIds(final ArrayList<ImageSizeSpec> sizes) {
            final ElementIndex<XrayFact> factIndex = mIndex.getElementIndex(XrayElementType.FACT);
            final List<XrayFact> facts = factIndex.getDisplayList();
            
            final List<XrayActor> factActors = Lists.newArrayList();
            
            for (final XrayFact fact : facts) {
                for (final RelatedName name : fact.getRelatedNames()) {
                    // The same actor may be added once per fact that names it; the set built later
                    // removes repeated identifiers.
                    factActors.add(mActorIndex.getElement(name.getId()));
                }
            }

            return getImageFileIds(sizes, factActors);
    }
    
    /**
     * Iterates size-outer and element-inner; the builder keeps first-insertion order and drops
     * repeats, and elements whose URL cannot be built are skipped.
     */
    private ImmutableSet<IFileIdentifier> getImageFileIds(final List<ImageSizeSpec> sizes, final List<? extends XrayElement> elements) {
        final ImmutableSet.Builder<IFileIdentifier> builder = ImmutableSet.builder();
        
        for (final ImageSizeSpec size : sizes) {
            for (final XrayElement element : elements) {
                final IFileIdentifier fileId = getImageId(getImageData(element), size);
                if (fileId != null) {
                    builder.add(fileId);
                }
            }
        }
        
        return builder.build();
    }

    private IFileIdentifier getImageId(final IMDbImageData imageData, final ImageSizeSpec size) {
        final String baseUrl = IMDbImageUrlUtilities.getScaledAndCenteredImageUrl(imageData, size);
        
        final ImageUrlBuilder urlBuilder = new ImageUrlBuilder().setUrlSource(baseUrl);
        
        final ImageUrl url = urlBuilder.tryCreate();
        
        // The URL string becomes the file identifier; a null return tells every caller to skip
        // this element and size pair.
        return url != null ? FileIdentifiers.valueOf(url.getUrl(), 0L) : null;
    }

    /**
     * Albums take their image from their music product. MUSIC and FACT return null here, and any
     * other type throws IllegalArgumentException.
     */
    private IMDbImageData getImageData(final XrayElement element) {
        final IMDbImageData imageData;
        
        switch(element.getXRayElementType()) {
            case ACTOR: 
                imageData = ((XrayActor) element).getImageData();
                break;
            case CHARACTER:
                imageData = ((XrayCharacter) element).getImageData();
                break;
            case ALBUM:
                imageData = ((XraySoundtrackAlbum) element).getMusicProduct().getImageData();
                break;
            case MUSIC:
            case FACT:
                imageData = null;
                break;
            default:
                throw new IllegalArgumentException("XrayElement has invalid XrayElementType");
         }
        return imageData;
    }
}
