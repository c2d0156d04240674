/*
 * Lays out a titled header above three alternatives: a loading view, an error view with a retry
 * button, and an InfiniteGallery; setGalleryVisibleViewChoice shows at most one of them.
 * populateData waits until the gallery is not busy, registers an update listener on the gallery's
 * GalleryAdapter and then hands it the title models. The adapter's commit result comes back to
 * handleSetItemsResult, which either relays the change using the gallery width for the current
 * orientation or just reloads images. Rotation reapplies the height and relays the width. The
 * adapter is read back from the gallery on each use, so these calls assume one is already set on
 * the gallery.
 */
package com.amazon.avod.client.views.gallery;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.controller.CollectionHeaderViewController;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.client.views.RotationVolatile;
import com.amazon.avod.client.views.models.CoverArtViewModel;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.CollectionChangeManager;
import com.amazon.avod.util.GalleryUtils;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.ViewUtils;
import com.amazon.avod.widget.GalleryAdapter;
import com.amazon.avod.widget.InfiniteGallery;

import java.util.List;

import javax.annotation.Nonnull;

public class ImageGalleryWithDynamicHeaderView extends LinearLayout implements RotationVolatile
{
    /**
     * Data displayed in the gallery header: title, subtitle and "View all" text.
     */
    public interface GalleryDisplayData
    {
        String getTitle();
        String getSubtitle();
        String getViewAll();
    }

    /**
     * Selects which of the loading view, error view and gallery is shown; NONE hides all three,
     * and the constructor starts in NONE.
     */
    public enum GalleryVisibleViewChoice
    {
        NONE,
        LOADING,
        ERROR,
        GALLERY
    }

    private final BaseActivity mBaseActivityContext;
    /**
     * Supplies the gallery width for portrait and landscape, used when items are laid out after a
     * data change or rotation.
     */
    private final InfiniteGallery.InfiniteGalleryDisplayData mGalleryDisplayData;

    private GalleryVisibleViewChoice mGalleryVisibleViewChoice;
    /**
     * Holds 0 until setGalleryHeightResId runs, and updateGalleryLayout passes it to
     * getDimensionPixelSize, so handleRotate relies on a height having been set first.
     */
    private int mGalleryHeightResId;

    private final CollectionHeaderViewController mGalleryHeader;
    private final View mGalleryLoading;
    private final View mGalleryError;
    private final TextView mGalleryErrorRetry;
    private final InfiniteGallery mGallery;

    public ImageGalleryWithDynamicHeaderView(final BaseActivity context,
            final InfiniteGallery.InfiniteGalleryDisplayData galleryDisplayData)
    {
        super(context);
        setOrientation(VERTICAL);

        mBaseActivityContext = context;
        mGalleryDisplayData = galleryDisplayData;

        final ProfiledLayoutInflater inflater = ProfiledLayoutInflater.from(context);
        inflater.inflate(R.layout.carousel_with_header, this);

        mGalleryHeader = new CollectionHeaderViewController(findViewById(R.id.GalleryHeader));

        setClickable(true);

        mGalleryLoading = findViewById(R.id.GalleryLoading);
        mGalleryError = findViewById(R.id.GalleryError);
        mGalleryErrorRetry = (TextView) findViewById(R.id.GalleryErrorRetry);

        mGallery = (InfiniteGallery) findViewById(R.id.HomeBrowseImageView);

        setGalleryVisibleViewChoice(GalleryVisibleViewChoice.NONE);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo event)
    {
        super.onInitializeAccessibilityNodeInfo(event);
        // Reports the whole view to accessibility services as scrollable, on top of what
        // LinearLayout fills in.
        event.setScrollable(true);
    }

    public void setGalleryHeightResId(final int galleryHeightResId)
    {
        mGalleryHeightResId = galleryHeightResId;
        updateGalleryLayout();
    }

    private void updateGalleryLayout()
    {
        // The height resource is resolved to whole pixels and applied as FrameLayout parameters at
        // full parent width; after that the adapter's own updateGalleryLayout runs.
        int galleryHeight = getResources().getDimensionPixelSize(mGalleryHeightResId);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, galleryHeight);
        mGallery.setLayoutParams(params);

        final GalleryAdapter galleryAdapter = getAdapter();
        galleryAdapter.updateGalleryLayout();
    }

    public void setGalleryHeaderRefMarker(final String refMarker)
    {
        mGalleryHeader.setRefMarker(refMarker);
    }

    public void setGalleryHeaderOnClickListener(final View.OnClickListener onClickListener)
    {
        mGalleryHeader.setOnClickListener(onClickListener);
    }

    public void setGalleryHeaderData(final GalleryDisplayData galleryHeaderData)
    {
        mGalleryHeader.setTitle(galleryHeaderData.getTitle());
        mGalleryHeader.setSubtitle(galleryHeaderData.getSubtitle());
        mGalleryHeader.setViewAll(galleryHeaderData.getViewAll());
    }

    public InfiniteGallery getGallery()
    {
        return mGallery;
    }

    public GalleryVisibleViewChoice getGalleryVisibleViewChoice()
    {
        return mGalleryVisibleViewChoice;
    }

    public void setGalleryVisibleViewChoice(final GalleryVisibleViewChoice visibleViewId)
    {
        mGalleryVisibleViewChoice = visibleViewId;

        // Each view is visible only when the choice equals its constant, so at most one shows; a
        // null choice hides all three because equals(null) is false. The gallery goes through
        // setViewVisibilityMeasured instead of setViewVisibility.
        ViewUtils.setViewVisibility(mGalleryLoading, GalleryVisibleViewChoice.LOADING.equals(visibleViewId));
        ViewUtils.setViewVisibility(mGalleryError, GalleryVisibleViewChoice.ERROR.equals(visibleViewId));
        ViewUtils.setViewVisibilityMeasured(mGallery, GalleryVisibleViewChoice.GALLERY.equals(visibleViewId));
    }

    public void setGalleryRetryRefMarker(final String refMarker)
    {
        RefMarkerUtils.setRefMarker(mGalleryErrorRetry, refMarker);
    }

    public void setGalleryRetryOnClickListener(final View.OnClickListener onClickListener)
    {
        mGalleryErrorRetry.setOnClickListener(onClickListener);
    }


    /**
     * Populate data into the adapter of the Gallery.
     *
     * The data population happens only when the gallery is not busy. This method handles this by
     * queue-ing the population request if the gallery is currently busy and populating it once
     * the gallery is no longer busy.
     *
     * @param activity Activity to check if it's finishing
     * @param browseData Data to display on the gallery
     * @param loadEventListener Listener that will be called upon end of loading process.
     */
    public void populateData(final Activity activity, final List<CoverArtTitleModel> browseData,
            final LoadEventListener loadEventListener)
    {
        if (!mGallery.isGalleryBusy())
        {
            populateDataInner(activity, browseData, loadEventListener);
        }
        else
        {
            // Wait for the Gallery to not be busy before setting items. Every new call
            // replaces the listener with the most up-to-date model.
            mGallery.setNotBusyListener(new InfiniteGallery.OnGalleryNotBusyListener()
            {
                @Override
                public void onGalleryNotBusy()
                {
                    // The listener unregisters itself before populating, so a later not-busy event
                    // does not apply this older data again.
                    mGallery.setNotBusyListener(null);
                    populateDataInner(activity, browseData, loadEventListener);
                }
            });
        }
    }

    private void populateDataInner(final Activity activity,
            final List<CoverArtTitleModel> browseData, final LoadEventListener loadEventListener)
    {
        final GalleryAdapter adapter = getAdapter();
        // The update listener is put in place before setTitleModels, and it captures activity and
        // loadEventListener for the later callback.
        adapter.setUpdateListener(new GalleryAdapter.UpdateListener()
        {
            @Override
            public void onUpdated(final CollectionChangeManager.CommitResult<CoverArtViewModel> setItemsResult)
            {
                // Skip the update if the activity is already finishing.
                if (!activity.isFinishing())
                {
                    handleSetItemsResult(adapter, activity, setItemsResult, loadEventListener);
                }
            }
        });
        adapter.setTitleModels(browseData);
    }

    private void handleSetItemsResult(final GalleryAdapter adapter,
                                      final Activity activity,
                                      final CollectionChangeManager.CommitResult<CoverArtViewModel> setItemsResult,
                                      final LoadEventListener loadEventListener)
    {
        // When the item set changed, the commit result is relayed to GalleryUtils and
        // loadEventListener is not called from here; when it did not change, only the images are
        // reloaded and the listener, if any, gets onLoad.
        if (setItemsResult.hasDataSetChanged())
        {
            notifyDataChange(activity, setItemsResult);
        }
        else
        {
            mGallery.reloadItemImages();
                if (loadEventListener != null) {
                    loadEventListener.onLoad();
                }

        }
    }

    /**
     * Sync the data round that was merged into the adapter into the UI elements visible
     * on-screen.
     */
    private void notifyDataChange(final @Nonnull Context context,
                                  final @Nonnull CollectionChangeManager.CommitResult<CoverArtViewModel> itemsChanged)
    {
        final int galleryDesiredWidth = getGalleryWidth();
        // Spacing comes from avod_spacing_medium and is cast to int, so a fractional dimension
        // such as 12.5 px becomes 12.
        final int itemViewHorizontalSpacing = (int) context.getResources()
            .getDimension(R.dimen.avod_spacing_medium);

        GalleryUtils.notifyAdapterChanged(getAdapter(),
                                          mGallery,
                                          galleryDesiredWidth,
                                          itemViewHorizontalSpacing,
                                          itemsChanged);
    }

    /**
     * Removes all data from the adapter.
     */
    public void finish()
    {
        // Only the adapter's contents are cleared; the header, the visibility choice and any
        // pending not-busy listener stay as they are.
        GalleryAdapter galleryAdapter = getAdapter();
        if (galleryAdapter != null)
        {
            galleryAdapter.clear();
        }
    }

    private GalleryAdapter getAdapter()
    {
        return CastUtils.castTo(mGallery.getAdapter(), GalleryAdapter.class);
    }

    @Override
    public void handleRotate(final Context context)
    {
        // Rotation first reapplies the height, then passes the width for the new orientation and
        // the same medium spacing to GalleryUtils.onGalleryRotated, as notifyDataChange does but
        // without a commit result.
        updateGalleryLayout();
        int galleryDesiredWidth = getGalleryWidth();
        int itemViewHorizontalSpacing = (int)context.getResources()
            .getDimension(R.dimen.avod_spacing_medium);
        final GalleryAdapter galleryAdapter = getAdapter();
        GalleryUtils.onGalleryRotated(galleryAdapter,
                                      mGallery,
                                      galleryDesiredWidth,
                                      itemViewHorizontalSpacing);
    }

    private int getGalleryWidth()
    {
        // The gallery display data knows the gallery width, which differs between
        // portrait and landscape.
        final int galleryDesiredWidth;
        // Orientation is read from the activity at call time, so a call made after rotation
        // returns the width for the new orientation.
        if (mBaseActivityContext.isLandscapeOrientation())
        {
            galleryDesiredWidth = mGalleryDisplayData.getGalleryWidthLandscape();
        }
        else
        {
            galleryDesiredWidth = mGalleryDisplayData.getGalleryWidthPortrait();
        }
        return galleryDesiredWidth;
    }
}
