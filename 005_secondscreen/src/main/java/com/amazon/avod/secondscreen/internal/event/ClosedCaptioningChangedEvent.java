/*
 * Exposes whether closed captioning is on and which language is selected.
 */
package com.amazon.avod.secondscreen.internal.event;

public interface ClosedCaptioningChangedEvent {
    boolean getIsClosedCaptioningEnabled();

    String getSelectedLanguage();
}
