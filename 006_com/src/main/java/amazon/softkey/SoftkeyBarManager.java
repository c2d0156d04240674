package amazon.softkey;

/**
 * SoftkeyBarManager gives access to the Softkey Bar and lets the
 * application register its {@link SoftkeyBar}.
 */
public final class SoftkeyBarManager {
  
  /**
   * Package-private, so only classes in amazon.softkey can create a manager; it throws regardless.
   */
  SoftkeyBarManager() {
    throw new RuntimeException("Stub!");
  }
  

  /**
   * Starts managing the application's bar, making it active and visible.
   */
  public void startManaging() {
    // Every member of this class throws, so no call order among them has any effect here.
    throw new RuntimeException("Stub!");
  }
  

  /**
   * Stops managing the application's bar.
   */
  public void stopManaging() {
    throw new RuntimeException("Stub!");
  }
  

  /**
   * Resets the SoftkeyBar.
   */
  public void resetSoftkeyBar() {
    throw new RuntimeException("Stub!");
  }
  

  /**
   * Returns the current SoftkeyBar.
   *
   * @return A reference to the current SoftkeyBar.
   */
  public SoftkeyBar getSoftkeyBar() {
    throw new RuntimeException("Stub!");
  }

  
  /**
   * Inflates the XML resource in {@code resId} and returns a new SoftkeyBar.
   *
   * @param resId The resource ID of an XML file that defines the bar.
   *
   * @return The generated SoftkeyBar instance.
   */
  public SoftkeyBar inflateSoftkeyBar(int resId) {
    throw new RuntimeException("Stub!");
  }


  /**
   * Pushes the current SoftkeyBar changes.
   */
  public void update() {
    throw new RuntimeException("Stub!");
  }
}
