package com.amazon.avod.playbackclient.listeners;

import com.amazon.avod.playbackclient.utils.HandlerBasedListenerProxyFactory;

/**
 * A factory of listener proxies that deliver their events on the UI thread. Each owner creates its
 * own instance, so tests can hand in another.
 */
public class UIEventListenerProxyFactory extends HandlerBasedListenerProxyFactory {
    public UIEventListenerProxyFactory() {
        super();
    }
}
