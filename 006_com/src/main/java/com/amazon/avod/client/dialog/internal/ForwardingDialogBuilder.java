package com.amazon.avod.client.dialog.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.client.dialog.DialogBuilder;
import com.amazon.avod.client.dialog.DialogOption;

import java.util.List;

/** 
 * Abstract base class for all {@link DialogBuilder} instances which delegate their functionality
 * through to another {@link DialogBuilder} instance. Sub-classing a class such as this is useful
 * if it's desired to only perform a limited amount of processing of a {@link DialogBuilder},
 * without needing to re-implement the entire interface. 
 */
public abstract class ForwardingDialogBuilder extends PartialDialogBuilder {

    /**
     * Every DialogBuilder call ends up here. Resource-id overloads are resolved to text by
     * PartialDialogBuilder first, so the delegate only receives the CharSequence and String forms.
     */
    private final DialogBuilder mDelegate;
    
    /**
     * Rejects a null delegate at construction so that no forwarding method needs its own null
     * check.
     */
    public ForwardingDialogBuilder(final Context context, final DialogBuilder delegate) {
        super(context);
        if (delegate == null) {
            throw new NullPointerException("Wrapped instance must be non-null");
        }
        mDelegate = delegate;
    }
    
    /**
     * Gets the {@link DialogBuilder} which should be used as the engine to drive the overall
     * behavior of this class.
     */
    protected DialogBuilder getDelegate() {
        return mDelegate;
    }
    
    @Override
    public DialogBuilder setTitle(final CharSequence title) {
        mDelegate.setTitle(title);
        // Returns this rather than the delegate's result so that chained calls stay on the wrapper
        // and subclass overrides still see them.
        return this;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public DialogBuilder setTitleShowCloseButton() {
        mDelegate.setTitleShowCloseButton();
        return this;
    }
    
    @Override
    public DialogBuilder setCustomTitle(final View customTitleView) {
        mDelegate.setCustomTitle(customTitleView);
        return this;
    }

    @Override
    public DialogBuilder setMessage(final CharSequence message) {
        mDelegate.setMessage(message);
        return this;
    }

    @Override
    public DialogBuilder setView(final View view) {
        mDelegate.setView(view);
        return this;
    }

    @Override
    public DialogBuilder setAcceptButton(final DialogOption clickable) {
        // The convenience button setters also arrive here, passing a button object owned by this
        // wrapper, not one owned by the delegate.
        mDelegate.setAcceptButton(clickable);
        return this;
    }

    @Override
    public DialogBuilder setCancelButton(final DialogOption clickable) {
        mDelegate.setCancelButton(clickable);
        return this;
    }

    @Override
    public DialogBuilder setNeutralButton(final DialogOption clickable) {
        mDelegate.setNeutralButton(clickable);
        return this;
    }

    @Override
    public DialogBuilder addListItems(final List<DialogOption> listItems) {
        mDelegate.addListItems(listItems);
        return this;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public DialogBuilder setUserMustAcknowledge() {
        mDelegate.setUserMustAcknowledge();
        return this;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public AlertDialog create() {
        // The dialog comes entirely from the delegate. A subclass that needs to change it
        // overrides this method.
        return mDelegate.create();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public DialogBuilder setPageInfo(final PageInfo pageInfo) {
        mDelegate.setPageInfo(pageInfo);
        return this;
    }
}
