package com.amazon.avod.xray.download;

import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.sics.IFileIdentifier;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nullable;

/**
 * Interface that provides access to data needed by the presenter.
 */
public interface XrayPresenterImageProvider {

    /**
     * Sets the index to the passed in object, which may be null.
     */
    public void setIndex(@Nullable XrayIndex index);

    /**
     * Gets the collection of thumbnail file ids to download.
     */
    public ImmutableSet<IFileIdentifier> getImageFileIdsToDownload();

}
