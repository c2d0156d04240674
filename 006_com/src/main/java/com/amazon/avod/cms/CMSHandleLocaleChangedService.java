/*
 * Service that, for each intent it handles once injection is done, logs and asks CMSManager to
 * sync the CMS store item with reason LOCALE_CHANGED. Its fields are filled by the generated
 * inject adapter, and the intent's contents are not read.
 */
package com.amazon.avod.cms;

import amazon.android.di.AsyncDependencyInjectingService;

import android.content.Intent;

import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.util.DLog;

import javax.inject.Inject;

/**
 * Invokes a CMS store item sync when the locale is changed.
 */
public class CMSHandleLocaleChangedService extends AsyncDependencyInjectingService {
    private static final String SERVICE_NAME = "CMSHandleLocaleChangedService";

    @Inject CMSManager mCMSManager;
    @Inject AccountManager mAccountManager;

    /**
     * Standard constructor.
     */
    public CMSHandleLocaleChangedService() {
        // The name is passed to the superclass.
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntentAfterInject(final Intent intent) {
        DLog.log("Invoking StoreItem sync for locale change");
        mCMSManager.syncCMSStoreItem(CMSStoreItem.CreateReason.LOCALE_CHANGED);
    }
}
