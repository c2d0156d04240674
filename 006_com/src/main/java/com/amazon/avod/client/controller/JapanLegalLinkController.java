package com.amazon.avod.client.controller;

import android.view.View;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.util.ActivityUtils;
import com.google.common.base.Preconditions;

/**
 * A helper class to control the link in Japan specific legal text.
 * If the marketplace is Japan, it will show the link to legal information in Japan,
 * otherwise it will just hide the link view.
 */
public class JapanLegalLinkController {

    private TextView mLinkView;
    private final Marketplace mMarketplace;

    public JapanLegalLinkController(final Marketplace marketplace) {
        Preconditions.checkNotNull(marketplace);
        mMarketplace = marketplace;
    }

    /**
     * The marketplace is fixed at construction, so the visibility chosen here does not change
     * afterwards.
     */
    public void setView(final TextView linkView) {
        mLinkView = linkView;

        // Only the JP marketplace shows the link; every other marketplace gets GONE, which also
        // frees its layout space.
        if (Marketplace.JP.equals(mMarketplace)) {
            mLinkView.setText(R.string.japan_legal_link);

            // Wrapped by Clickstream so the tap goes through its listener before the URI handler
            // opens.
            mLinkView.setOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ActivityUtils.launchURIHandlerActivity(
                            v.getContext(),
                            "http://www.amazon.co.jp/gp/help/customer/display.html?ie=UTF8&nodeId=643004");
                }
            }));

            mLinkView.setVisibility(View.VISIBLE);
        } else {
            mLinkView.setVisibility(View.GONE);
        }
    }
}
