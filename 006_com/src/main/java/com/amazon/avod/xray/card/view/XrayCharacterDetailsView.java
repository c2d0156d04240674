package com.amazon.avod.xray.card.view;

import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.RefMarkerFormatter;
import com.amazon.avod.client.views.ScrollViewWithFadingEdge;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.imdb.xray.elements.XrayCharacter;
import com.amazon.avod.util.ViewUtils;
import com.amazon.avod.xray.card.view.util.XrayCharacterDetailsRefMarkers;
import com.amazon.avod.xray.card.view.util.XrayLinkingSpannableStringBuilder;
import com.amazon.avod.xray.model.XrayCharacterViewModel;
import com.amazon.avod.xray.model.XrayLinkViewModel;
import com.amazon.avod.xray.navbar.launcher.XrayDetailCardLauncher;
import com.google.common.base.Preconditions;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * Displays the details for an {@link XrayCharacterViewModel}.
 */
public class XrayCharacterDetailsView extends LinearLayout {
    /**
     * Set in initialize(), not the constructor, so initialize() must run before
     * setCharacterViewModel() or the actor links cannot be built.
     */
    private final TextView mCharacterName;
    private final TextView mCharacterRelatedActors;
    private final ScrollViewWithFadingEdge mScrollView;
    private final TextView mCharacterBioHeader;
    private final TextView mCharacterBioText;
    private final BadgeableCoverView mCharacterPhotoView;
    private XrayCharacterDetailsRefMarkers mRefMarkers;
    private XrayLinkingSpannableStringBuilder mXrayLinkStringBuilder;
    private RefMarkerFormatter mRelatedActorLinkRefMarkerFormatter;

    /**
     * Construct an instance from a layout inflater.
     *
     * @param context Context to attach to.
     */
    public XrayCharacterDetailsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.xray_character_details_container, this, true);
        View characterDetailView = ViewUtils.findViewById(this, R.id.xray_character_details_photo, View.class);
        // The photo is the child with id Image inside the photo container, not the container
        // itself.
        mCharacterPhotoView = ViewUtils.findViewById(characterDetailView, R.id.Image, BadgeableCoverView.class);

        mCharacterName = ViewUtils.findViewById(this, R.id.xray_character_details_character_name, TextView.class);
        mCharacterRelatedActors = ViewUtils.findViewById(this, R.id.xray_character_details_related_names, TextView.class);
        mScrollView = ViewUtils.findViewById(this, R.id.xray_cast_details_scroll_view, ScrollViewWithFadingEdge.class);
        // Both backstory views are looked up inside the scroll view, so they scroll with it while
        // the name and related actors stay fixed.
        mCharacterBioHeader = ViewUtils.findViewById(mScrollView, R.id.xray_character_details_backstory_header, TextView.class);
        mCharacterBioText = ViewUtils.findViewById(mScrollView, R.id.xray_character_details_backstory_body, TextView.class);
    }

    /**
     * Initialize the view with the necessary listeners.
     *
     * @param refMarkers The RefMarker configuration to use when the view is clicked.
     * @param onSelectXrayElementListener The listener to fire when a X-Ray link inside actor to actor relationships are clicked.
     */
    public void initialize(@Nonnull final XrayCharacterDetailsRefMarkers refMarkers,
                           @Nonnull final XrayDetailCardLauncher.OnSelectXrayElementListener onSelectXrayElementListener) {
        // Throws NullPointerException with this message on null, before any listener or formatter
        // is built.
        mRefMarkers = Preconditions.checkNotNull(refMarkers, "Ref marker configuration was null");
        mXrayLinkStringBuilder = new XrayLinkingSpannableStringBuilder(onSelectXrayElementListener);

        // Reads mRefMarkers each time a link is formatted, so every actor link ref marker carries
        // the actor links prefix in front of the one passed in.
        mRelatedActorLinkRefMarkerFormatter = new RefMarkerFormatter() {
            @Override
            public String apply(final String refMarker) {
                return mRefMarkers.getActorLinksPrefix() + refMarker;
            }
        };
    }

    /**
     * Sets the character view model for this view.
     *
     * @param characterViewModel Character view model
     */
    public void setCharacterViewModel(@Nonnull final XrayCharacterViewModel characterViewModel) {
        // initialize() must have been called first; setActorNameLinks uses the link builder it
        // creates.
        XrayCharacter character = characterViewModel.getCharacter();

        this.mCharacterName.setText(character.getName());
        setActorNameLinks(characterViewModel.getRelatedActorLinks());
        setBackstory(character.getBackstory());
        // The photo has no text of its own, so the character name stands in as its spoken
        // description.
        this.mCharacterPhotoView.setContentDescription(character.getName());

        // Return to the top so a newly shown character does not open at the previous character's
        // scroll offset.
        final int topTag = 0;
        mScrollView.scrollTo(0, topTag);
    }

    private void setActorNameLinks(final Collection<XrayLinkViewModel> actorNameLinks) {
        // An empty collection hides the row and clears old text so a previous character's links
        // never linger; a null collection throws.
        if (actorNameLinks.isEmpty()) {
            this.mCharacterRelatedActors.setText("");
            this.mCharacterRelatedActors.setVisibility(View.GONE);
        } else {
            // Links are appended in the collection's iteration order.
            for (XrayLinkViewModel actorNameLink : actorNameLinks) {
                this.mXrayLinkStringBuilder.appendLink(actorNameLink, this.mRelatedActorLinkRefMarkerFormatter);
            }
            this.mCharacterRelatedActors.setText(this.mXrayLinkStringBuilder.build());
            // Without a movement method the clickable spans in the text do not respond to taps or
            // key presses.
            this.mCharacterRelatedActors.setMovementMethod(LinkMovementMethod.getInstance());
            this.mCharacterRelatedActors.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets a listener to be notified when the view is scrolled.
     *
     * @param onScrollListener The listener to use.
     */
    public void setOnScrollListener(final ScrollViewWithFadingEdge.OnScrollListener onScrollListener) {
        this.mScrollView.setOnScrollListener(onScrollListener);
    }

    /**
     * Sets the drawable to be used as the cover image.
     *
     * @param photoDrawable The cover image for this detail page
     */
    public void setPhotoDrawable(final Drawable photoDrawable) {
        this.mCharacterPhotoView.setCoverDrawable(photoDrawable);
    }

    /**
     * Gets the photo view for this character.
     *
     * @return The BadgeableCoverView for this character.
     */
    public @Nonnull BadgeableCoverView getPhotoView() {
        return mCharacterPhotoView;
    }

    private void setBackstory(final String backstory) {
        // Null and "" both count as no backstory, and the header is hidden along with the body.
        if (TextUtils.isEmpty(backstory)) {
            this.mCharacterBioHeader.setVisibility(View.GONE);
            this.mCharacterBioText.setText("");
            this.mCharacterBioText.setVisibility(View.GONE);
        } else {
            this.mCharacterBioHeader.setVisibility(View.VISIBLE);
            this.mCharacterBioText.setText(backstory);
            this.mCharacterBioText.setVisibility(View.VISIBLE);
            String biographyHeader = getContext().getString(R.string.detail_page_backstory_header);
            // The header is passed with the backstory so a screen reader announces both together.
            AccessibilityUtils.setDescription(this.mCharacterBioText, biographyHeader, backstory);
        }
    }

    /**
     * Overriden to help comply with focus requirements. See comment below.
     */
    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Runs only when the window becomes visible, not when it is hidden.
        if (visibility == View.VISIBLE) {
            // In order to avoid a visible focus indicator surrounding the ScrollView when the
            // details are view via D-pad navigation, we must give focus to another view first.
            // Do that here by focusing the character name TextView.
            this.mCharacterName.requestFocus();
        }
    }
}
