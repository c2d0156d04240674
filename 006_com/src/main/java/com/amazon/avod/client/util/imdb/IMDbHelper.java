package com.amazon.avod.client.util.imdb;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Links views to the IMDb page of a title or a person.
 */
public class IMDbHelper {

    /** IMDb ids of people start with this prefix; titles start with "tt". */
    private static final String PERSON_ID_PREFIX = "nm";

    private final IMDbLinkConfig mConfig;

    @Inject
    public IMDbHelper() {
        mConfig = IMDbLinkConfig.INSTANCE;
    }

    /**
     * Makes a click on the view open the IMDb page of the given id.
     *
     * @param preparationActions run before the page opens, e.g. to show a spinner; may be null.
     * @param view the view that opens the link
     * @param imdbId the IMDb id of a title ("tt…") or a person ("nm…")
     * @param refMarker the ref marker reported for the click
     */
    public void setIMDbLink(@Nullable final View.OnClickListener preparationActions,
                            @Nonnull final TextView view,
                            @Nonnull final String imdbId,
                            @Nullable final String refMarker) {
        Preconditions.checkNotNull(view, "view");
        Preconditions.checkNotNull(imdbId, "imdbId");
        final Uri uri = getIMDbUri(imdbId);
        RefMarkerUtils.setRefMarker(view, refMarker);
        view.setOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View clickedView) {
                if (preparationActions != null) {
                    preparationActions.onClick(clickedView);
                }
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    clickedView.getContext().startActivity(intent);
                } catch (final ActivityNotFoundException e) {
                    DLog.warnf("No activity can open %s", uri);
                }
            }
        }));
    }

    /**
     * @param imdbId the IMDb id of a title or a person
     * @return the address of its IMDb page
     */
    @Nonnull
    public Uri getIMDbUri(@Nonnull final String imdbId) {
        final String path = imdbId.startsWith(PERSON_ID_PREFIX) ? "name" : "title";
        return Uri.parse(mConfig.getIMDbBaseUrl()).buildUpon().appendPath(path).appendPath(imdbId).build();
    }

    /**
     * Where the IMDb pages are, a server setting.
     */
    static final class IMDbLinkConfig extends ServerConfigBase {
        static final IMDbLinkConfig INSTANCE = new IMDbLinkConfig();

        private final ConfigurationValue<String> mIMDbBaseUrl = newStringConfigValue("imdbMobileBaseUrl", "https://m.imdb.com");

        private IMDbLinkConfig() {
        }

        String getIMDbBaseUrl() {
            return mIMDbBaseUrl.getValue();
        }
    }
}
