package amazon.softkey;

/**
 * Listener for receiving Softkey callbacks/ actions.
 * See SoftkeyBar
 */
public interface SoftkeyListener {

  /**
   * Callback to be called when a Softkey is clicked.
   * 
   * @param key The identifier of the key that was clicked.
   *
   * @return If your app handled the event return true.
   */
  boolean onSoftkeyClicked(int key);
}
