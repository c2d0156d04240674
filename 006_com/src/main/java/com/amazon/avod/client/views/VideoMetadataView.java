/*
 * Shows a title's metadata as label/value cells laid out in a table. The constructor collects
 * every cell of the inflated table, row by row, into a fixed list. Each update walks that list
 * with one iterator, filling the next free cell for each value that is present and hiding the
 * cells left over. Movies and seasons fill different sets of labels, and other content types hide
 * the whole view. The season network value becomes a search link. When multi-track audio is
 * enabled, an extra clickable cell opens a dialog built by the factory given to
 * setDialogBuilderFactory, so that setter must be called before the user can tap the cell.
 */
package com.amazon.avod.client.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.config.AudioTrackConfig;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.VideoMetadataViewModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.settings.page.MainSettings;
import com.amazon.avod.util.ActivityIntentBuilder;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.LanguageUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableIterator;

import java.util.List;

import javax.annotation.Nonnull;

public class VideoMetadataView extends LinearLayout
{
    /**
     * Marker meaning "no search link": setUpMetadataPair compares against it with the
     * null-tolerant TextUtils.equals and attaches a ref marker and a search click only for other
     * values.
     */
    private static final String NO_REF_MARKER = null;
    private final TableLayout mTableLayout;
    /**
     * Stays null until setDialogBuilderFactory is called and is read only inside the audio-details
     * click listener, so it must be set before the user taps that cell.
     */
    private DialogBuilderFactory mDialogBuilderFactory;
    final AudioTrackConfig mAudioTrackConfig = AudioTrackConfig.getInstance();

    /**
     * Cells in row-major order; the order in which the set*Details methods consume this list
     * decides which label lands in which cell.
     */
    private final ImmutableList<LinearLayout> mMetadataLayoutList;

    public VideoMetadataView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_metadata_view_layout, this, true);
        this.setOrientation(LinearLayout.VERTICAL);
        this.mTableLayout = (TableLayout) findViewById(R.id.MetadataTable);

        int numberOfMetadataLayouts = 0;
        final int numOfRows = this.mTableLayout.getChildCount();
        for (int i = 0; i < numOfRows; i++)
        {
            // Assumes every direct child of the table is a TableRow; any other child type fails
            // this cast with a ClassCastException while the view is being inflated.
            final TableRow row = (TableRow) this.mTableLayout.getChildAt(i);
            numberOfMetadataLayouts += row.getChildCount();
        }
        this.mMetadataLayoutList = createLayoutList(numberOfMetadataLayouts);
    }

    /**
     * A null model is ignored and the previous contents stay. The movie and season branches never
     * set this view back to VISIBLE, so a view hidden here by an unsupported content type stays
     * hidden through later updates.
     */
    public void updateViewWithModel(final VideoMetadataViewModel model)
    {
        if (model != null)
        {
            if (ContentType.isMovie(model.getContentType()))
            {
                setMovieDetails(model, mMetadataLayoutList);
            } else if (ContentType.isSeason(model.getContentType()))
            {
                setSeasonDetails(model, mMetadataLayoutList);
            } else
            {
                this.setVisibility(GONE);
            }
        }
    }

    public void setDialogBuilderFactory(@Nonnull final DialogBuilderFactory dialogBuilderFactory)
    {
        this.mDialogBuilderFactory = dialogBuilderFactory;
    }

    /**
     * Each pair takes the next cell only when its value is non-null, so missing values don't leave
     * gaps. For example, with no director and no rental viewing period, the release year goes into
     * the first cell.
     */
    private void setMovieDetails(final VideoMetadataViewModel model, final ImmutableList<LinearLayout> metadataLayoutList)
    {
        final UnmodifiableIterator<LinearLayout> layoutListIterator = metadataLayoutList.iterator();
        setDirectorMetadata(model.getDirector(), layoutListIterator);

        setUpMetadataPair(R.string.detail_page_rental_viewing_period_label,
                model.getRentalViewingPeriod(),
                layoutListIterator,
                NO_REF_MARKER);
        setUpMetadataPair(R.string.detail_page_release_year_label,
                model.getReleaseDate(),
                layoutListIterator,
                NO_REF_MARKER);
        setUpMetadataPair(R.string.detail_page_rental_period_label,
                model.getRentalPeriodFromPurchase(),
                layoutListIterator,
                NO_REF_MARKER);
        setUpMetadataPair(R.string.detail_page_runtime_label,
                model.getRuntime(),
                layoutListIterator,
                NO_REF_MARKER);
        setUpMetadataPair(R.string.detail_page_available_in_label,
                model.getAvailableInString(),
                layoutListIterator,
                NO_REF_MARKER);
        setUpMetadataPair(R.string.detail_page_studio_label,
                model.getNetworkOrStudio(),
                layoutListIterator,
                NO_REF_MARKER);
        setUpMetadataPair(R.string.detail_page_subtitles_label,
                model.getSubtitles(),
                layoutListIterator,
                NO_REF_MARKER);

        // The audio pair and the download-details cell are added together only when languages are
        // known and multi-track audio is on. The details cell takes whatever cell follows the
        // audio pair.
        if (model.getAvailableAudioLanguages() != null && mAudioTrackConfig.isMultiTrackAudioEnabled())
        {
            setUpMetadataPair(R.string.detail_page_audio_label,
                    model.getAvailableAudioLanguages(),
                    layoutListIterator,
                    NO_REF_MARKER);
            setAudioDownloadDetails(layoutListIterator, model.getOriginalAudioLanguage(), model.isChosenAudioLanguageAvailable());
        }

        // Must run last: cells not consumed above may still show text from an earlier model, so
        // they are set to GONE.
        hideUnusedLayouts(layoutListIterator);
    }

    private void setSeasonDetails(final VideoMetadataViewModel model, final ImmutableList<LinearLayout> metadataLayoutList)
    {

        final UnmodifiableIterator<LinearLayout> layoutListIterator = metadataLayoutList.iterator();

        // Passing a real ref marker turns the network value into a link that runs a search for
        // that text; every other pair uses NO_REF_MARKER.
        setUpMetadataPair(R.string.season_detail_page_network_label,
                model.getNetworkOrStudio(),
                layoutListIterator,
                getResources().getString(R.string.ref_detail_to_search_network_studio));
        setUpMetadataPair(R.string.detail_page_release_year_label,
                model.getReleaseDate(),
                layoutListIterator,
                NO_REF_MARKER);

        setUpMetadataPair(R.string.detail_page_available_in_label,
                model.getAvailableInString(),
                layoutListIterator,
                NO_REF_MARKER);

        setUpMetadataPair(R.string.detail_page_subtitles_label,
                model.getSubtitles(),
                layoutListIterator,
                NO_REF_MARKER);

        if (model.getAvailableAudioLanguages() != null && mAudioTrackConfig.isMultiTrackAudioEnabled())
        {
            setUpMetadataPair(R.string.detail_page_audio_label,
                    model.getAvailableAudioLanguages(),
                    layoutListIterator,
                    NO_REF_MARKER);
            setAudioDownloadDetails(layoutListIterator, model.getOriginalAudioLanguage(), model.isChosenAudioLanguageAvailable());
        }

        hideUnusedLayouts(layoutListIterator);
    }

    /**
     * Consumes a cell only when the list has at least one director and a cell is still free. A
     * null or empty list leaves the iterator untouched for the next pair.
     */
    private void setDirectorMetadata(final List<String> directorList,
                                     final UnmodifiableIterator<LinearLayout> metadataLayoutList)
    {
        if (directorList != null && !directorList.isEmpty())
        {
            if (metadataLayoutList.hasNext())
            {
                final LinearLayout metadataLayout = metadataLayoutList.next();

                final TextView label = (TextView) metadataLayout.findViewById(R.id.MetadataLabel);
                label.setText(R.string.detail_page_director_label);
                label.setVisibility(View.VISIBLE);
                AccessibilityUtils.setDescriptionToNotRead(label);

                final TextView directorText = (TextView) metadataLayout.findViewById(R.id.MetadataText);
                generateDirectorMetadata(directorList, directorText);
                directorText.setVisibility(View.VISIBLE);
                metadataLayout.setVisibility(View.VISIBLE);
                // The accessibility description is built from the label followed by each director
                // name, in list order, rather than from the joined display string.
                AccessibilityUtils.setDescription(metadataLayout,
                        ImmutableList.<String>builder().add(label.getText().toString()).addAll(directorList).build().toArray(new String[0]));
            }
        }
    }

    /**
     * Takes one cell and uses only its label TextView, styled orange as a link. If no cell
     * remains, nothing is shown and no listener is attached.
     */
    private void setAudioDownloadDetails(final UnmodifiableIterator<LinearLayout> metadataLayoutList, final String originalLanguage, final boolean isChosenLanguageAvailable)
    {
        if (metadataLayoutList.hasNext())
        {
            final LinearLayout metadataLayout = metadataLayoutList.next();
            final TextView audioDownloadDetails = (TextView) metadataLayout.findViewById(R.id.MetadataLabel);
            audioDownloadDetails.setText(R.string.detail_page_audio_download_details);
            audioDownloadDetails.setTextColor(getResources().getColor(R.color.avod_orange));
            audioDownloadDetails.setVisibility(View.VISIBLE);
            AccessibilityUtils.setDescriptionToNotRead(audioDownloadDetails);
            metadataLayout.setVisibility(View.VISIBLE);

            audioDownloadDetails.setFocusable(true);
            // The dialog is built at click time. This needs mDialogBuilderFactory to be non-null
            // by then and the view's context to be an Activity, because of the cast below.
            audioDownloadDetails.setOnClickListener(Clickstream.newOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick( final View v )
                {
                    // The message is computed on each click, so it reflects the download language
                    // configured at that moment rather than when the cell was filled.
                    final AlertDialog audioDownloadDetails = mDialogBuilderFactory.newBuilder((Activity) getContext())
                            .setTitle(R.string.detail_page_audio_download_details)
                            .setMessage(setAudioDownloadDetailsPopupText(originalLanguage, isChosenLanguageAvailable))
                            .setAcceptButtonText(R.string.video_settings)
                            .setAcceptAction(new DialogClickAction()
                            {
                                @Override
                                public void executeAction( DialogInterface dialog )
                                {
                                    // The accept button opens the main settings screen; the cancel
                                    // button only closes the dialog.
                                    Intent intent = new Intent();
                                    intent.setClass(getContext(), MainSettings.class);
                                    getContext().startActivity(intent);
                                }
                            })
                            .setCancelButtonText(R.string.close)
                            .create();
                    audioDownloadDetails.show();
                }

            }));
            audioDownloadDetails.setBackgroundDrawable( getResources().getDrawable( R.drawable.text_view_with_link_selector ) );

        }
    }

    /**
     * Converts the configured download-language code to a display name. If the chosen language is
     * available, it fills the default text with that name. Otherwise it fills the alternative text
     * with both the chosen name and the original language passed in.
     */
    private String setAudioDownloadDetailsPopupText(String originalLanguage, boolean isChosenLanguageAvailable)
    {
        String chosenLanguage = LanguageUtils.getDisplayNameFromLanguageCode(UserConfig.getInstance().getAudioLanguageToDownload());
        Context context = getContext();
        return isChosenLanguageAvailable ?
                context.getString(R.string.detail_page_audio_download_details_popup_text_default, chosenLanguage) :
                    context.getString(R.string.detail_page_audio_download_details_popup_text_original, chosenLanguage, originalLanguage );
    }

    /**
     * Fills the next free cell with a label resource and a value. A null value consumes no cell.
     * The value is first mapped through checkForUnavailableString so that sentinel strings appear
     * localized.
     */
    private void setUpMetadataPair(
            final int labelStringID,
            final String metadataString,
            final UnmodifiableIterator<LinearLayout> metadataLayoutList,
            final String refMarkerString)
    {
        if (metadataString != null)
        {
            if (metadataLayoutList.hasNext())
            {
                final LinearLayout metadataLayout = metadataLayoutList.next();
                final String s = checkForUnavailableString(metadataString);

                final TextView label = (TextView) metadataLayout.findViewById(R.id.MetadataLabel);
                label.setText(labelStringID);
                AccessibilityUtils.setDescriptionToNotRead(label);

                final TextView metadataTextView = (TextView) metadataLayout.findViewById(R.id.MetadataText);
                metadataTextView.setText(s);
                AccessibilityUtils.setDescriptionToNotRead(metadataTextView);

                // Any marker other than NO_REF_MARKER is stored on the value view, where
                // showSearchResults later reads it, and the value becomes a clickable search.
                if (!TextUtils.equals(refMarkerString, NO_REF_MARKER)) {
                    RefMarkerUtils.setRefMarker(metadataTextView, refMarkerString);
                    makeTextViewLaunchSearch(metadataTextView, s);
                }
                metadataLayout.setVisibility(View.VISIBLE);

                // Runs after any search-link setup, so the description uses the final text of the
                // value view.
                AccessibilityUtils.setDescription(
                                  metadataLayout,
                                  label.getText().toString(),
                                  metadataTextView.getText().toString());
            }
        }
    }

    private void hideUnusedLayouts(final UnmodifiableIterator<LinearLayout> layoutListIterator)
    {
        while (layoutListIterator.hasNext())
        {
            final LinearLayout layout = layoutListIterator.next();
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Exact, case-sensitive matches on two sentinel values are swapped for localized strings, and
     * any other text is returned unchanged. Callers pass only non-null strings, since equals is
     * called on the argument.
     */
    private String checkForUnavailableString(final String unlocalizedString)
    {
        String string = unlocalizedString;
        if (string.equals("Unavailable"))
        {
            string = getResources().getString(R.string.unavailable);
        } else if (string.equals("N/A"))
        {
            string = getResources().getString(R.string.detail_page_no_release_year_string);
        }
        return string;
    }

    /**
     * Adds cells row by row, then by column. A 2x2 table yields [r0c0, r0c1, r1c0, r1c1]. Each
     * cell is cast to LinearLayout, so every row child must be one.
     */
    private ImmutableList<LinearLayout> createLayoutList(final int size)
    {
        final TableLayout table = (TableLayout) this.findViewById(R.id.MetadataTable);
        final ImmutableList.Builder<LinearLayout> layoutListBuilder = new ImmutableList.Builder<LinearLayout>();

        final int rowCount = table.getChildCount();
        for (int row = 0; row < rowCount; row++)
        {
            final TableRow currentRow = (TableRow) table.getChildAt(row);
            final int columnCount = currentRow.getChildCount();

            for (int col = 0; col < columnCount; col++)
            {
                layoutListBuilder.add((LinearLayout) currentRow.getChildAt(col));
            }
        }
        return layoutListBuilder.build();
    }

    /**
     * Appends a divider after every name and then cuts at the last divider. For ["A", "B"] with
     * divider ", ", "A, B, " becomes "A, B". The caller guarantees a non-empty list, so the
     * divider is found.
     */
    private void generateDirectorMetadata(final List<String> directorList, final TextView directorTextView)
    {
        final String directorListDivider = getResources().getString(R.string.detail_page_director_metadata_divider);

        final StringBuilder stringBuilder = new StringBuilder("");

        for (final String director : directorList)
        {
            stringBuilder.append(director).append(directorListDivider);
        }

        String directorString = stringBuilder.toString();
        final int dividerIndex = directorString.lastIndexOf(directorListDivider);

        directorString = directorString.substring(0, dividerIndex);
        directorTextView.setText(directorString);
    }

    /**
     * The check runs again on text that may already be localized. Empty text and the localized
     * unavailable or no-release-year strings get no click handler, so they stay plain text.
     */
    protected void makeTextViewLaunchSearch(final TextView textView, final String content)
    {
        final String searchText = checkForUnavailableString(content);
        textView.setText(searchText);
        final String unavailableString = getResources().getString(R.string.unavailable);
        final String notApplicable = (getResources()).getString(R.string.detail_page_no_release_year_string);

        if (!TextUtils.isEmpty(searchText) &&
            !notApplicable.equals(searchText) &&
            !unavailableString.equals(searchText))
        {
            textView.setFocusable(true);
            // A plain listener is used instead of a Clickstream wrapper, as the annotation
            // records. Reporting relies on the ref marker set on the view.
            textView.setOnClickListener(new OnClickListener()
            {
                @Override
                @SuppressClickstreamReason("Duplicate report.")
                public void onClick(final View v)
                {
                    showSearchResults(searchText, v);
                }

            });
            // The appearance is applied before the color so that the orange set next overrides any
            // text color defined in the style.
            textView.setTextAppearance(this.getContext(), R.style.AVOD_DetailPage_Metadata_LabelDataText);
            textView.setTextColor(getResources().getColor(R.color.avod_orange));
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_view_with_link_selector));
        }
    }

    /**
     * An empty or null query is only logged. Otherwise the search intent carries the ref marker
     * read from the clicked view together with the query.
     */
    protected void showSearchResults(final String query, final View containingView)
    {
        if (TextUtils.isEmpty(query))
        {
            DLog.log("Got empty search query");
        } else
        {
            final Intent searchIntent = ActivityIntentBuilder.newBuilder()
                    .withRefMarker(RefMarkerUtils.getRefMarker(containingView))
                    .withSearchQuery(query)
                    .build();
            ActivityUtils.startSearchListActivity(this.getContext(), searchIntent);
        }
    }
}
