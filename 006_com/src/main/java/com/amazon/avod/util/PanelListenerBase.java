package com.amazon.avod.util;

import amazon.widget.SidePanel;

/**
 * Base class for SidePanel's PanelListener as most callbacks are only useful in some specific
 * scenarios. Use this class to reduce the amount of boilerplate code.
 */
public class PanelListenerBase implements SidePanel.PanelListener {
    
    /**
     * Every callback here is empty. Subclasses override only the events they need, and calling
     * super adds nothing.
     */
    @Override
    public void onOpened(final SidePanel panel) {
        // N/A
    }
    
    @Override
    public void onPeeked(final SidePanel panel) {
        // N/A
    }
    
    @Override
    public void onPeeking(final SidePanel panel) {
        // N/A
    }
    
    @Override
    public void onOpening(final SidePanel panel) {
        // N/A
    }
    
    @Override
    public void onClosing(final SidePanel panel) {
        // N/A
    }
    
    @Override
    public void onClosed(final SidePanel panel) {
        // N/A
    }
}
