/*
 * Supplies season detail page ref markers for buy, rent, purchase confirmation and purchase
 * success. Each is a plain string resource, looked up again through the stored context on every
 * call without any formatting.
 */
package com.amazon.avod.client.views.buttons;

import android.content.Context;

import com.amazon.avod.R;

public class SeasonBuyButtonRefMarkerGetter implements BuyButtonView.BuyButtonRefMarkerGetter {

    private final Context mContext;

    public SeasonBuyButtonRefMarkerGetter(final Context context) {
        mContext = context;
    }

    @Override
    public String getPurchaseReadyRefMarker() {
        return mContext.getResources().getString(R.string.ref_sp_buy_confirm_accept);
    }

    @Override
    public String getHDBuyingRefMarker() {
        return mContext.getResources().getString(R.string.ref_sp_buy_est_hd_btn);
    }

    @Override
    public String getSDBuyingRefMarker() {
        return mContext.getResources().getString(R.string.ref_sp_buy_est_sd_btn);
    }

    @Override
    public String getHDRentalRefMarker() {
        return mContext.getResources().getString(R.string.ref_sp_buy_vod_hd_btn);
    }

    @Override
    public String getSDRentalRefMarker() {
        return mContext.getResources().getString(R.string.ref_sp_buy_vod_sd_btn);
    }

    @Override
    public String getPurchaseSuccessRefMarker() {
        return mContext.getResources().getString(R.string.ref_purchase_succeeded_from_season_detail);
    }
}
