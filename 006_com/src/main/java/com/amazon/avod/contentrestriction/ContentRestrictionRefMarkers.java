package com.amazon.avod.contentrestriction;

import javax.annotation.Nonnull;

/**
 * Container for the various RefMarkers relating to content restriction.
 *
 * All names start with the "rst" prefix.
 */
public class ContentRestrictionRefMarkers {
    /** User touched the pin entry confirm button. */
    private static final String REF_RESTRICTION_PIN_ENTRY_CONFIRM = "rst_fsk18_pin_entry_cfrm";

    /** User touched the pin entry cancel button. */
    private static final String REF_RESTRICTION_PIN_ENTRY_CANCEL = "rst_fsk18_pin_entry_cncl";
    

    /** User touched the verify age confirm button. */
    private static final String REF_RESTRICTION_VERIFY_AGE_CONFIRM = "rst_fsk18_vrfy_age_cfrm";

    /** User touched the verify age cancel button. */   
    private static final String REF_RESTRICTION_VERIFY_AGE_CANCEL = "rst_fsk18_vrfy_age_cncl";


    /** User touched the Setup pin confirm button. */
    private static final String REF_RESTRICTION_SETUP_PIN_CONFIRM = "rst_fsk18_vrfy_age_cfrm";

    /** User touched the Setup pin cancel button. */
    private static final String REF_RESTRICTION_SETUP_PIN_CANCEL = "rst_fsk18_stup_pin_cncl";
    
    
    /** User touched the Other Restrictions cancel button. */
    private static final String REF_RESTRICTION_OTHER_DIALOG_CANCEL = "rst_other_dlog_cncl";
    
    /** User touched the Viewing Restriction cancel button. */
    private static final String REF_RESTRICTION_VIEWING_RESTRICTION_DIALOG_CANCEL = "rst_viewng_res_dlog_cncl";
    
    /**
     * Private, so instances come only from getContentRestrictionRefMarkers().
     */
    private ContentRestrictionRefMarkers() {
        // Do nothing.
    }
    
    /**
     * Returns a new object on every call. That is harmless because instances hold no state and
     * every getter returns a constant.
     */
    @Nonnull
    public static ContentRestrictionRefMarkers getContentRestrictionRefMarkers() {
        return new ContentRestrictionRefMarkers();
    }
    
    /**
     * These values are reported as clickstream ref markers (FSKPinEntryActivity reports this one
     * on confirm). Changing a string changes what is recorded for that button.
     */
    public String getPinEntryConfirm() {
        return REF_RESTRICTION_PIN_ENTRY_CONFIRM;
    }
    
    public String getPinEntryCancel() {
        return REF_RESTRICTION_PIN_ENTRY_CANCEL;
    }
    
    public String getVerifyAgeConfirm() {
        return REF_RESTRICTION_VERIFY_AGE_CONFIRM;
    }
    
    public String getVerifyAgeCancel() {
        return REF_RESTRICTION_VERIFY_AGE_CANCEL;
    }
    
    public String getSetupPinConfirm() {
        return REF_RESTRICTION_SETUP_PIN_CONFIRM;
    }
    
    public String getSetupPinCancel() {
        return REF_RESTRICTION_SETUP_PIN_CANCEL;
    }
    
    public String getOtherRestrictionCancel() {
        return REF_RESTRICTION_OTHER_DIALOG_CANCEL;
    }
    
    public String getViewingRestrictionCancel() {
        return REF_RESTRICTION_VIEWING_RESTRICTION_DIALOG_CANCEL;
    }
}
