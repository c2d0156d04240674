/*
 * Adapts a list of launchable seasons to a spinner, labelling each row with the season number put
 * into a format string. Seasons flagged as prime also get a logo on the right edge of the label
 * and an extra phrase in their accessibility description. The closed spinner view and the dropdown
 * rows follow the same steps with different layouts, reusing recycled views through a holder kept
 * in the view's tag. The format string, logo and padding are loaded once in the constructor and
 * shared by every row. The backing list starts empty, so rows appear only once items are added
 * through the ArrayAdapter methods.
 */
package com.amazon.avod.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.client.data.SeriesDataManager;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.ViewUtils;
import com.google.common.collect.Lists;

/**
 * Adapter for the season spinner used on the season page.
 */
public class SeasonSpinnerAdapter extends ArrayAdapter<SeriesDataManager.LaunchableSeason> {

    /**
     * Format string given to String.format with the season number as its only argument.
     */
    private final String mSeason;
    /**
     * One Drawable instance is shared by every prime row instead of being loaded per row.
     */
    private final Drawable mSelectorPrimeLogo;
    /**
     * Pixel gap between the label text and the prime logo.
     */
    private final int mPrimePadding;

    public SeasonSpinnerAdapter(final Context context) {
        // A new empty list backs the adapter, so getCount is zero until seasons are added.
        super(context, R.layout.season_spinner_item, Lists.<SeriesDataManager.LaunchableSeason>newArrayList());
        this.setDropDownViewResource(R.layout.season_spinner_dropdown_item);
        mSeason = context.getString(R.string.season_page_season_number);
        mSelectorPrimeLogo = context.getResources().getDrawable(R.drawable.prime_logo_scaled);
        mPrimePadding = context.getResources().getDimensionPixelSize(R.dimen.avod_spacing_xxlarge);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view;
        final ViewHolder holder;
        // A null convertView means there is no recycled row, so a new one is inflated without
        // attaching it, while parent still supplies the layout params.
        if (convertView == null) {
            view = ProfiledLayoutInflater.from(getContext())
                    .inflate(R.layout.season_spinner_item, parent, false);
            holder = new ViewHolder(view);
            // The holder is stored under a keyed tag so the lookups are not repeated when the row
            // is recycled.
            view.setTag(R.id.viewHolder, holder);
        } else {
            view = convertView;
            // Assumes the recycled view was inflated by this method and so carries a holder under
            // this key.
            holder = (ViewHolder) convertView.getTag(R.id.viewHolder);
        }

        final SeriesDataManager.LaunchableSeason season = getItem(position);
        holder.mSeasonText.setText(String.format(mSeason, season.getSeasonNumber()));
        // The label itself is kept out of the description; the container gets it in the branches
        // below.
        AccessibilityUtils.setDescriptionToNotRead(holder.mSeasonText);

        if (!season.isPrime()) {
            // Recycled rows may have shown a prime season before, so the logo is cleared
            // explicitly or it would carry over to a non-prime season.
            holder.mSeasonText.setCompoundDrawables(null, null, null, null);
            AccessibilityUtils.setDescription(holder.mContainer, true, holder.mSeasonText.getText());
        } else {
            // The logo goes in the right slot at its intrinsic size, which also sets the bounds of
            // the shared drawable.
            holder.mSeasonText.setCompoundDrawablesWithIntrinsicBounds(null, null, mSelectorPrimeLogo, null);
            holder.mSeasonText.setCompoundDrawablePadding(mPrimePadding);
            final String includedWithPrime = getContext().getResources().getString(R.string.description_included_with_prime);
            // The container's description is the label text followed by the prime phrase.
            AccessibilityUtils.setDescription(holder.mContainer, true, holder.mSeasonText.getText(), includedWithPrime);
        }

        return view;
    }

    /**
     * Same binding as getView, but rows are inflated from the dropdown layout.
     */
    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        final View view;
        final ViewHolder holder;

        // A null convertView means a new dropdown row is inflated and given its own holder.
        if (convertView == null) {
            view = ProfiledLayoutInflater.from(getContext())
                    .inflate(R.layout.season_spinner_dropdown_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(R.id.viewHolder, holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag(R.id.viewHolder);
        }

        final SeriesDataManager.LaunchableSeason season = getItem(position);
        holder.mSeasonText.setText(String.format(mSeason, season.getSeasonNumber()));
        AccessibilityUtils.setDescriptionToNotRead(holder.mSeasonText);
        // Same prime and non-prime handling as getView, so a recycled dropdown row never keeps a
        // stale logo.
        if (!season.isPrime()) {
            holder.mSeasonText.setCompoundDrawables(null, null, null, null);
            AccessibilityUtils.setDescription(holder.mContainer, true, holder.mSeasonText.getText());
        } else {
            holder.mSeasonText.setCompoundDrawablesWithIntrinsicBounds(null, null, mSelectorPrimeLogo, null);
            holder.mSeasonText.setCompoundDrawablePadding(mPrimePadding);
            final String includedWithPrime = getContext().getResources().getString(R.string.description_included_with_prime);
            AccessibilityUtils.setDescription(holder.mContainer, true, holder.mSeasonText.getText(), includedWithPrime);
        }

        AccessibilityUtils.setDescriptionToNotRead(holder.mSeasonText);

        return view;
    }

    /**
     * ViewHolder design pattern for UI component caching.
     */
    private static class ViewHolder {
        /**
         * Receives the accessibility description for the whole row.
         */
        private final View mContainer;
        /**
         * Shows the formatted label and, for prime seasons, the logo.
         */
        private final TextView mSeasonText;

        public ViewHolder(final View view) {
            mContainer = ViewUtils.findViewById(view, R.id.seasonSpinnerTextContainer, View.class);
            mSeasonText = ViewUtils.findViewById(view, R.id.seasonSpinnerText, TextView.class);
        }
    }
}
