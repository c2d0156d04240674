package com.amazon.avod.client.clicklistener;

/** Passes the black curtain verification action to the rest of the app */
public interface BlackCurtainAgeVerificationListener {
    
    /** Called when the action in the black curtain is selected */
    void onAgeVerified();

    /**
     * Shared no-op for callers that need no notice of verification. Interface fields are
     * implicitly static and final.
     */
    public static BlackCurtainAgeVerificationListener NULL_LISTENER = new BlackCurtainAgeVerificationListener() {
        @Override
        public void onAgeVerified() { }
    };

}
