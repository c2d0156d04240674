/*
 * Wraps an infinite hero gallery and an optional pagination indicator, both inflated from one
 * layout. populateSections fills the gallery's HeroGalleryAdapter and selects a position aligned
 * with the first section. The selection listener installed by setAdapter keeps the pagination view
 * in step with the selected item. populateSections and handleRotate read the adapter back from the
 * gallery, so they work on the adapter given to setAdapter.
 */
package com.amazon.avod.client.views.gallery;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.client.views.PaginationView;
import com.amazon.avod.client.views.RotationVolatile;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.config.categories.HomeHeroCarouselSection;
import com.amazon.avod.widget.CappedScrollGallery;
import com.amazon.avod.widget.HeroGalleryAdapter;
import com.amazon.avod.widget.InfiniteGallery;

import java.util.List;

public class HeroCarouselView extends RelativeLayout implements RotationVolatile
{
    private CappedScrollGallery mGallery;
    private PaginationView mPaginationView;

    public HeroCarouselView(final Context context)
    {
        super(context);
        initView();
    }

    private void initView()
    {
        final ProfiledLayoutInflater inflater = ProfiledLayoutInflater.from(getContext());
        inflater.inflate(R.layout.home_hero_carousel, this);

        mGallery = (CappedScrollGallery) findViewById(R.id.HomeBrowseImageView);

        mPaginationView = (PaginationView)findViewById(R.id.PaginationView);

        // Visibility is only raised here, to VISIBLE, when the avod_show_pagination_view resource
        // is true; otherwise the layout's own setting is kept.
        if (mPaginationView.getResources().getBoolean(R.bool.avod_show_pagination_view))
        {
            mPaginationView.setVisibility(View.VISIBLE);
        }
    }

    public InfiniteGallery getGallery()
    {
        return mGallery;
    }

    public void populateSections(final List<HomeHeroCarouselSection.HomeHeroSection> heroSections)
    {
        // The gallery is paused before the adapter is cleared and refilled, and resumed only after
        // the new selection is set, so the whole swap happens between the two calls.
        mGallery.pause();
        final HeroGalleryAdapter adapter = getAdapter();

        adapter.clear();

        for (final HomeHeroCarouselSection.HomeHeroSection section : heroSections)
        {
            adapter.add(section);
        }

        adapter.notifyDataSetChanged();
        // Start near the middle of the infinite gallery, aligned to the first section.
        int startingPosition = (5000000 - 5000000 % heroSections.size());

        // startingPosition is the largest multiple of the section count not above 5000000: with 3
        // sections, 5000000 % 3 is 2, giving 4999998. An empty list makes the modulo throw
        // ArithmeticException, so heroSections must hold at least one section.
        mGallery.setSelection(startingPosition);
        mGallery.resume();

        if (mPaginationView != null)
        {
            mPaginationView.setNumberItems(heroSections.size());
        }
    }

    private HeroGalleryAdapter getAdapter()
    {
        return CastUtils.castTo(mGallery.getAdapter(), HeroGalleryAdapter.class);
    }

    @Override
    public void handleRotate(final Context context)
    {
        // The selected position is read before notifyDataSetChanged and set again after it, so the
        // same item is selected once the rotated layout is rebuilt.
        int currentPosition = mGallery.getSelectedItemPosition();
        HeroGalleryAdapter adapter = getAdapter();
        adapter.notifyDataSetChanged();
        mGallery.setSelection(currentPosition);
        mGallery.resume();

        if (mPaginationView != null)
        {
            mPaginationView.setNumberItems(adapter.getItemCount());
        }
    }

    public void setAdapter(final HeroGalleryAdapter adapter)
    {
        mGallery.setAdapter(adapter);

        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            @SuppressClickstreamReason("Duplicate report.")
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id)
            {
                DLog.logf("Clicked on position %d, type=%s", position, view.getClass());
                // A gallery item click is forwarded to the item view's own performClick, so that
                // view's click handler does the work.
                view.performClick();
            }
        });

        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                                       final int position, final long id)
            {
                if (mPaginationView != null)
                {
                    // The raw gallery position goes through the adapter's getItemPosition before
                    // reaching the pagination view, which populateSections and handleRotate size
                    // to the section count.
                    int selectedItem = getAdapter().getItemPosition(position);
                    mPaginationView.setSelectedItem(selectedItem);
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent)
            {
                if (mPaginationView != null)
                {
                    mPaginationView.setSelectedItem(-1);
                }
            }
        });
    }
}
