package com.amazon.avod.client.controller;

import amazon.widget.NavigationPaneMenu;

import com.amazon.avod.client.navigation.NavigationPaneItem;

import java.lang.ref.WeakReference;

import javax.annotation.Nonnull;

/**
 * Configures the nav pane menu for the current navigation pane item.
 */
public interface NavPaneConfigurator {
    
    /**
     * A callback through which the configurator can be signaled to redraw
     * the menu.
     */
    static interface DrawTrigger {

        void signalDraw();

        boolean isFinished();
    }
    
    
    
    /**
     * The trigger is held weakly so that the configurator does not keep the trigger's owner alive.
     */
    void setDrawTrigger(@Nonnull final WeakReference<DrawTrigger> drawTriggerRef);
    
    void configureMenu(@Nonnull NavigationPaneMenu menu, @Nonnull NavigationPaneItem currentNavPaneItem);

    void destroy();
}
