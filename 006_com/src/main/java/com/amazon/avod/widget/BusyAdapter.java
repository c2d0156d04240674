package com.amazon.avod.widget;

/**
 * Adapter interface used to determine when the view is busy, based on the busy
 * cause set on the adapter.
 *
 */
public interface BusyAdapter {
    /**
     * Only NONE reports not busy; every scroll and fling cause counts as busy.
     */
    static enum BusyCause {
        NONE            (false),
        SCROLL_SLOW     (true),      
        SCROLL_FAST     (true),         
        FLING_SLOW      (true),            
        FLING_FAST      (true);       
        
        private final boolean mIsBusy;
        
        private BusyCause(final boolean isBusy)
        {
            mIsBusy = isBusy;
        }
        
        public boolean isBusy()
        {
            return mIsBusy;
        }
    }
    
    public void setBusyCause(final BusyCause cause);
    public boolean isBusy();
}
