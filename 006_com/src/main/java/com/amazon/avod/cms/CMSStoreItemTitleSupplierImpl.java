package com.amazon.avod.cms;

import android.content.Context;
import android.content.res.Configuration;

import com.amazon.avod.R;

import java.util.Locale;

import javax.inject.Inject;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 *  An implementation of {@link CMSStoreItem.CMSStoreItemTitleSupplier} interface, use this class for retrieving
 *  the display title and sort title for the user's locale.
 */
public class CMSStoreItemTitleSupplierImpl implements CMSStoreItem.CMSStoreItemTitleSupplier {

    private final Context mAppContext;

    @Inject
    public CMSStoreItemTitleSupplierImpl(final Context appContext) {
        mAppContext = checkNotNull(appContext, "App context cannot be null.");
    }

    /**
     * {@inheritDoc}
     * <p>
     * Use the short app name based on the selected language as the custom store item title.
     */
    @Override
    public CMSStoreItem.CMSStoreItemTitle getStoreItemTitle() {
        // The sort title is the short app name upper-cased with the configuration locale, so
        // casing follows that locale's rules, such as the Turkish dotless i.
        final String appName = mAppContext.getString(R.string.short_app_name);
        final Configuration configuration = mAppContext.getResources().getConfiguration();
        final Locale primaryLocale = configuration.locale;
        // Always null, so the title carries no language tag.
        final String languageTag = null;

        return new CMSStoreItem.CMSStoreItemTitle(appName, appName.toUpperCase(primaryLocale), languageTag);
    }
}
