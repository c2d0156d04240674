package com.amazon.avod.util.config.categories;

import android.view.View;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A {@link LinkAction} which directly fires an OnClickListener to process
 * the link.
 */
public class LinkToClickListenerAction extends LinkActionBase
{
    private final View.OnClickListener mClickListener;
    
    /**
     * A null listener fails here with NullPointerException, so getClickListener never returns
     * null.
     */
    public LinkToClickListenerAction(@Nonnull final View.OnClickListener clickListener)
    {
        this.mClickListener = Preconditions.checkNotNull(clickListener);
    }
    
    @Override
    public LinkActionType getType()
    {
        // Constant type, which tells the handler to run the stored listener.
        return LinkActionType.LAUNCH_CLICK_LISTENER;
    }
    
    /**
     * Get the {@link View.OnClickListener} to be fired.
     */
    @Nonnull
    public View.OnClickListener getClickListener()
    {
        return mClickListener;
    }
}
