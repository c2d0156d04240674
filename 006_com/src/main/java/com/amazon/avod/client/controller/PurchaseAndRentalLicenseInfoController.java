/*
 * Shows or hides a license-terms link and its divider on a detail page, and opens a license-info
 * dialog when the link is tapped. setViewsFrom must run first to look up both views from the
 * activity. updateModel then shows the link if the item or any child item has a valid buyable or
 * subscription offer, and otherwise hides both views. The click handler gathers the title offers
 * of the item and all its children into one ApplicableLicenses set and shows the dialog built from
 * that set.
 */
package com.amazon.avod.client.controller;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.dialog.LicenseInfoDialogBuilderFactory;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.TitleOffers;
import com.amazon.avod.perf.Profiler;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

/**
 * Controller is responsible for updating the Purchase And Rental License Info component
 */
public class PurchaseAndRentalLicenseInfoController
{
    private final Activity mActivity;
    private final LicenseInfoDialogBuilderFactory mLicenseInfoDialogBuilderFactory;
    /**
     * Set by setViewsFrom and null until then, so updateModel must not be called before it.
     */
    private TextView mRentalPurchaseDetailsView;
    private View mDivider;

    public PurchaseAndRentalLicenseInfoController(final Activity activity, final LicenseInfoDialogBuilderFactory licenseInfoDialogBuilderFactory)
    {
        mActivity = activity;
        mLicenseInfoDialogBuilderFactory = licenseInfoDialogBuilderFactory;
    }

    public void setViewsFrom(final Activity activity)
    {
        mDivider = activity.findViewById(R.id.RentalPurchaseDetailsDivider);
        mRentalPurchaseDetailsView = (TextView) activity.findViewById(R.id.RentalPurchaseDetailsTextView);
        // The ref marker is attached as soon as the view is found, before updateModel adds any
        // click listener.
        RefMarkerUtils.setRefMarker(mRentalPurchaseDetailsView, activity.getString(R.string.ref_detail_season_info_terms));
    }

    public void updateModel(final Item item, final ImmutableList<Item> childItems)
    {
        Preconditions.checkNotNull(item);
        Preconditions.checkNotNull(childItems);
        Profiler.beginTrace("PurchaseAndRentalLicenseInfoController:updateModel", 3);
        // Children are checked before the item itself, and a single qualifying offer in either is
        // enough.
        if (shouldDisplayPurchaseAndRentalLink(childItems) || shouldDisplayPurchaseAndRentalLink(item))
        {
            // A new wrapped listener replaces the old one on each updateModel call that shows the
            // link, so it always refers to the latest item and children.
            mRentalPurchaseDetailsView.setOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    final LicenseInfoDialogBuilderFactory.ApplicableLicenses applicableLicenses = new LicenseInfoDialogBuilderFactory.ApplicableLicenses();
                    // Offers are read when the link is tapped, not when updateModel runs. The
                    // parent's offers are added first, then each child's in list order.
                    applicableLicenses.add(item.getTitleOffers());
                    for (final Item childItem: childItems)
                    {
                        applicableLicenses.add(childItem.getTitleOffers());
                    }

                    mLicenseInfoDialogBuilderFactory.newBuilder(mActivity, applicableLicenses).create().show();
                }
            }));
            mDivider.setVisibility(View.VISIBLE);
            mRentalPurchaseDetailsView.setVisibility(View.VISIBLE);
        }
        else
        {
            // The divider and the link are hidden together, so no divider is left on its own.
            mDivider.setVisibility(View.GONE);
            mRentalPurchaseDetailsView.setVisibility(View.GONE);
        }
        Profiler.endTrace("PurchaseAndRentalLicenseInfoController:updateModel", 3);
    }

    private boolean shouldDisplayPurchaseAndRentalLink(final Iterable<Item> items)
    {
        // A null list counts as having no qualifying items, and an empty list also gives false.
        if (items == null)
        {
            return false;
        }
        for (final Item item: items)
        {
            if (shouldDisplayPurchaseAndRentalLink(item))
            {
                return true;
            }
        }
        return false;
    }

    private boolean shouldDisplayPurchaseAndRentalLink(final Item item)
    {
        // A null entry counts as not qualifying, so one null child does not stop the others from
        // showing the link.
        if (item == null)
        {
            return false;
        }

        final TitleOffers titleOffers = item.getTitleOffers();
        // Either kind of valid offer is enough to show the link.
        return titleOffers.hasValidBuyableOffer() || titleOffers.hasValidPrimeSubscriptionOffer();
    }
}
