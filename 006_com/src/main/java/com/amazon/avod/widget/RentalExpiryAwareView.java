package com.amazon.avod.widget;

/**
 * Interface used to identify a widget that can be used to display the expiration date and 
 * time of a rental/season pass item to the user.  
 */
public interface RentalExpiryAwareView {
    /**
     * Invoked when this view should display the given expiration label along with the given 
     * expiration date and time.
     * 
     * @param expirationDate The expiration date
     * @param expirationTime The expiration time
     * @param expirationLabel The expiration label
     */
    void setExpirationDate(String expirationDate, String expirationTime, String expirationLabel);
}
