/*
 * Adapts a list of hero sections to a gallery that looks endless. It reports a huge count and
 * folds each virtual position back onto the real items with a modulo. Building views, removing art
 * and reloading art are all passed to an AsinBasedHeroViewAdapter, which receives the cache,
 * offline feature, load listener and item size from this class. A ref tag is built per tile from
 * the real index. The busy state is stored so the gallery can mark it during scrolls and flings.
 */
package com.amazon.avod.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.amazon.avod.clickstream.RefMarkerFormatter;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.client.loadlistener.LoadEventListening;
import com.amazon.avod.client.views.badges.WidgetScreenStateListener;
import com.amazon.avod.client.views.dynamic.home.hero.AsinBasedHeroViewAdapter;
import com.amazon.avod.client.views.gallery.CarouselCache;
import com.amazon.avod.client.views.hero.AsinBasedHeroTileData;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GeneralUtils;
import com.amazon.avod.util.config.categories.HomeHeroCarouselSection.HomeHeroSection;
import com.amazon.avod.util.config.categories.HomeScreenSection;
import com.amazon.sics.IFileIdentifier;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This adapter represents a Hero Gallery widget, and knows how to create its views and remove/refetch its images.
 */
public class HeroGalleryAdapter
        extends ArrayAdapter<HomeHeroSection>
        implements LoadEventListening, BusyAdapter, CommonGalleryAdapter {

    /**
     * Shared delegate for all hero tiles. finish() clears it and detaches its data-changed
     * callback.
     */
    private final AsinBasedHeroViewAdapter mAsinBasedHeroViewAdapter;
    /**
     * Starts as NONE, so isBusy() returns whatever NONE reports until the gallery sets a scroll or
     * fling cause.
     */
    private BusyCause mBusyCause = BusyCause.NONE;
    private LoadEventListener mLoadEventListener;

    /**
     * Only set by setHeroItemDimensions. It stays null until that call and is replaced on each
     * call.
     */
    private HeroDisplayData mHeroDisplayData;
    /**
     * Stays null until setRefMarkerData is called. While it is null, no tile gets a ref tag.
     */
    @Nullable
    private RefMarkerFormatter mRefMarkerFormatter;
    /**
     * Fallback tag for sections whose own ref tag is null or empty.
     */
    @Nullable
    private String mHeroRefTag;

    /**
     * Interface serves as a data provider, and provides information about the size of
     * this widget and the ATVBadgeableCoverView inside it.
     */
    public interface HeroDisplayData {
        int getItemWidth();

        int getItemHeight();
    }

    public HeroGalleryAdapter(final Context context, @Nonnull final AsinBasedHeroViewAdapter asinBasedHeroViewAdapter,
                              @Nonnull final CarouselCache carouselCache,
                              final OfflineTransitionFeature offlineTransitionFeature) {
        // Resource id 0 is passed because views come from the delegate, not from the
        // ArrayAdapter's own inflation.
        super(context, 0);

        mAsinBasedHeroViewAdapter = asinBasedHeroViewAdapter;
        // The cache and offline feature are pushed into the delegate right away, so it is
        // configured before the first getView.
        mAsinBasedHeroViewAdapter.setCarouselCache(carouselCache);
        mAsinBasedHeroViewAdapter.setOfflineTransitionFeature(offlineTransitionFeature);
    }

    @Override
    public void setOnLoadListener(final LoadEventListener listener) {
        mLoadEventListener = listener;
        // The listener is forwarded to the delegate, which handles the actual image loads.
        mAsinBasedHeroViewAdapter.setLoadEventListener(mLoadEventListener);
    }

    /**
     * Sets the width and height of Hero view.
     */
    public void setHeroItemDimensions(final int itemWidth, final int itemHeight) {
        // The anonymous provider captures the two arguments, so its values are fixed until this
        // method is called again.
        mHeroDisplayData = new HeroDisplayData() {
            @Override
            public int getItemWidth() {
                return itemWidth;
            }

            @Override
            public int getItemHeight() {
                return itemHeight;
            }
        };

        mAsinBasedHeroViewAdapter.setHeroDisplayData(mHeroDisplayData);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Every lookup goes through the virtual-to-real mapping, because the gallery passes
        // positions up to the inflated count.
        final int itemPosition = getItemPosition(position);

        final HomeHeroSection item = getItem(itemPosition);
        // The ref tag uses the real index, not the virtual position, so the same item gets the
        // same suffix on every pass around the loop.
        final String refTag = createHeroTileRefTag(itemPosition, item);

        final View view;
        // Only ASIN-based hero items can be drawn. Any other section type is logged and replaced
        // by a hidden placeholder.
        if (item.getSectionType() == HomeScreenSection.SectionType.HERO_CAROUSEL_ASIN_ITEM) {
            view = mAsinBasedHeroViewAdapter.getView(getContext(), item, refTag);
        } else {
            DLog.errorf("Cannot draw view at %d position, section type: %s",
                    position, item.getSectionType());
            view = createEmptyView(getContext());
        }

        return view;
    }

    @Override
    public void onScreenStateChange(final WidgetScreenStateListener.ScreenState screenState) {
        // no-op
    }

    @Override
    public void removeImageForView(final View v, final int position) {
        // Skips negative positions and an empty adapter. The view's art is removed without looking
        // up the item.
        if (position >= 0 && getItemCount() != 0) {
            mAsinBasedHeroViewAdapter.removeHeroArt(v);
        }
    }

    @Override
    public void refetchImageForView(final ViewGroup parent, final View v, final int position) {
        // Same guard as removeImageForView. The item and tag are recomputed so the delegate
        // reloads art for the data now at that position.
        if (position >= 0 && getItemCount() != 0) {
            final int itemPosition = getItemPosition(position);
            final HomeHeroSection item = getItem(itemPosition);
            final String refTag = createHeroTileRefTag(itemPosition, item);

            final AsinBasedHeroTileData asinBasedHeroData
                    = mAsinBasedHeroViewAdapter.getHeroDisplayData(item, refTag);
            mAsinBasedHeroViewAdapter.reloadHeroArt(v, v.getContext(), asinBasedHeroData);
        }
    }

    @Override
    public IFileIdentifier getFileIdentifierForItemPosition(final int position) {
        // The position is used directly as an index into the real items, without the modulo
        // mapping that getView applies.
        final HomeHeroSection section = getItem(position);
        return mAsinBasedHeroViewAdapter.getFileIdentifierForSection(section);
    }

    /**
     * With no real items the count is 0, so the gallery shows nothing instead of ten million empty
     * slots.
     */
    @Override
    public int getCount() {
        // Report an arbitrarily large number of displayed items so the gallery appears infinite;
        // positions are mapped back onto the real items by getItemPosition.
        return getItemCount() == 0 ? 0 : 10000000;
    }

    @Override
    public void resetLoadingStatus() {
        // Empty
    }

    /**
     * Empties this adapter's items, then the delegate's. The delegate's data-changed callback is
     * then cleared so it no longer calls back.
     */
    public void finish() {
        clear();
        mAsinBasedHeroViewAdapter.clear();
        mAsinBasedHeroViewAdapter.setOnDataSetChangedCallback(null);
    }

// ---------- Helper methods ----------

    /**
     * @return Number of real items held by the underlying ArrayAdapter.
     */
    @Override
    public int getItemCount() {
        // Calls super.getCount() because this class overrides getCount() with the virtual count.
        return super.getCount();
    }

    /**
     * Converts a virtual adapter position into a real position in the underlying array, much like the
     * modulo involved in calculating hash table indices.
     *
     * @param position Virtual position in the pseudo-infinite adapter
     *
     * @return Index into the underlying adapter
     */
    @Override
    public int getItemPosition(final int position) {
        // Returns 0 without calling modulo when there are no items. For example, virtual position
        // 12 with 5 items maps to index 2.
        return getItemCount() == 0 ? 0 : GeneralUtils.modulo(position, super.getCount());
    }

    private View createEmptyView(final Context context) {
        final ImageView view = new ImageView(context);
        // GONE keeps the placeholder from taking any space in the gallery.
        view.setVisibility(View.GONE);
        return view;
    }

    /**
     * Both values are read at view-creation time, so calling this later only affects tiles built
     * or refetched afterwards.
     */
    public void setRefMarkerData(final RefMarkerFormatter refMarkerFormatter, final String heroRefTag) {
        mRefMarkerFormatter = refMarkerFormatter;
        mHeroRefTag = heroRefTag;
    }

    private String createHeroTileRefTag(final int viewPosition, final HomeHeroSection section) {
        // The tag stays null when no formatter is set, or when both the section's tag and the
        // fallback tag are null or empty.
        @Nullable String heroRefTag = null;
        if (mRefMarkerFormatter != null) {
            // The section's own tag wins. Otherwise the fallback is used, and an empty fallback
            // becomes null.
            final String sectionRefTag = Strings.isNullOrEmpty(section.getRefTag())
                    ? Strings.emptyToNull(mHeroRefTag)
                    : section.getRefTag();

            if (sectionRefTag != null) {
                // For example, section tag "hero" at index 3 gives "hero_3", which the formatter
                // then turns into the final tag.
                final String refMarkerSuffix = String.format("%s_%s", sectionRefTag, String.valueOf(viewPosition));
                heroRefTag = mRefMarkerFormatter.apply(refMarkerSuffix);
            }
        }

        return heroRefTag;
    }

    /*
     * BusyAdapter interface.
     */

    @Override
    public void setBusyCause(final BusyAdapter.BusyCause busyCause) {
        // The gallery sets this on scroll and fling, and its timeout sets it back to NONE.
        this.mBusyCause = busyCause;
    }

    @Override
    public boolean isBusy() {
        // Delegates to the enum constant, so which causes count as busy is decided by BusyCause.
        return mBusyCause.isBusy();
    }
}
