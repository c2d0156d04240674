/*
 * Declares the contract a gallery uses to talk to its adapter: reading item counts and positions,
 * getting image file identifiers, refetching or removing the image bound to a view, resetting
 * loading status and passing on screen-state changes.
 */
package com.amazon.avod.widget;

import android.view.View;
import android.view.ViewGroup;

import com.amazon.avod.client.views.badges.WidgetScreenStateListener;
import com.amazon.sics.IFileIdentifier;

/**
 * Adapter interface for interacting directly with a gallery adapter.
 *
 */
public interface CommonGalleryAdapter {
    int getItemCount();
    void resetLoadingStatus();
    
    IFileIdentifier getFileIdentifierForItemPosition(final int position);
    int getItemPosition(final int index);
    void refetchImageForView(final ViewGroup parent, final View view, final int index);
    void removeImageForView(final View view, final int index);
    void onScreenStateChange(WidgetScreenStateListener.ScreenState screenState);
}
