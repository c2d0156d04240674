package amazon.view;

/**
 * Container for Amazon's additional system UI visibility flags.
 */
public class View {
  /**
     * Flag to hide the system UI in fullscreen mode.
     */    
public static final int SYSTEM_UI_FLAG_AMAZON_FULLSCREEN = 0x0006;

  /**
   * The flag is a compile-time constant, read without calling this constructor.
   */
  public View() {
    throw new RuntimeException("Stub!");
  }
}
