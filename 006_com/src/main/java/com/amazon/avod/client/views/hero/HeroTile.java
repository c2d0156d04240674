package com.amazon.avod.client.views.hero;

import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.amazon.avod.R;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** The HeroTile will maintain references to the various sub-views, making sure they're
 * created ahead of time. The primary view will be the HeroArt or the BadgeableCoverView
 * and can be accessed via {@link #getHeroArtView()}
 */
public class HeroTile extends RelativeLayout {

    @Nonnull
    private final BadgeableCoverView mHeroArtView;

    @Nonnull
    private final View mHeroTileLoading;

    @Nullable
    private View mActionButton;

    @Nonnull
    private final RelativeLayout.LayoutParams mActionButtonLayoutParams;

    /** Constructor for creating the view in code
     *
     * @param context Context in which to create the view
     */
    public HeroTile(Context context) {
        this(context, null);
    }

    /** Constructor for inflating the view from an XML definition
     *
     * @param context Context in which to create the view
     */
    public HeroTile(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** Construct for inflating from an XML definition but use a specific style
     *
     * @param context Context in which to create the view
     */
    public HeroTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inject the contents of the layout
        ProfiledLayoutInflater.from(context).inflate(R.layout.hero_tile, this);

        // Fails at construction if hero_tile loses one of these ids, rather than later on first
        // use.
        View artViewContainer = Preconditions.checkNotNull(findViewById(R.id.HeroArtView),
                "View of id HeroArtView must be in layout hero_tile");

        // Image is looked up inside the HeroArtView container, not across the whole tile.
        mHeroArtView = Preconditions.checkNotNull(artViewContainer.findViewById(R.id.Image),
                "View of id Image must be in layout avod_image_view");

        mHeroTileLoading = Preconditions.checkNotNull(findViewById(R.id.HeroTileLoading),
                "View of id HeroTileLoading must be in layout hero_tile");

        // Holds the placeholder view from the layout.
        mActionButton = Preconditions.checkNotNull(findViewById(R.id.ActionButtonView),
                "View of id ActionButtonView must be in layout hero_tile");
        // The cast requires ActionButtonView's parent in hero_tile to be a RelativeLayout.
        mActionButtonLayoutParams = (RelativeLayout.LayoutParams) mActionButton.getLayoutParams();
    }

    @Nonnull
    public BadgeableCoverView getHeroArtView() {
        return mHeroArtView;
    }

    /** Set the width and height of the hero art
     *
     * @param width
     * @param height
     */
    public void setHeroArtDimensions(int width, int height) {
        // Edits the layout params in place, so the new size takes effect at the next layout pass.
        // createHeroTile calls this before the tile is attached.
        ViewGroup.LayoutParams coverImageParams = mHeroArtView.getLayoutParams();
        coverImageParams.width = width;
        coverImageParams.height = height;

        // The inner cover view is sized to match, so art and cover share the same bounds.
        ViewGroup.LayoutParams coverViewParams = mHeroArtView.getCoverView().getLayoutParams();
        coverViewParams.width = width;
        coverViewParams.height = height;
    }

    /**
     * The tile never enters the pressed state, so it shows no pressed feedback.
     */
    @Override
    public void setPressed(final boolean pressed) {
        // intentionally left blank
    }

    /** Allow setting of the Loading element to be visible.
     * @param visible True if the loading element should be shown.
     */
    public void setLoading(final boolean visible)
    {
        if (visible)
        {
            mHeroTileLoading.setVisibility(View.VISIBLE);
        }
        else
        {
            // GONE rather than INVISIBLE, so the hidden indicator takes no layout space.
            mHeroTileLoading.setVisibility(View.GONE);
        }
    }
}
