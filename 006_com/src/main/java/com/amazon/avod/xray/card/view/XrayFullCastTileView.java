/*
 * Shows one cast member's tile in the full cast grid: the name, the first related name and a count
 * of any further names, plus a cover photo handed to the base tile class. The constructor inflates
 * the layout, reads the fade duration from the X-Ray config and registers the photo. setModel
 * fills the text and accessibility descriptions. XrayFullCastView calls onPeek after starting its
 * drawable cross-fades. onPeek fades each main text view against an alternate copy, and on peek
 * off a listener hides the alternates once their fade ends.
 */
package com.amazon.avod.xray.card.view;

import amazon.widget.BadgeableCoverView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.util.PeekTiltManager;
import com.amazon.avod.util.ViewUtils;
import com.amazon.avod.xray.XrayConfig;
import com.amazon.avod.xray.model.XrayFullCastTileViewModel;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * X-Ray card detailed actor view.
 */
public class XrayFullCastTileView extends XrayGridTileView implements PeekTiltManager.OnPeekListener {
    /**
     * Written into all three related-name views when the model has no related names.
     */
    private static final String EMPTY_NAME = "";

    private final TextView mName;
    private final TextView mNameAlt;
    private final TextView mRelatedName;
    private final TextView mRelatedNameAlt;
    private final TextView mMoreRelatedNames;
    private final String mSeeMoreText;
    /**
     * One duration shared by all four alpha animations in onPeek, so the text fades run together.
     */
    private final long mXrayImageTransitionDurationMillis;

    /**
     * Construct a tile for the full cast grid.
     * @param context Context to attach to.
     */
    public XrayFullCastTileView(@Nonnull final Context context) {
        // The public constructor uses the config singleton. The package-private one below lets
        // tests pass their own config.
        this(context, XrayConfig.getInstance());
    }

    @VisibleForTesting
    XrayFullCastTileView(@Nonnull final Context context,
                     @Nonnull final XrayConfig xrayConfig) {
        super(Preconditions.checkNotNull(context, "context"));

        Preconditions.checkNotNull(xrayConfig, "xrayConfig");

        LayoutInflater.from(context).inflate(R.layout.xray_full_cast_actor_tile, this, true);

        this.mName = ViewUtils.findViewById(this, R.id.xray_tile_cast_name, TextView.class);
        this.mNameAlt = ViewUtils.findViewById(this, R.id.xray_tile_cast_name_alt, TextView.class);
        this.mRelatedName = ViewUtils.findViewById(this, R.id.xray_tile_character_name, TextView.class);
        this.mRelatedNameAlt = ViewUtils.findViewById(this, R.id.xray_tile_character_name_alt, TextView.class);
        this.mMoreRelatedNames = ViewUtils.findViewById(this, R.id.xray_tile_more_characters, TextView.class);
        this.mSeeMoreText = context.getResources().getString(R.string.xray_full_cast_more);

        this.mXrayImageTransitionDurationMillis = xrayConfig.getXrayImageTransitionDurationMillis();

        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.TOP);

        // The photo is nested: first the outer photo container, then its child with the shared
        // Image id.
        BadgeableCoverView castPhoto = (BadgeableCoverView) findViewById(R.id.xray_tile_cast_photo).findViewById(R.id.Image);
        registerImageView(castPhoto);
    }

    /**
     * Sets the cast view model.
     *
     * @param castViewModel Cast view model
     */
    public void setModel(@Nonnull final XrayFullCastTileViewModel castViewModel) {
        String castName = castViewModel.getName();
        this.mName.setText(castName);
        // Both copies get the same text, so the peek fade switches between two renderings of one
        // name.
        this.mNameAlt.setText(castName);

        AccessibilityUtils.setDescriptionToNotRead(this.mName);
        AccessibilityUtils.setDescriptionToNotRead(this.mNameAlt);

        Collection<String> relatedNames = castViewModel.getRelatedNames();
        if (relatedNames.isEmpty()) {
            this.mRelatedName.setText(EMPTY_NAME);
            this.mRelatedNameAlt.setText(EMPTY_NAME);
            this.mMoreRelatedNames.setText(EMPTY_NAME);
        } else {
            String firstRelatedName = relatedNames.iterator().next();
            this.mRelatedName.setText(firstRelatedName);
            this.mRelatedNameAlt.setText(firstRelatedName);

            // With three related names the "more" text is formatted with 2. With exactly one name
            // it is made INVISIBLE rather than GONE, so its space in the layout is kept.
            int numRelatedNames = relatedNames.size();
            if (numRelatedNames > 1) {
                final int numAdditionalRelatedNames = numRelatedNames - 1;
                this.mMoreRelatedNames.setText(String.format(mSeeMoreText, numAdditionalRelatedNames));
                this.mMoreRelatedNames.setVisibility(View.VISIBLE);
            } else {
                this.mMoreRelatedNames.setVisibility(View.INVISIBLE);
            }
        }

        // The tile carries the spoken description for the whole cast member. The child text views
        // are set not to be read, so nothing is announced twice.
        String description = castViewModel.getDescription();
        AccessibilityUtils.setDescription(this, true, description);

        AccessibilityUtils.setDescriptionToNotRead(this.mRelatedName);
        AccessibilityUtils.setDescriptionToNotRead(this.mMoreRelatedNames);

        setNotMeasured();
    }

    @Override
    public void onPeek(final PeekTiltManager.PeekEventData peekEventData) {
        final float mainAlpha;
        final float altAlpha;
        final Animator.AnimatorListener listener;

        // On peek on, the alternates are made visible before their alpha animations start;
        // otherwise a fade-in on a GONE view would not show.
        if (peekEventData.getPeekType() == PeekTiltManager.PeekEventData.PeekType.PEEK_ON) {
            mainAlpha = 0f;
            altAlpha = 1f;
            listener = null;
            mNameAlt.setVisibility(View.VISIBLE);
            mRelatedNameAlt.setVisibility(View.VISIBLE);
        } else {
            mainAlpha = 1f;
            altAlpha = 0f;
            // The end listener is used only on peek off, to hide the alternates after they have
            // faded out.
            listener = mPeekAnimationEndListener;
        }

        mName.clearAnimation();
        mNameAlt.clearAnimation();
        mRelatedName.clearAnimation();
        mRelatedNameAlt.clearAnimation();

        mName.animate().alpha(mainAlpha).setDuration(mXrayImageTransitionDurationMillis);
        mNameAlt.animate().alpha(altAlpha).setDuration(mXrayImageTransitionDurationMillis);
        mRelatedName.animate().alpha(mainAlpha).setDuration(mXrayImageTransitionDurationMillis);
        // The listener goes on the last animation only. Passing null on peek on replaces any end
        // listener left from an earlier peek off, so a finished peek-on fade does not hide the
        // alternates.
        mRelatedNameAlt.animate().alpha(altAlpha).setDuration(mXrayImageTransitionDurationMillis).setListener(listener);
    }

    /**
     * This is a field initializer, so the listener exists before any onPeek call. It sets the
     * alternates to GONE so they take no space while not peeking.
     */
    private final Animator.AnimatorListener mPeekAnimationEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(final Animator animation) {
            mNameAlt.setVisibility(View.GONE);
            mRelatedNameAlt.setVisibility(View.GONE);
        }
    };
}
