package com.amazon.avod.xray.navbar.launcher;

import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.xray.XraySelection;

import javax.annotation.Nonnull;

/**
 * This listener is a Proxy class that forwards card actions to a set of
 * {@link XrayCardLauncher.CardActionListener}s.
 */
public class CardActionListenerProxy extends SetListenerProxy<XrayCardLauncher.CardActionListener>
        implements XrayCardLauncher.CardActionListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCardAction(@Nonnull final CardAction action, @Nonnull final XraySelection selection) {
        // Each registered listener gets the same action and selection. With no listeners
        // registered, nothing happens.
        for (final XrayCardLauncher.CardActionListener listener : getListeners()) {
            listener.onCardAction(action, selection);
        }
    }
}
