package com.amazon.avod.client.navigation;

import amazon.widget.NavigationPane;

import android.content.Context;

/** 
 * Simply returns an unaltered {@link NavigationPane} instance. 
 */
public class DefaultNavigationPaneFactory implements NavigationPaneFactory {

    /** 
     * {@inheritDoc}
     * <p>
     * This implementation simply instantiates the object with the given context.  
     */
    @Override
    public NavigationPane createNavigationPane(final Context ctx) {
        return new NavigationPane(ctx);
    }
}
