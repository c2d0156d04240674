/*
 * Shows a header above a horizontal InfiniteGallery. Styling comes from XML attributes resolved in
 * the constructor, while the adapter and header text are wired later by initialize, which must run
 * before the data and listener methods are used. The GalleryAdapter's update callback routes each
 * commit result to handleSetItemsResult. That method either asks GalleryUtils to refresh the
 * gallery for the current width and spacing or, when nothing changed, reports the load directly to
 * the listener. handleRotate re-reads the height dimension and hands the new width to GalleryUtils
 * so the tile layout follows the orientation.
 */
package com.amazon.avod.client.views.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.BlackCurtainAgeVerificationListener;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.dialog.ItemLongClickMenuRefMarkerHolder;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.client.loadlistener.LoadEventListening;
import com.amazon.avod.client.resource.MarketplaceResourceProvider;
import com.amazon.avod.client.views.RotationVolatile;
import com.amazon.avod.client.views.models.CoverArtViewModel;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.smartlist.SmartlistOptionsModel;
import com.amazon.avod.util.CollectionChangeManager;
import com.amazon.avod.util.GalleryUtils;
import com.amazon.avod.widget.GalleryAdapter;
import com.amazon.avod.widget.InfiniteGallery;

import java.util.List;

/**
 * Base gallery view class to display a text header and a gallery of items.
 */
public class ItemsGalleryView extends LinearLayout implements LoadEventListening, RotationVolatile {

    /**
     * Defaults used by the constructor when the matching XML attribute is absent; all are resource
     * ids resolved later against the current Resources, not pixel values.
     */
    private static final int DEFAULT_VALUE_HEADER_ID = R.string.similarities_header;
    private static final int DEFAULT_VALUE_HEADER_LEFT_PADDING_ID = R.dimen.avod_spacing_large;
    private static final int DEFAULT_VALUE_HEADER_BOTTOM_PADDING_ID = R.dimen.fancy_cast_sims_title_bottom_padding;
    private static final int DEFAULT_VALUE_HEIGHT_ID = R.dimen.avod_carousel_image_height;
    private static final int DEFAULT_VALUE_SPACING_ID = R.dimen.avod_spacing_medium;
    /**
     * Sentinel for optional attributes with no default: 0 is not a valid resource id, so header
     * color and text appearance are applied only when set in XML.
     */
    private static final int NO_ID = 0;

    private final InfiniteGallery mInfiniteGallery;
    private final TextView mGalleryHeaderTextView;

    private final int mGalleryHeaderTextColorId;
    private final int mGalleryHeaderLeftPaddingId;
    private final int mGalleryHeaderBottomPaddingId;
    private final int mGalleryHeightId;
    /**
     * Unlike the id fields above, spacing is kept in pixels, resolved once in the constructor, so
     * later configuration changes do not alter it.
     */
    private final int mGallerySpacing;

    private final int mGalleryHeaderTextAppearance;

    /**
     * Set in initialize and set back to null there when the layout has no gallery; clear and
     * setOnLoadListener check it for null before use.
     */
    private GalleryAdapter mGalleryAdapter;
    private Activity mActivity;
    /**
     * Not final: setGalleryHeaderTextId may replace it, which only affects later
     * updateGalleryHeader calls or a later initialize, not the text already shown.
     */
    private int mGalleryHeaderTextId;
    /**
     * Kept alongside the adapter's own listener so handleSetItemsResult can report a load itself
     * when a commit leaves the data set unchanged.
     */
    private LoadEventListener mGalleryAdapterLoadListener;

    /**
     * Inflates the header and gallery, reading styling from the view attributes.
     * @param context
     * @param attrs
     */
    public ItemsGalleryView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attributesArray =
                context.obtainStyledAttributes(attrs,
                        R.styleable.ItemsGalleryView);

        // Indexes 0 to 6 follow the attribute order of R.styleable.ItemsGalleryView (text, color,
        // appearance, left padding, bottom padding, height, spacing); reordering the styleable
        // would shift them.
        this.mGalleryHeaderTextId = attributesArray.getResourceId(0, ItemsGalleryView.DEFAULT_VALUE_HEADER_ID);
        this.mGalleryHeaderTextColorId = attributesArray.getResourceId(1, ItemsGalleryView.NO_ID);
        this.mGalleryHeaderLeftPaddingId = attributesArray.getResourceId(3, ItemsGalleryView.DEFAULT_VALUE_HEADER_LEFT_PADDING_ID);
        this.mGalleryHeaderBottomPaddingId = attributesArray.getResourceId(4, ItemsGalleryView.DEFAULT_VALUE_HEADER_BOTTOM_PADDING_ID);
        this.mGalleryHeightId = attributesArray.getResourceId(5, ItemsGalleryView.DEFAULT_VALUE_HEIGHT_ID);
        this.mGallerySpacing = context.getResources().getDimensionPixelSize(attributesArray.getResourceId(6, ItemsGalleryView.DEFAULT_VALUE_SPACING_ID));

        this.mGalleryHeaderTextAppearance = attributesArray.getResourceId(2, ItemsGalleryView.NO_ID);
        // The TypedArray is recycled only after every value needed later has been copied into a
        // field.
        attributesArray.recycle();

        // Passing true attaches the inflated children directly to this LinearLayout, so the
        // findViewById calls below find them in this view.
        LayoutInflater.from(context).inflate(R.layout.items_gallery_view_layout, this, true);

        this.mInfiniteGallery = (InfiniteGallery)findViewById(R.id.GalleryView);
        this.mGalleryHeaderTextView = (TextView)findViewById(R.id.SuggestionsHeader);

        this.mInfiniteGallery.setSpacing(this.mGallerySpacing);
    }

    /**
     * @param activity
     * @param marketplaceResourceProvider
     * @param offlineTransitionFeature
     * @param dataConnection
     * @param galleryAdapter
     * @param clickListenerFactory
     * @param longClickMenuRefMarkerHolder
     */
    public void initialize(final Activity activity,
            final MarketplaceResourceProvider marketplaceResourceProvider,
            final OfflineTransitionFeature offlineTransitionFeature,
            final DataConnection dataConnection,
            final GalleryAdapter galleryAdapter,
            final ClickListenerFactory clickListenerFactory,
            final ItemLongClickMenuRefMarkerHolder longClickMenuRefMarkerHolder) {
        // Stored first because initializeGalleryHeaderTextView reads resources, text appearance
        // and color through mActivity.
        this.mActivity = activity;

        initializeGalleryHeaderTextView(marketplaceResourceProvider);
        this.mGalleryAdapter = galleryAdapter;
        // Adapter commits arrive here; while the activity is finishing the result is dropped, so
        // no gallery refresh or load callback runs for a closing screen.
        this.mGalleryAdapter.setUpdateListener(new GalleryAdapter.UpdateListener() {
            @Override
            public void onUpdated(final CollectionChangeManager.CommitResult<CoverArtViewModel> setItemsResult) {
                if (!ItemsGalleryView.this.mActivity.isFinishing()) {
                    handleSetItemsResult(setItemsResult);
                }
            }
        });

        if (this.mInfiniteGallery != null) {
            // Once age is verified, the gallery fetches its item images again.
            final BlackCurtainAgeVerificationListener ageVerificationListener = new BlackCurtainAgeVerificationListener() {
                @Override
                public void onAgeVerified() {
                    ItemsGalleryView.this.mInfiniteGallery.reloadItemImages();
                }
            };
            GalleryUtils.setAdapter(this.mActivity, this.mGalleryAdapter, this.mInfiniteGallery,
                    dataConnection, offlineTransitionFeature, clickListenerFactory,
                    longClickMenuRefMarkerHolder, SmartlistOptionsModel.NO_SMARTLIST_OPTIONS,
                    ageVerificationListener);
            // The height attribute is resolved to pixels here, with the width matching the parent.
            final int galleryHeightPx = getContext().getResources().getDimensionPixelSize(this.mGalleryHeightId);
            this.mInfiniteGallery.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, galleryHeightPx));

            // Lays out tiles for the current width; if this view has not been laid out yet,
            // getWidth returns 0.
            GalleryUtils.onGalleryRotated(this.mGalleryAdapter, this.mInfiniteGallery, getWidth(), this.mGallerySpacing);
        } else {
            // Without a gallery in the layout the adapter is dropped, so the null-guarded methods
            // below skip their adapter work.
            this.mGalleryAdapter = null;
        }
    }

    private void initializeGalleryHeaderTextView(final MarketplaceResourceProvider marketplaceResourceProvider) {

        if (this.mGalleryHeaderTextView != null) {
            // The header id is mapped through the marketplace resource provider before lookup,
            // whereas updateGalleryHeader uses mGalleryHeaderTextId as is.
            String rawHeaderString = getContext().getResources().getString(marketplaceResourceProvider.getStringResourceId(this.mGalleryHeaderTextId));
            setHeaderText(rawHeaderString);

            final Resources res = this.mActivity.getResources();
            final int paddingLeft = res.getDimensionPixelSize(this.mGalleryHeaderLeftPaddingId);
            final int paddingBottom = res.getDimensionPixelSize(this.mGalleryHeaderBottomPaddingId);
            // Only left and bottom padding come from attributes; top and right are set to 0.
            this.mGalleryHeaderTextView.setPadding(paddingLeft, 0, 0, paddingBottom);

            // Text appearance is applied before the explicit color, because setTextAppearance can
            // set a text color that the color attribute must override.
            if (this.mGalleryHeaderTextAppearance != NO_ID) {
                this.mGalleryHeaderTextView.setTextAppearance(this.mActivity, this.mGalleryHeaderTextAppearance);
            }

            if (this.mGalleryHeaderTextColorId != NO_ID) {
                final int headerTextColor = res.getColor(this.mGalleryHeaderTextColorId);
                this.mGalleryHeaderTextView.setTextColor(headerTextColor);
            }
        }
    }

    /**
     * AccessibilityUtils is called after each text change so the description follows the shown
     * text; updateGalleryHeader does the same.
     */
    public void setHeaderText(final String headerText) {
        this.mGalleryHeaderTextView.setText(headerText);
        AccessibilityUtils.setDescriptionToText(this.mGalleryHeaderTextView);
    }

    /**
     * @return Id of Gallery Height
     */
    public int getGalleryHeightId() {
        return this.mGalleryHeightId;
    }

    /**
     * @return id of the header text
     */
    public int getGalleryHeaderTextId() {
        return this.mGalleryHeaderTextId;
    }

    /**
     * @param headerTextId the header text ID to set
     */
    public void setGalleryHeaderTextId(final int headerTextId) {
        this.mGalleryHeaderTextId = headerTextId;
    }

    /**
     * Updates header Text.
     * @param parameterizedString
     */
    public void updateGalleryHeader(final String parameterizedString) {
        // The header resource is used as a format string with the argument as its parameter; for
        // example, a template "More like %s" with "Drama" gives "More like Drama".
        this.mGalleryHeaderTextView.setText(String.format(this.mActivity.getString(this.mGalleryHeaderTextId), parameterizedString));
        AccessibilityUtils.setDescriptionToText(this.mGalleryHeaderTextView);
    }

    /**
     * @return containing gallery
     */
    public InfiniteGallery getGallery() {
        return this.mInfiniteGallery;
    }

    public void setGalleryOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        if (this.mInfiniteGallery != null) {
            this.mInfiniteGallery.setOnItemClickListener(listener);
        }
    }

    public void setGalleryOnItemLongClickListener(final AdapterView.OnItemLongClickListener longClickListener) {
        if (this.mInfiniteGallery != null) {
            this.mInfiniteGallery.setOnItemLongClickListener(longClickListener);
        }
    }

    /**
     * @param position
     * @return ASIN at {@code position}
     */
    public String getAsinForPosition(final int position) {
        return this.mGalleryAdapter.getAsinFromItem(position);
    }

    public ContentType getContentTypeForPosition(final int position) {
        return this.mGalleryAdapter.getItem(position).getTitleModel().getContentType();
    }

    /**
     * @param items
     */
    public void populateGallery(final List<CoverArtTitleModel> items) {
        // A null list is ignored and the adapter keeps its current items.
        if (items != null) {
            this.mGalleryAdapter.setTitleModels(items);
        }
    }

    private void handleSetItemsResult(final CollectionChangeManager.CommitResult<CoverArtViewModel> setItemsResult) {
        // A changed data set is pushed to the gallery through GalleryUtils; an unchanged one
        // causes no refresh, so the load listener, if set, is called directly instead.
        if (setItemsResult.hasDataSetChanged()) {
            notifyAdapterChanged(setItemsResult);
        } else if (this.mGalleryAdapterLoadListener != null) {
            this.mGalleryAdapterLoadListener.onLoad();
        }
    }

    /**
     * Clears the entire gallery of any views or items.
     */
    public void clear() {
        if (this.mGalleryAdapter != null) {
            this.mGalleryAdapter.clear();
        }

        // Child views are removed in layout, without requesting a new layout pass.
        this.mInfiniteGallery.removeAllViewsInLayout();
    }

    @Override
    public void setOnLoadListener(final LoadEventListener loadListener) {
        // The listener is stored only while an adapter exists, so calling this before initialize,
        // or when the layout has no gallery, has no effect.
        if (this.mGalleryAdapter != null) {
            this.mGalleryAdapterLoadListener = loadListener;
            this.mGalleryAdapter.setOnLoadListener(loadListener);
        }
    }

    private void notifyAdapterChanged(final CollectionChangeManager.CommitResult<CoverArtViewModel> itemsChanged) {
        // Width is read at notification time so tiles are laid out for the current size.
        final int galleryWidth = getWidth();
        GalleryUtils.notifyAdapterChanged(this.mGalleryAdapter, this.mInfiniteGallery, galleryWidth, this.mGallerySpacing, itemsChanged);
    }

    private void updateGalleryLayout() {
        // update gallery layout
        Resources resources = getResources();
        // Re-read on every rotation so a configuration-specific height takes effect.
        int galleryHeight = resources.getDimensionPixelSize(this.mGalleryHeightId);
        this.mInfiniteGallery.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, galleryHeight));

        // update tile layout
        if (null != this.mGalleryAdapter) {
            this.mGalleryAdapter.updateGalleryLayout();
        }
    }

    @Override
    public void handleRotate(final Context context) {
        // Height and tile layout are refreshed before GalleryUtils lays the tiles out for the new
        // width.
        updateGalleryLayout();
        final int galleryWidth = getWidth();
        GalleryUtils.onGalleryRotated(this.mGalleryAdapter, this.mInfiniteGallery, galleryWidth, this.mGallerySpacing);
    }
}
