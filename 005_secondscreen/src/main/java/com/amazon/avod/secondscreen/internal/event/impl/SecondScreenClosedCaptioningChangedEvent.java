/*
 * Records a closed captioning change at a time code: whether captioning is now on and which
 * language is selected. Both values are fixed at construction and read back through the
 * ClosedCaptioningChangedEvent interface.
 */
package com.amazon.avod.secondscreen.internal.event.impl;

import com.amazon.avod.secondscreen.internal.event.ClosedCaptioningChangedEvent;

public class SecondScreenClosedCaptioningChangedEvent extends BasePlaybackEvent implements ClosedCaptioningChangedEvent {

    private final boolean mIsClosedCaptioningEnabled;
    private final String mSelectedLanguage;

    /**
     * isOn becomes the captioning flag. selectedLanguage is stored without any check, so whatever
     * the caller passes, including null, is what getSelectedLanguage returns later.
     */
    public SecondScreenClosedCaptioningChangedEvent(final long timeCode,
                                                    final boolean isOn,
                                                    final String selectedLanguage) {
        super(timeCode);
        mIsClosedCaptioningEnabled = isOn;
        mSelectedLanguage = selectedLanguage;
    }

    @Override
    public boolean getIsClosedCaptioningEnabled() {
        return mIsClosedCaptioningEnabled;
    }

    @Override
    public String getSelectedLanguage() {
        return mSelectedLanguage;
    }
}
