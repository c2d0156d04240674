/*
 * Shows an actor photo with the actor and character names. The base constructor inflates the
 * layout and finds the photo inside the actor_photo view. setViewMode in the base class shows or
 * hides both names through showItem and hideItem. setItem fills both names and sets a single
 * accessibility description on the whole tile.
 */
package com.amazon.avod.xray.navbar.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.imdb.xray.elements.XrayActor;
import com.amazon.avod.imdb.xray.elements.XrayAppearance;
import com.amazon.avod.xray.model.XrayAppearanceViewModel;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Thumbnail View for actors in x-ray.
 */
public class XrayCastThumbnailView extends BaseXrayItemThumbnailView {
    private final TextView mActorNameView;
    private final TextView mCharacterNameView;

    public XrayCastThumbnailView(final Context context, final AttributeSet attrs) {
        // The photo view is looked up inside the view with id actor_photo.
        super(context, attrs, R.layout.xray_actor_thumbnail, R.id.actor_photo);
        mActorNameView = (TextView) findViewById(R.id.actor_name);
        mCharacterNameView = (TextView) findViewById(R.id.character_name);

        // Construction fails fast if the layout lacks either name view or the photo view that the
        // base class resolved.
        Preconditions.checkNotNull(mActorNameView);
        Preconditions.checkNotNull(mCharacterNameView);
        Preconditions.checkNotNull(mItemPhotoView);
    }

    @Override
    protected void hideItem() {
        mActorNameView.setVisibility(View.GONE);
        mCharacterNameView.setVisibility(View.GONE);
    }

    @Override
    protected void showItem() {
        mActorNameView.setVisibility(View.VISIBLE);
        mCharacterNameView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setItem(@Nonnull final Object item) {
        // A null item throws. Any type other than XrayAppearanceViewModel fails with
        // ClassCastException.
        final XrayAppearanceViewModel appearance = (XrayAppearanceViewModel)Preconditions.checkNotNull(item);
        final XrayAppearance underlyingAppearance = appearance.getAppearance();
        final XrayActor actor = underlyingAppearance.getActor();
        final String actorName = actor.getName();
        mActorNameView.setText(actorName);
        // The child text view is marked with setDescriptionToNotRead, leaving the tile-level
        // description set below.
        AccessibilityUtils.setDescriptionToNotRead(mActorNameView);

        final String characterNameStr = underlyingAppearance.getCharacterName();
        // A null or empty character name counts as missing. The text view is still set with that
        // value.
        final boolean hasCharacterName = !TextUtils.isEmpty(characterNameStr);
        mCharacterNameView.setText(characterNameStr);
        AccessibilityUtils.setDescriptionToNotRead(mCharacterNameView);

        // Falls back to the actor name. For an actor named A with no character, the description is
        // formatted with A and A.
        final String nameToDescribe = hasCharacterName ? characterNameStr : actorName;
        AccessibilityUtils.setDescription(this, true, R.string.description_actor_x_as_y_character, actorName, nameToDescribe);
    }
}
