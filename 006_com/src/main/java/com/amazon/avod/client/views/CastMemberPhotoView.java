/*
 * Inflates a cast photo layout into a vertical LinearLayout, checks that its image and name views
 * exist, and keeps them in final fields. Callers then set the displayed name and the image size.
 * Each name is also set as the accessibility description of the whole view, and the image and
 * label are marked not to be read.
 */
package com.amazon.avod.client.views;

import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.client.views.badges.util.BadgeableCoverViewUtils;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Displays the cast member's image and name
 */
public class CastMemberPhotoView extends LinearLayout {
    private final BadgeableCoverView mCastImage;
    private final TextView mCastName;

    public CastMemberPhotoView(final Context context) {
        this(context, null);
    }

    public CastMemberPhotoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
        ProfiledLayoutInflater.from(context)
                .inflate(R.layout.cast_member_photo_view, this, true);

        // checkNotNull throws a NullPointerException with this message when the id is missing, so
        // a broken layout fails in the constructor rather than on a later call.
        View castImageContainer = Preconditions.checkNotNull(
                findViewById(R.id.CastMemberPhotoContainer),
                "CastMemberPhotoContainer id must exist in cast_member_photo_view");

        // The image is looked up inside the container, not the whole view. The cast runs before
        // the null check, so a view of another type throws ClassCastException instead.
        mCastImage = Preconditions.checkNotNull(
                (BadgeableCoverView) castImageContainer.findViewById(R.id.Image),
                "Image id must exist in avod_actor_image_view");

        mCastName = Preconditions.checkNotNull(
                (TextView) findViewById(R.id.CastName),
                "CastName id must exist in cast_member_photo_view");

        if (mCastImage instanceof ATVBadgeableCoverView) {
            ((ATVBadgeableCoverView)mCastImage).setPressedEnabled(true);
        }
    }

    /**
     * Set the name of the cast member.
     *
     * @param name name to display
     */
    public void setName(final String name) {
        boolean isCompactDevice = getContext().getResources().getBoolean(R.bool.is_sw360dp_device);

        // Since we have limited real estate to display the cast name on compact devices, we break the name
        // onto a second line at the first space.
        if (isCompactDevice) {
            // For example, "Mary Ann Lee" becomes "Mary\nAnn Lee". A name with no space is shown
            // unchanged, and a null name throws here.
            mCastName.setText(name.replaceFirst(" ", "\n"));
        } else {
            mCastName.setText(name);
        }
        // The description gets the original name, without the inserted line break.
        setDescription(name);
    }

    public void setSize(@Nonnull final ImageSizeSpec desiredSize) {
        // Enforces the @Nonnull contract at runtime before the size is applied to the cover view.
        Preconditions.checkNotNull(desiredSize);

        BadgeableCoverViewUtils.updateCoverViewToSize(mCastImage, desiredSize);
    }

    private void setDescription(final CharSequence description) {
        AccessibilityUtils.setDescription(this, description);
        AccessibilityUtils.setDescriptionToNotRead(mCastName);
        AccessibilityUtils.setDescriptionToNotRead(mCastImage);
    }

    @Nonnull
    public BadgeableCoverView getImage() {
        return mCastImage;
    }
}
