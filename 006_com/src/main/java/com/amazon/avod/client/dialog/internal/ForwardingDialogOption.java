package com.amazon.avod.client.dialog.internal;

import android.content.DialogInterface;

import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.client.dialog.DialogOption;

/** Abstract base class for all {@link DialogOption} instances which delegate their functionality
 *  through to another {@link DialogOption} instance. Sub-classing a class such as this is useful
 *  if it's desired to only perform a limited amount of processing of a {@link DialogOption},
 *  without needing to re-implement the entire interface. 
 */
public abstract class ForwardingDialogOption implements DialogOption {

    /**
     * Never null, because the constructor checks it.
     */
    private final DialogOption mDelegate;
    
    /**
     * Fails fast on null so that every forwarding method can call the delegate directly.
     */
    public ForwardingDialogOption(final DialogOption delegate) {
        if (delegate == null) {
            throw new NullPointerException("Wrapped instance must be non-null");
        }
        mDelegate = delegate;
    }
    
    /**
     * Gets the {@link DialogOption} which should be used as the engine to drive the overall
     * behavior of this class.
     */
    protected DialogOption getDelegate() {
        return mDelegate;
    }
    
    /**
     * A subclass overrides only the methods it changes, and every other call passes through
     * unchanged.
     */
    @Override
    public void executeAction(final DialogInterface dialog) {
        mDelegate.executeAction(dialog);
    }

    @Override
    public String getRefMarker() {
        return mDelegate.getRefMarker();
    }

    @Override
    public PageAction getPageAction() {
        return mDelegate.getPageAction();
    }
    
    @Override
    public CharSequence getDisplayText() {
        return mDelegate.getDisplayText();
    }
}
