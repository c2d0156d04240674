/*
 * Supplies the ref markers for an episode's buy and rent buttons and its purchase confirmation and
 * success, each read from a format string resource and filled in with the episode number. Every
 * getter goes through getFormattedRefMarker, which builds a new RefMarkerStringFormatter on each
 * call.
 */
package com.amazon.avod.client.views.buttons;

import android.content.Context;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.ref.RefMarkerStringFormatter;

public class EpisodeBuyButtonRefMarkerGetter implements BuyButtonView.BuyButtonRefMarkerGetter {

    private final Context mContext;
    private final int mEpisodeNumber;

    public EpisodeBuyButtonRefMarkerGetter(final Context context, final int episodeNumber) {
        mContext = context;
        mEpisodeNumber = episodeNumber;
    }

    @Override
    public String getPurchaseReadyRefMarker() {
        return getFormattedRefMarker(R.string.ref_fmt_episode_buy_confirm_accept);
    }

    @Override
    public String getHDBuyingRefMarker() {
        return getFormattedRefMarker(R.string.ref_fmt_episode_buy_est_hd_btn);
    }

    @Override
    public String getSDBuyingRefMarker() {
        return getFormattedRefMarker(R.string.ref_fmt_episode_buy_est_sd_btn);
    }

    @Override
    public String getHDRentalRefMarker() {
        return getFormattedRefMarker(R.string.ref_fmt_episode_buy_vod_hd_btn);
    }

    @Override
    public String getSDRentalRefMarker() {
        return getFormattedRefMarker(R.string.ref_fmt_episode_buy_vod_sd_btn);
    }

    @Override
    public String getPurchaseSuccessRefMarker() {
        return getFormattedRefMarker(R.string.ref_purchase_succeeded_from_episode_detail);
    }

    /**
     * Reads the format resource through the stored context and applies it to the episode number as
     * a decimal string, so episode 7 passes '7' to the formatter.
     */
    private String getFormattedRefMarker(final int resId) {
        String refMarkerFormat = mContext.getResources().getString(resId);
        RefMarkerStringFormatter mRefMarkerFormatter = new RefMarkerStringFormatter(refMarkerFormat);
        String episodeNumberString = String.valueOf(mEpisodeNumber);
        return mRefMarkerFormatter.apply(episodeNumberString);
    }
}
