/*
 * Turns search result title models into view models sized for movie or TV cover art, and renders
 * them as SearchResultView rows for a list. The constructor computes two fixed-width image size
 * specs once, and addTitleModel picks one of them for each item by content type. getView reuses or
 * inflates a row, has the SearchResultController fill it, tags it with its model, resizes the
 * cover art, hands the row to the NitroController and attaches a click listener. That listener
 * opens the detail page only while a data connection exists. updateCoverArt refreshes just the
 * image for a known position.
 */
package com.amazon.avod.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.views.SearchResultController;
import com.amazon.avod.client.views.SearchResultView;
import com.amazon.avod.client.views.badges.util.BadgeableCoverViewUtils;
import com.amazon.avod.client.views.images.AspectRatioCache;
import com.amazon.avod.client.views.images.ImageSizeCalculator;
import com.amazon.avod.client.views.models.SearchResultViewModel;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.config.ImageMemoryConfig;
import com.amazon.avod.core.SearchResultTitleModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.detailpage.DetailPageActivityLauncherBuilder;
import com.amazon.avod.device.IDeviceCapability;
import com.amazon.avod.graphics.DrawableAvailabilityListener;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.supplier.DrawableSupplier;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.nitro.NitroController;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

/**
 * Backs a search result list with associated {@link SearchResultView}s. 
 */
public class SearchListArrayAdapter extends ArrayAdapter<SearchResultViewModel>
{
    /**
     * Consulted at click time, not at bind time, so connectivity is judged when the user actually
     * taps a row.
     */
    private final DataConnection mDataConnection;
    private final ClickListenerFactory mClickListenerFactory;
    private final SearchResultController mController;
    /**
     * Resolution factor configured for the search result widget; every view model built by
     * addTitleModel receives the same value.
     */
    private final float mImageResolutionFactor;
    /**
     * Both specs share the width heroFixedWidth and differ only in the height derived from each
     * aspect ratio.
     */
    private final ImageSizeSpec mMovieCoverArtSizeSpec;
    private final ImageSizeSpec mTVCoverArtSizeSpec;
    private final NitroController mNitroController;

    public SearchListArrayAdapter(final Context context, 
            final PlaceholderImageCache placeholderImageCache,
            final DataConnection dataConnection,
            DrawableSupplier drawableSupplier,
            DrawableAvailabilityListener drawableAvailabilityListener,
            final ClickListenerFactory clickListenerFactory,
            final MarketplaceAwarePriceFormatter marketplaceAwarePriceFormatter,
            final IDeviceCapability deviceCapability,
            final NitroController nitroController) {
        // Builds the controller from the supplied image, price and device collaborators, and takes
        // the shared config and aspect ratio singletons before delegating to the constructor
        // below.
        this(context, 
                new SearchResultController(placeholderImageCache, drawableSupplier, drawableAvailabilityListener, marketplaceAwarePriceFormatter, deviceCapability, DeviceCapabilityConfig.getInstance()),
                dataConnection,
                clickListenerFactory,
                ImageMemoryConfig.getInstance(),
                AspectRatioCache.getInstance(),
                nitroController);
    }
    
    @VisibleForTesting
    SearchListArrayAdapter(final Context context, 
            final SearchResultController controller,
            final DataConnection dataConnection,
            final ClickListenerFactory clickListenerFactory,
            final ImageMemoryConfig imageMemoryConfig,
            final AspectRatioCache aspectRatioCache,
            final NitroController nitroController) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default view creation.
        super(context, 0);
        
        mDataConnection = Preconditions.checkNotNull(dataConnection);
        mClickListenerFactory = Preconditions.checkNotNull(clickListenerFactory);
        mController = controller;
        
        mImageResolutionFactor = imageMemoryConfig.getImageResolutionFactor(ImageMemoryConfig.ImageWidget.SEARCH_RESULT);
        Resources resources = context.getResources();
        // Aspect ratios come from the loading placeholder drawables, so cover art is sized to the
        // same shape as the placeholder shown before it loads.
        final float movieAspectRatio = aspectRatioCache.getAspectRatio(resources, 
                R.drawable.loading_movie);
        final float tvAspectRatio = aspectRatioCache.getAspectRatio(resources, 
                R.drawable.loading_tv);
        final int heroFixedWidth = resources.getDimensionPixelSize(R.dimen.avod_search_hero_image_width);
        
        mMovieCoverArtSizeSpec = ImageSizeCalculator.calculateForFixedWidth(heroFixedWidth, movieAspectRatio);
        mTVCoverArtSizeSpec = ImageSizeCalculator.calculateForFixedWidth(heroFixedWidth, tvAspectRatio);
        
        mNitroController = nitroController;
    }
    
    /**
     * Appends the given title model to this array adapter, to be included in the display of 
     * search results when the search list view is invalidated (triggering a complete redraw)
     * 
     * @param titleModel The search result title model
     */
    public void addTitleModel(final SearchResultTitleModel titleModel) {
        // Any content type that is not a movie falls through to the TV size spec.
        final boolean isMovie = ContentType.isMovie(titleModel.getContentType());
        final ImageSizeSpec coverArtSizeSpec = isMovie ? mMovieCoverArtSizeSpec : mTVCoverArtSizeSpec;
        final SearchResultViewModel listingViewModel = new SearchResultViewModel(titleModel, 
                coverArtSizeSpec, 
                mImageResolutionFactor);
        
        add(listingViewModel);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final SearchResultViewModel viewModel = getItem(position);
        
        SearchResultView view;
        // A recycled row is reused only if it is already a SearchResultView; a null or foreign
        // convertView causes a fresh inflation.
        if (convertView instanceof SearchResultView) {
            view = (SearchResultView) convertView;
        } else {
            view = newSearchResultView(parent);
        }
        
        mController.updateView(view, viewModel);
        // The tag under R.id.viewHolder lets code that holds only the view recover the model bound
        // to it.
        appendModelToView(view, viewModel);
        
        // A new listener is made on each bind and captures this position's viewModel, so a
        // recycled row never opens the title it showed before.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            @SuppressClickstreamReason("Duplicate report.")
            public void onClick(View view) {
                onItemClick(view, viewModel.getTitleModel());
            }
        };
        
        // For adult titles the plain listener is wrapped by the factory's black-curtain aware
        // listener, which receives the original listener to delegate to.
        if (viewModel.getTitleModel().isAdultContent()) {
            onClickListener = mClickListenerFactory.newBlackCurtainAwareOnClickListener(onClickListener);
        }
        
        // Sizing is redone on every bind because a recycled row may still carry the other content
        // type's image size.
        BadgeableCoverViewUtils.updateCoverViewToSize(view.getCoverArt(), viewModel.getImageSize());
        mNitroController.setUpForSipping(view, viewModel.getTitleModel(), view.getCoverArt());
        view.setOnClickListener(onClickListener);
        
        return view;
    }
    
    private void appendModelToView(final SearchResultView view, final SearchResultViewModel model) {
        view.setTag(R.id.viewHolder, model);
    }

    private SearchResultView newSearchResultView(final ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext()); 
        return (SearchResultView) inflater.inflate(R.layout.search_result_view, parent, false);
    }
    
    /**
     * Updates the cover art for the item on the given position in the adapter for the
     * given view. 
     * 
     * @param view The search result view reusing this adapter
     * @param position The position of the cover art to be repopulated
     */
    public void updateCoverArt(final SearchResultView view, final int position) {
        mController.updateCoverArt(view, getItem(position));
    }

    /**
     * The ref marker is read from the clicked view itself, so whatever marker was set on the row
     * reaches the detail page launch.
     */
    private void onItemClick(final View view, final SearchResultTitleModel titleModel) {
        if (mDataConnection.hasDataConnection()) {
            DetailPageActivityLauncherBuilder.newBuilder(view.getContext())
                                             .withAsin(titleModel.getAsin())
                                             .withCoverArtImageUrl(titleModel.getRawImageUrl())
                                             .withContentType(titleModel.getContentType())
                                             .withRefMarker(RefMarkerUtils.getRefMarker(view))
                                             .build()
                                             .launchActivity();
        } else {
            // Without a connection the detail page is not launched; a long toast reports the
            // connection error instead.
            Toast.makeText(view.getContext(), R.string.connection_error, Toast.LENGTH_LONG)
                 .show();
        }
    }
}
