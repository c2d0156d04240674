/*
 * Adds download and license lists to a cover art view model. Each list starts empty and can be
 * replaced whole or reset to empty. Equality and hashing still come only from the title model.
 */
package com.amazon.avod.client.views.models;

import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.drm.DRMAssetLicense;
import com.google.common.collect.ImmutableList;

public class CoverArtWithOverlayViewModel extends CoverArtViewModel {

    /**
     * Starts as an empty list, so the getter has a list to return before any set call.
     */
    private ImmutableList<ClientDownloadInfo> mDownloadInfos = ImmutableList.of();
    private ImmutableList<DRMAssetLicense> mLicenseInfos = ImmutableList.of();
    
    public CoverArtWithOverlayViewModel(final CoverArtTitleModel titleModel) {
        super(titleModel);
    }
    
    public void clearDownloadInfo() {
        mDownloadInfos = ImmutableList.of();
    }
    
    /**
     * Stores the given list as it is, replacing the old one rather than merging with it.
     */
    public void setDownloadInfo(final ImmutableList<ClientDownloadInfo> downloadInfos) {
        mDownloadInfos = downloadInfos;
    }
    
    public ImmutableList<ClientDownloadInfo> getDownloadInfos() {
        return mDownloadInfos;
    }

    public void clearLicenseInfo() {
        mLicenseInfos = ImmutableList.of();
    }
    
    public void setLicenseInfo(final ImmutableList<DRMAssetLicense> licenseInfos) {
        mLicenseInfos = licenseInfos;
    }
    
    public ImmutableList<DRMAssetLicense> getLicenseInfos() {
        return mLicenseInfos;
    }
}
