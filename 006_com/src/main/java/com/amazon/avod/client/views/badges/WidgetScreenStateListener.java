package com.amazon.avod.client.views.badges;

/**
 * Interface used to notify of SCREEN_ON and SCREEN_OFF events.
 */
public interface WidgetScreenStateListener {
  /**
   * Called when a screen state change is detected
   * @param screenState {@link ScreenState#ON} or {@link ScreenState#OFF}
   */
  void onScreenState(ScreenState screenState);

  /**
   * ScreenState Enum for notifying {@link WidgetScreenStateListener}
   * implementations.
   */
  public enum ScreenState {
    /**
     * Only two states exist, so a listener receives either ON or OFF.
     */
    ON,
    OFF
  }
}
