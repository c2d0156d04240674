/*
 * Renders the content of an X-Ray cast member card inside a LinearLayout: the name, linked
 * character names, up to four known-for entries, a biography or a block of fallback facts, and a
 * filmography gallery whose loading, error and empty states share one message container. The
 * constructor only loads strings, and initialize must run next because it inflates the layout and
 * binds every child view that the other methods dereference. setActorViewModel fills the card for
 * one actor and resets the filmography to its plain gallery state. Tapping a filmography title
 * goes through showPopupMenu, which caches one popup per ASIN and wires watchlist changes,
 * clickstream reporting and detail page launches.
 */
package com.amazon.avod.xray.card.view;

import amazon.widget.BadgeableCoverView;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageInfoSource;
import com.amazon.avod.clickstream.PageTypeIDSource;
import com.amazon.avod.clickstream.RefMarkerFormatter;
import com.amazon.avod.clickstream.page.PageInfoBuilder;
import com.amazon.avod.client.activity.AppEntryPoint;
import com.amazon.avod.client.views.CollapsibleTextView;
import com.amazon.avod.client.views.ScrollViewWithFadingEdge;
import com.amazon.avod.client.views.badges.BadgeWidgetContext;
import com.amazon.avod.client.views.badges.TemporaryNotificationTextBadgeOptions;
import com.amazon.avod.client.views.gallery.ItemsGalleryView;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.detailpage.DetailPageActivityLauncherBuilder;
import com.amazon.avod.imdb.IMDbCastMember;
import com.amazon.avod.imdb.IMDbKnownFor;
import com.amazon.avod.imdb.xray.elements.XrayActor;
import com.amazon.avod.util.LengthUtils;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.ViewUtils;
import com.amazon.avod.watchlist.WatchlistModifier;
import com.amazon.avod.widget.InfiniteGallery;
import com.amazon.avod.xray.card.view.util.XrayCastDetailsRefMarkers;
import com.amazon.avod.xray.card.view.util.XrayLinkingSpannableStringBuilder;
import com.amazon.avod.xray.card.view.util.XrayPopupMenu;
import com.amazon.avod.xray.card.view.util.XrayPopupMenuFactory;
import com.amazon.avod.xray.model.XrayActorViewModel;
import com.amazon.avod.xray.model.XrayLinkViewModel;
import com.amazon.avod.xray.navbar.launcher.XrayDetailCardLauncher;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The view of the content of the X-Ray cast details "card", showing the cast member's details
 * and filmography.
 */
public class XrayCastDetailsView extends LinearLayout {
    /**
     * Scrolled back to the top on every setActorViewModel call, and it receives the listener
     * passed to setOnScrollListener.
     */
    private ScrollViewWithFadingEdge mScrollView;

    private BadgeableCoverView mCastPhoto;
    private InfiniteGallery mGalleryView;
    private ItemsGalleryView mFilmographyView;
    private TextView mCastName;
    private TextView mRelatedNames;
    private TextView mKnownForHeader;
    private ViewGroup mKnownForBody;
    /**
     * Holds exactly four known-for rows in display order, so setKnownFor can show at most four
     * entries.
     */
    private List<TextView> mKnownForList;
    private CollapsibleTextView mBiography;
    private ViewStub mBiographyFallbackViewStub;
    /**
     * Stays null until the fallback stub is first inflated; setBiographyFallback passes it with
     * the stub to resetViewStub before each use.
     */
    private View mBiographyFallback;
    private TextView mErrorMessage;
    private TextView mRetryMessage;
    private TextView mEmptyMessage;
    private View mProgressBar;
    private ViewGroup mMessageContainer;

    /**
     * Null until setActorViewModel runs, which is why getActor checks it.
     */
    @Nullable
    private XrayActorViewModel mViewModel;

    private Activity mActivity;
    private XrayCastDetailsRefMarkers mRefMarkers;
    /**
     * Final and built in the constructor, so its strings exist even before initialize is called.
     */
    private final XrayCastDetailsViewConfig mViewConfig;
    private PageInfoSource mPageInfoSource;

    /**
     * The popup from the last showPopupMenu call, reused while the same ASIN is tapped again;
     * destroyPopup sets it back to null.
     */
    private XrayPopupMenu mPopupMenu;
    private XrayPopupMenuFactory mPopupMenuFactory;
    private WatchlistModifier mWatchlistModifier;

    /**
     * Prepends the character links prefix to the index it is given, so an index of "3" becomes
     * getCharacterLinksPrefix() followed by "3".
     */
    private RefMarkerFormatter mRelatedCharacterLinkRefMarkerFormatter;
    private XrayDetailCardLauncher.OnSelectXrayElementListener mOnSelectXrayElementListener;


    /**
     * Binds no child views; every view field stays null until initialize runs.
     */
    public XrayCastDetailsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        mViewModel = null;
        mViewConfig = new XrayCastDetailsViewConfig(context);
    }

    /**
     * Rejects null arguments, then inflates the container layout with attachToRoot set to true so
     * its children become children of this view, and binds the fields. Each call inflates the
     * layout into this view again.
     */
    public void initialize(
            @Nonnull final Activity activity,
            @Nonnull final XrayCastDetailsRefMarkers refMarkers,
            @Nonnull final PageInfoSource clickStreamContext,
            @Nonnull final XrayPopupMenuFactory popupMenuFactory,
            @Nonnull final WatchlistModifier watchlistModifier,
            @Nonnull final XrayDetailCardLauncher.OnSelectXrayElementListener onSelectXrayElementListener) {
        mActivity = Preconditions.checkNotNull(activity,"Activity was null");
        // onViewDetailsClick casts mActivity to AppEntryPoint, so this check fails at setup with
        // IllegalArgumentException instead of failing later on a tap.
        Preconditions.checkArgument(mActivity instanceof AppEntryPoint, "Must implement AppEntryPoint for Filmography View Details to function properly");
        mRefMarkers = Preconditions.checkNotNull(refMarkers, "Ref marker configuration was null");
        mPageInfoSource = Preconditions.checkNotNull(clickStreamContext, "PageInfoSourceContextWrapper was null");
        mPopupMenuFactory = Preconditions.checkNotNull(popupMenuFactory, "XRayPopupMenuFactory was null");
        mWatchlistModifier = Preconditions.checkNotNull(watchlistModifier, "WatchlistModifier was null");
        mOnSelectXrayElementListener = Preconditions.checkNotNull(onSelectXrayElementListener, "OnSelectXrayElementListener was null");

        mRelatedCharacterLinkRefMarkerFormatter = new RefMarkerFormatter() {
            @Override
            public String apply(final String refMarkerIndex) {
                return mRefMarkers.getCharacterLinksPrefix() + refMarkerIndex;
            }
        };

        // Hook UI elements
        ProfiledLayoutInflater.from(activity).inflate(R.layout.xray_cast_details_container, this, true);

        mScrollView = ViewUtils.findViewById(this, R.id.xray_cast_details_scroll_view, ScrollViewWithFadingEdge.class);
        mCastPhoto = ViewUtils.findViewById(this, R.id.Image, BadgeableCoverView.class);
        mFilmographyView = ViewUtils.findViewById(this, R.id.xray_cast_details_filmography, ItemsGalleryView.class);
        // The gallery is looked up inside the filmography view rather than the whole card.
        mGalleryView = ViewUtils.findViewById(mFilmographyView, R.id.GalleryView, InfiniteGallery.class);
        mCastName = ViewUtils.findViewById(this, R.id.xray_cast_details_cast_name, TextView.class);
        mRelatedNames = ViewUtils.findViewById(this, R.id.xray_cast_details_related_names, TextView.class);
        mKnownForHeader = ViewUtils.findViewById(this, R.id.xray_cast_details_known_for_header, TextView.class);
        mKnownForBody = ViewUtils.findViewById(this, R.id.xray_cast_details_known_for_body, ViewGroup.class);
        // The order of these ids sets the display order that setKnownFor fills by index.
        mKnownForList = ImmutableList.of(
            ViewUtils.findViewById(mKnownForBody, R.id.actor_known_for_1, TextView.class),
            ViewUtils.findViewById(mKnownForBody, R.id.actor_known_for_2, TextView.class),
            ViewUtils.findViewById(mKnownForBody, R.id.actor_known_for_3, TextView.class),
            ViewUtils.findViewById(mKnownForBody, R.id.actor_known_for_4, TextView.class)
        );
        mBiography = ViewUtils.findViewById(this, R.id.xray_cast_details_biography_body, CollapsibleTextView.class);
        mBiography.setRefMarkers(mRefMarkers.getBioExpand(), mRefMarkers.getBioCollapse());
        // The biography container is passed as the anchor the view scrolls to when the biography
        // collapses.
        mBiography.setCollapseScrollingAnchor(findViewById(R.id.xray_cast_details_biography_container));
        mBiographyFallbackViewStub = ViewUtils.findViewById(this, R.id.xray_cast_details_biofallback, ViewStub.class);
        mErrorMessage = ViewUtils.findViewById(this, R.id.xray_cast_details_error_message, TextView.class);
        mRetryMessage = ViewUtils.findViewById(this, R.id.xray_cast_details_retry_message, TextView.class);
        mEmptyMessage = ViewUtils.findViewById(this, R.id.xray_cast_details_empty_message, TextView.class);
        mProgressBar = ViewUtils.findViewById(this, R.id.xray_cast_details_progress_bar, View.class);
        mMessageContainer = ViewUtils.findViewById(this, R.id.xray_cast_details_message_container, ViewGroup.class);
    }

    public ItemsGalleryView getFilmographyView() {
        return mFilmographyView;
    }

    public InfiniteGallery getGalleryView() {
        return mGalleryView;
    }

    /**
     * Sets up scroll change listener on the underlying scroll view.
     * 
     * @param listener listener on the scroll view
     */
    public void setOnScrollListener(final ScrollViewWithFadingEdge.OnScrollListener listener) {
        mScrollView.setOnScrollListener(listener);
    }

    @Nullable
    public XrayActor getActor() {
        // Returns null before any view model is set, instead of throwing.
        return null == mViewModel ? null : mViewModel.getActor();
    }

    /**
     * The view model must not be null, since its actor and cast member are read at once. The name
     * and photo description come from the cast member, while the filmography header formats
     * actor.getName() as its only argument into the configured text.
     */
    public void setActorViewModel(final XrayActorViewModel viewModel) {
        mViewModel = viewModel;

        final XrayActor actor = viewModel.getActor();
        final IMDbCastMember castMember = actor.getCastMember();
        setName(castMember.getName());
        setKnownFor(castMember.getKnownFor());
        setBiography(castMember.getBiography());
        // Runs after setBiography and reads the biography again, so an empty biography hides the
        // text view and shows the fallback facts instead.
        setBiographyFallback(castMember);
        setCharacterNameLinks(viewModel.getRelatedCharacterLinks());
        mScrollView.scrollTo(0, 0);
        // Each of these three dismiss calls leaves the gallery visible and the message container
        // gone, which clears any loading, error or empty state left from the previous actor.
        dismissLoadingFilmography();
        dismissErrorFilmography();
        dismissEmptyFilmography();
        mFilmographyView.setHeaderText(String.format(mViewConfig.getFilmographyText(), actor.getName()));
        mCastPhoto.setContentDescription(castMember.getName());
    }

    public void setPhotoDrawable(final Drawable drawable) {
        mCastPhoto.setCoverDrawable(drawable);
    }

    @Nonnull
    public BadgeableCoverView getPhotoView() {
        return mCastPhoto;
    }

    /**
     * A null or empty name clears the text and hides the view so it takes no space.
     */
    private void setName(final String name) {
        if (TextUtils.isEmpty(name)) {
            mCastName.setText("");
            mCastName.setVisibility(GONE);
        } else {
            mCastName.setText(name);
            mCastName.setVisibility(VISIBLE);
        }
    }

    /**
     * Sets the cast member's (character) name links.
     */
    private void setCharacterNameLinks(final Collection<XrayLinkViewModel> characterNameLinks) {
        // The collection must not be null. When it is empty, the row is hidden.
        if (characterNameLinks.isEmpty()) {
            mRelatedNames.setText("");
            mRelatedNames.setVisibility(GONE);
        } else {
            final XrayLinkingSpannableStringBuilder xrayLinkStringBuilder = new XrayLinkingSpannableStringBuilder(mOnSelectXrayElementListener);

            for (final XrayLinkViewModel character : characterNameLinks) {
                // Each link gets its ref marker from the prefix formatter set up in initialize.
                xrayLinkStringBuilder.appendLink(character, mRelatedCharacterLinkRefMarkerFormatter);
            }

            mRelatedNames.setText(xrayLinkStringBuilder.build());
            // The movement method is required for the clickable spans from the builder to respond
            // to taps.
            mRelatedNames.setMovementMethod(LinkMovementMethod.getInstance());
            mRelatedNames.setVisibility(VISIBLE);
        }
    }

    /**
     * A null or empty biography clears and hides the view. Otherwise the accessibility description
     * joins the biography header string with the text.
     */
    private void setBiography(final String biography) {
        if (TextUtils.isEmpty(biography)) {
            mBiography.setText("");
            mBiography.setVisibility(GONE);
        } else {
            // Make the biography visible if we've got some text
            mBiography.setText(biography);
            mBiography.setVisibility(VISIBLE);

            final String biographyHeader = getContext().getString(R.string.detail_page_biography_header);
            AccessibilityUtils.setDescription(mBiography, biographyHeader, biography);
        }
    }

    /**
     * Resets the stub on every call. When the biography is empty, it inflates the fallback and
     * fills four fact rows, using an empty string for each fact that is missing.
     */
    private void setBiographyFallback(final IMDbCastMember castMember) {
        // Reset the fallback view stub
        ViewUtils.resetViewStub(mBiographyFallback, mBiographyFallbackViewStub);

        // If we don't have a biography, inflate the fallback view stub to show some views for
        // interesting facts
        if (TextUtils.isEmpty(castMember.getBiography())) {
            // Inflate the view stub with our fallback facts
            mBiographyFallback = ProfiledLayoutInflater.inflate(mBiographyFallbackViewStub);

            final long castMemberBirthDateMillis = castMember.getBirthDateMillis();
            // The sentinel constant means no birth date, and the row is then blanked rather than
            // left with the previous actor's value.
            if (castMemberBirthDateMillis != IMDbCastMember.BIRTH_DATE_MILLIS_UNSET) {
                // The pattern comes from a resource, and the single-argument constructor formats
                // with the default locale. A new formatter is built on each call.
                final SimpleDateFormat birthdayFormat = new SimpleDateFormat(getResources().getString(R.string.xray_cast_birthday_date_format));
                final Date birthdate = new Date(castMemberBirthDateMillis);
                setTextViewText(R.id.xray_birthday, birthdayFormat.format(birthdate));
            } else {
                setTextViewText(R.id.xray_birthday, "");
            }

            String birthPlace = castMember.getBirthPlace();
            // Maps a null birth place to an empty string so the row never shows text from an
            // earlier actor.
            if (TextUtils.isEmpty(birthPlace)) {
                birthPlace = "";
            }
            setTextViewText(R.id.xray_birthplace, birthPlace);

            final float heightInCentimeters = castMember.getHeightCentimeters();
            // Heights of zero or below count as unknown and show nothing, while positive
            // centimetres go through LengthUtils for display.
            setTextViewText(R.id.xray_height, (heightInCentimeters > 0) ? LengthUtils.getDisplayLength(heightInCentimeters) : "");

            // Only the first two jobs are shown, so jobs of Actor, Producer and Writer display as
            // "Actor, Producer". No jobs gives an empty string.
            setTextViewText(R.id.xray_jobs, Joiner.on(", ").join(Iterables.limit(castMember.getJobs(), 2)));

            // Make the fallback view visible
            mBiographyFallback.setVisibility(VISIBLE);
        }
    }

    /**
     * Searches this whole view tree by id on each call, which reaches the rows inside the fallback
     * once the stub is inflated.
     */
    private void setTextViewText(final int id, final String text) {
        final TextView textView = ViewUtils.findViewById(this, id, TextView.class);
        textView.setText(text);
    }

    /**
     * Null or empty input hides the header and body. Otherwise row i shows entry i when one exists
     * and is hidden if not, so two entries show rows one and two and hide rows three and four.
     * Entries past the fourth are ignored.
     */
    private void setKnownFor(final List<IMDbKnownFor> knownForDataList) {
        if (knownForDataList == null || knownForDataList.isEmpty()) {
            mKnownForHeader.setVisibility(GONE);
            mKnownForBody.setVisibility(GONE);
        } else {
            for (int index = 0; index < mKnownForList.size(); index++) {
                final TextView textView = mKnownForList.get(index);
                if (index < knownForDataList.size()) {
                    textView.setText(knownForDataList.get(index).toString());
                    textView.setVisibility(VISIBLE);
                } else {
                    textView.setVisibility(GONE);
                }
            }

            mKnownForHeader.setVisibility(VISIBLE);
            mKnownForBody.setVisibility(VISIBLE);
        }
    }

    /**
     * Sets the click listener of the error and retry messages.
     * 
     * @param listener listener on the error and retry messages
     */
    public void setErrorRetryOnClickListener(final OnClickListener listener) {
        // Both the error and retry texts trigger the same listener.
        mErrorMessage.setOnClickListener(listener);
        mRetryMessage.setOnClickListener(listener);
    }

    /**
     * Shows loading indicator.
     */
    public void showLoadingFilmography() {
        // Hides the gallery and the error and retry texts, then shows the spinner inside the
        // shared message container. The empty message is left as it is.
        mGalleryView.setVisibility(GONE);
        mErrorMessage.setVisibility(GONE);
        mRetryMessage.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
        mMessageContainer.setVisibility(VISIBLE);
    }

    /**
     * Dismisses loading indicator.
     */
    public void dismissLoadingFilmography() {
        // Hides the message container as a whole, which also hides any error or empty text inside
        // it.
        mProgressBar.setVisibility(GONE);
        mMessageContainer.setVisibility(GONE);
        mGalleryView.setVisibility(VISIBLE);
    }

    /**
     * Shows full empty state.
     */
    public void showEmptyFilmography() {
        // Hides the gallery and shows the empty message in the shared container, leaving the error
        // texts untouched.
        mGalleryView.setVisibility(GONE);
        mEmptyMessage.setVisibility(VISIBLE);
        mMessageContainer.setVisibility(VISIBLE);
    }

    /**
     * Dismisses empty message.
     */
    public void dismissEmptyFilmography() {
        // Also hides the shared container, and with it any other state shown inside it.
        mEmptyMessage.setVisibility(GONE);
        mMessageContainer.setVisibility(GONE);
        mGalleryView.setVisibility(VISIBLE);
    }

    /**
     * Shows full error state with retry message.
     */
    public void showErrorFilmography(final boolean isNetworkAvailable) {
        // With a network, the text is the loading error and retry is shown. Without one, the text
        // is the connectivity error and retry is hidden.
        mGalleryView.setVisibility(GONE);
        mErrorMessage.setText(isNetworkAvailable ? R.string.xray_loading_error : R.string.xray_connectivity_error);
        mErrorMessage.setVisibility(VISIBLE);
        mRetryMessage.setVisibility(isNetworkAvailable ? VISIBLE : GONE);
        mMessageContainer.setVisibility(VISIBLE);
    }

    /**
     * Dismisses error message and retries message.
     */
    public void dismissErrorFilmography() {
        mErrorMessage.setVisibility(GONE);
        mRetryMessage.setVisibility(GONE);
        mMessageContainer.setVisibility(GONE);
        mGalleryView.setVisibility(VISIBLE);
    }

    /**
     * Only shows error message, not retry message.
     */
    public void showErrorTextForFilmography() {
        // Changes only the error and retry texts. The gallery and the message container keep
        // whatever visibility they already have.
        mErrorMessage.setText(R.string.xray_connectivity_error);
        mErrorMessage.setVisibility(VISIBLE);
        mRetryMessage.setVisibility(GONE);
    }

    /**
     * A new popup is built only when none is cached or the ASIN differs. Its listener captures the
     * asin, contentType, position and image view from the call that built it, and a repeated tap
     * on the same ASIN reuses them.
     */
    public void showPopupMenu(final String asin, final ContentType contentType, final int position, final View clickedView) {
        if (null == mPopupMenu || !asin.equals(mPopupMenu.getAsin())) {
            // Badge notifications go to this image inside the tapped item. If it is not a
            // BadgeableCoverView, a toast is shown instead.
            final View imageView = clickedView.findViewById(R.id.Image);

            // Closes the old popup before the reference to it is replaced.
            hidePopup();
            mPopupMenu = mPopupMenuFactory.newPopupMenu(mActivity, asin, clickedView);
            mPopupMenu.setOnActionListener(new XrayPopupMenu.OnActionListener() {
                @Override
                public void onWatchlistClick(final boolean mCurrentlyInWatchlist) {
                    final WatchlistModifier.WatchlistModificationListener watchlistListener = new WatchlistModifier.WatchlistModificationListener() {
                        @Override
                        public void onSuccess(final Item.WatchlistState state) {
                            // Only the In state counts as added, and any other success state shows
                            // the removed text.
                            final String shortMessage = (state == Item.WatchlistState.In) ?
                            		mViewConfig.getAddedToWatchlistText() : mViewConfig.getRemovedFromWatchlistText();
                            // Here "this" is the anonymous listener, whose private helper does the
                            // display.
                            this.showNotification(imageView, shortMessage);
                        }

                        @Override
                        public void onFailure(final Item.WatchlistState state) {
                            final String shortMessage = mViewConfig.getWatchlistFailureMessage();
                            this.showNotification(imageView, shortMessage);
                        }

                        @Override
                        public void onProgress(final Item.WatchlistState state) { /* not needed */ }

                        private void showNotification(final View view, final String message) {
                            if (view instanceof BadgeableCoverView) {
                                // The badge uses the carousel widget context and the title's
                                // content type.
                                final BadgeWidgetContext widgetContext = BadgeWidgetContext.obtain(BadgeWidgetContext.WidgetContext.CAROUSEL, contentType);
                                final TemporaryNotificationTextBadgeOptions notification = new TemporaryNotificationTextBadgeOptions(widgetContext, message);
                                ((BadgeableCoverView)view).applyBadge(notification);
                            } else {
                                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT)
                                    .show();
                            }
                        }
                    };

                    final String refMarker;
                    final PageAction action;
                    if (mCurrentlyInWatchlist) {
                        mWatchlistModifier.removeFromWatchlist(asin, watchlistListener);
                        refMarker = mRefMarkers.getFilmoWatchlistRemove(position);
                        action = PageAction.REMOVE_FROM_WATCH_LIST;
                    } else {
                        mWatchlistModifier.addToWatchlist(asin, watchlistListener);
                        refMarker = mRefMarkers.getFilmoWatchlistAdd(position);
                        action = PageAction.ADD_TO_WATCH_LIST;
                    }

                    // Report the event against the title's ASIN as the page type ID
                    final PageInfo pageIdOverride = PageInfoBuilder.newBuilder(mPageInfoSource.getPageInfo())
                            .withPageTypeIDSource(PageTypeIDSource.ASIN)
                            .withPageTypeID(asin)
                            .build();

                    // Reported as soon as the add or remove request is issued, before the listener
                    // learns whether it worked.
                    Clickstream.newEvent()
                        .withPageInfo(pageIdOverride)
                        .withHitType(HitType.PAGE_TOUCH)
                        .withRefMarker(refMarker)
                        .withPageAction(action)
                        .report();
                }

                @Override
                public void onViewDetailsClick() {
                    // Sets RESULT_OK and finishes the current activity, then uses it as the
                    // context to launch the detail page for the tapped ASIN.
                    mActivity.setResult(Activity.RESULT_OK);
                    mActivity.finish();

                    DetailPageActivityLauncherBuilder.newBuilder(mActivity)
                        .withRefMarker(mRefMarkers.getFilmoToDetailPage(position))
                        .withAsin(asin)
                        .withContentType(contentType)
                        .asAppEntryPointDelegateIfApplicable((AppEntryPoint)mActivity)
                        .build()
                        .launchActivity();
                }
            });
        }

        // Shows either the cached popup or the one built just above.
        mPopupMenu.show();
    }

    /**
     * Hide an open XrayPopupMenu.
     */

    public void hidePopup() {
        // Does nothing when no popup has been built yet.
        if (null != mPopupMenu) {
            mPopupMenu.hidePopup();
        }
    }

    /**
     * Destroy the underlying XrayPopupMenu.
     */
    public void destroyPopup() {
        // Dropping the reference makes the next showPopupMenu build a fresh popup, even for the
        // same ASIN.
        hidePopup();
        mPopupMenu = null;
    }
    /**
     * Hides the current popup when this view is torn down.
     */
    public void destroy() {
        // Unlike destroyPopup, this keeps the cached popup, so a later tap on the same ASIN reuses
        // it.
        hidePopup();
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // An actor with an empty name leaves mCastName gone, and a gone view cannot take focus, so
        // the request has no effect then.
        if (visibility == View.VISIBLE) {
            // Move focus to the cast name once the window becomes visible
            mCastName.requestFocus();
        }
    }


    /**
     * Reads the filmography header and the three watchlist message strings from resources once,
     * when the card view is constructed.
     */
    private static class XrayCastDetailsViewConfig {
        private final String mFilmographyText;
        private final String mAddedToWatchlistText;
        private final String mRemovedFromWatchlistText;
        private final String mWatchlistFailureMessage;

        public XrayCastDetailsViewConfig(final Context context) {
            final Resources resources = context.getResources();
            mFilmographyText = resources.getString(R.string.xray_filmography_text);
            mAddedToWatchlistText = resources.getString(R.string.added_to_watchlist_short);
            mRemovedFromWatchlistText = resources.getString(R.string.removed_from_watchlist_short);
            mWatchlistFailureMessage = resources.getString(R.string.xray_watchlist_failure_message);
        }

        @Nonnull
        public String getFilmographyText() {
            return mFilmographyText;
        }

        @Nonnull
        public String getAddedToWatchlistText() {
            return mAddedToWatchlistText;
        }

        @Nonnull
        public String getRemovedFromWatchlistText() {
            return mRemovedFromWatchlistText;
        }

        @Nonnull
        public String getWatchlistFailureMessage() {
            return mWatchlistFailureMessage;
        }
    }
}
