package com.amazon.avod.client.dialog;

import android.content.DialogInterface;

import com.amazon.avod.clickstream.PageAction;

/**
 * Base interface for {@link DialogOption} instances which may be configured by
 * {@link DismissibleDialogBuilder} to implement a feature-rich dismissible dialog.
 * <p>
 * In some cases, a dismissible dialog will want to allow the user to individually dismiss an option. The actual mechanics
 * of dismissing this option are handled by {@link DismissibleDialogBuilder}.
 * 
 * @param <T> the Enum type of the value saved to dismiss forever.
 */
public interface DismissibleDialogOption<T extends Enum<T>> extends DialogOption {
    
    /**
     * Display description for option.
     * 
     * @return the display description for option; may be null.
     */
    CharSequence getDisplayDescription();
    
    /**
     * @return the value to be stored and read to dismiss forever.
     */
    T getDismissForeverSaveValue();
    
    /**
     * Builder for immutable {@link DismissibleDialogOption} instances.
     * 
     * @param <T> the Enum type of the value saved to dismiss forever.
     */
    public static class Builder<T extends Enum<T>> {
        
        /**
         * Every field defaults to null except the page action, which is CLICK. An option built
         * with no setters has null text, null ref marker and a no-op action.
         */
        private CharSequence mDisplayText = null;
        private CharSequence mDisplayDescription = null;
        private String mRefMarker = null;
        private PageAction mPageAction = PageAction.CLICK;
        private DialogClickAction mAction = null;
        private T mDismissForeverSaveValue = null;
        
        public Builder<T> setDisplayText(final CharSequence text) {
            mDisplayText = text;
            return this;
        }
        
        public Builder<T> setDisplayDescription(final CharSequence description) {
            mDisplayDescription = description;
            return this;
        }
        
        public Builder<T> setRefMarker(final String refMarker) {
            mRefMarker = refMarker;
            return this;
        }
        
        public Builder<T> setPageAction(final PageAction pageAction) {
            mPageAction = pageAction;
            return this;
        }
        
        public Builder<T> setAction(final DialogClickAction action) {
            mAction = action;
            return this;
        }
        
        public Builder<T> setDismissForeverSaveValue(final T saveValue) {
            mDismissForeverSaveValue = saveValue;
            return this;
        }
        
        /**
         * @return a new, immutable {@link DismissibleDialogOption} with the parameters provided in the builder.
         */
        public DismissibleDialogOption<T> build() {
            // Snapshots the builder's fields, so later setter calls on this builder do not affect
            // an option already built. The builder can be reused to produce further options. The
            // CharSequence objects themselves are shared, not duplicated.
            final CharSequence displayText = mDisplayText;
            final CharSequence displayDescription = mDisplayDescription;
            final String refMarker = mRefMarker;
            final PageAction pageAction = mPageAction;
            final DialogClickAction action = mAction;
            final T saveValue = mDismissForeverSaveValue;
            
            return new DismissibleDialogOption<T>() {
                @Override
                public CharSequence getDisplayText() {
                    return displayText;
                }
                
                @Override
                public CharSequence getDisplayDescription() {
                    return displayDescription;
                }
                
                @Override
                public String getRefMarker() {
                    return refMarker;
                }
                
                @Override
                public void executeAction(final DialogInterface dialog) {
                    // A null action still yields a displayed, clickable option. Clicking it does
                    // nothing here.
                    if (null != action) {
                        action.executeAction(dialog);
                    }
                }
                
                @Override
                public T getDismissForeverSaveValue() {
                    // Null if setDismissForeverSaveValue was never called.
                    return saveValue;
                }
    
                @Override
                public PageAction getPageAction() {
                    return pageAction;
                }
            };
            
        }
        
    }
    
}
