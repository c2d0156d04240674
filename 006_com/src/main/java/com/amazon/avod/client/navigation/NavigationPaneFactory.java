package com.amazon.avod.client.navigation;

import amazon.widget.NavigationPane;

import android.content.Context;

/**
 * Responsible for the creation of {@link NavigationPane} instances.
 */
public interface NavigationPaneFactory {
    /** 
     * Creates a new {@link NavigationPane} object. 
     */
    NavigationPane createNavigationPane(Context ctx);
}
