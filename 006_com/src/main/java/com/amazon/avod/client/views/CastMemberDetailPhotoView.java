package com.amazon.avod.client.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.imdb.IMDbKnownFor;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Composition View to encapsulate a Cast Member Photo View with additional known for and cast name information.
 */
public class CastMemberDetailPhotoView extends LinearLayout {
    private TextView mSectionHeader;
    private CastMemberPhotoView mCastMemberPhotoView;
    private CastKnownForView mCastKnownForView;
    private TextView mCastName;

    public CastMemberDetailPhotoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
        // Attached to this view, so the layout's children become children of this vertical
        // LinearLayout.
        LayoutInflater.from(context)
                .inflate(R.layout.cast_member_detail_photo_view, this, true);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CastMemberDetailPhotoView);
        // First attribute of the styleable holds the section header text
        final String sectionHeaderText = typedArray.getString(0);
        // The header string has already been read, so the array can be recycled before it is used.
        typedArray.recycle();

        mSectionHeader = (TextView) findViewById(R.id.section_title);
        mCastMemberPhotoView = (CastMemberPhotoView) findViewById(R.id.cast_photo_view);
        // These lookups are not null-checked. The ids must exist in cast_member_detail_photo_view.
        mCastKnownForView = (CastKnownForView) findViewById(R.id.director_known_for);
        mCastName = (TextView) findViewById(R.id.CastMemberName);

        // Without a non-empty attribute, the header keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(sectionHeaderText)) {
            setHeaderText(sectionHeaderText);
        }
    }

    public CastMemberPhotoView getImageView() {
        return mCastMemberPhotoView;
    }

    /**
     * Sets the director known for field to the list of known for movies.
     *
     * @param knownForList A list of known for data containers.
     */
    public void setKnownFor(final List<IMDbKnownFor> knownForList) {
        mCastKnownForView.setKnownFor(knownForList);
    }

    /**
     * Sets the size of the cast member photo.
     *
     * @param desiredSize the desired sizing for this widget
     */
    public void setSizing(@Nonnull final ImageSizeSpec desiredSize) {
        mCastMemberPhotoView.setSize(desiredSize);
    }

    /**
     * Set the section header for the current view.
     *
     * @param headerText the string that the header will display
     */
    public void setHeaderText(final String headerText){
        mSectionHeader.setText(headerText);
    }

    /**
     * Set the cast members name for the current view.
     * @param castName the string that will display as the cast member's name.
     */
    public void setCastName(final String castName){
        mCastName.setText(castName);
    }


    /**
     * Set and display extra information on the cast name. When set, the text in this view will
     * display in the format "[cast name] ([extraInfo])". When null, only cast name will show.
     *
     * @param extraInfo the string that will display in parenthesis next to the cast name when not
     *                  null.
     */
    public void setExtraInfo(final String extraInfo){
        if (extraInfo != null) {
            // Appends to the current text, so setCastName must come first. Calling this twice
            // appends twice, e.g. "Ann (Director) (Director)".
            mCastName.setText(String.format("%s (%s)", mCastName.getText(), extraInfo));
        }
    }
}
