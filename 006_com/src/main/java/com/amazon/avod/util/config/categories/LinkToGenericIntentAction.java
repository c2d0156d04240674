package com.amazon.avod.util.config.categories;

import android.os.Bundle;

/**
 * A LinkAction which launches a generic intent from a widget click.
 */
public class LinkToGenericIntentAction extends LinkActionBase
{
    /**
     * The target activity class name.
     */
    private String mClassName;
    
    /**
     * The action to launch the target activity.
     */
    private String mAction;
    
    /**
     * A Bundle of extras to be passed to the target activity.
     */
    private Bundle mExtras = new Bundle();

    /**
     * Class name and action stay null until set. Extras start empty, so getExtras never returns
     * null.
     */
    @Override
    public LinkActionType getType()
    {
        return LinkActionType.LAUNCH_GENERIC_INTENT;
    }
    
    public void setClassName(final String className)
    {
        mClassName = className;
    }
    
    public String getClassName()
    {
        return mClassName;
    }
    
    public void setAction(final String action)
    {
        mAction = action;
    }
    
    public String getAction()
    {
        return mAction;
    }
    
    /**
     * A repeated key replaces the earlier value.
     */
    public void addExtra(final String key, final String value)
    {
        mExtras.putString(key, value);
    }
    
    /**
     * Extras added after this call do not appear in copies already returned.
     */
    public Bundle getExtras()
    {
        // Clone it so the object isn't externally modified.
        return (Bundle)mExtras.clone();
    }
}
